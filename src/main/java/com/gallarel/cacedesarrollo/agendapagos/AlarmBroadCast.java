/*
 * Posts a "payments due today" notification when an alarm scheduled by CalendarioEventos fires.
 * Tapping it opens MainActivity with CLEAR_TOP, and auto-cancel removes it.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadCast extends BroadcastReceiver {
    private Notification.Builder notificacion = null;
    private NotificationManager notificationManager = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent NotifyIntent = new Intent(context, MainActivity.class);
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm,
        // updating its extras in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, NotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificacion = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.agendar_icon)
                .setContentTitle("Tiene pagos pendientes el día de hoy")
                .setContentText("Hay pagos por realizar el día de hoy, Pulsar aquí para saber cuáles son.")
                .setAutoCancel(true);
        notificacion.setDefaults(Notification.DEFAULT_SOUND);
        // The fixed id 100 makes a later alarm replace the shown notification instead of adding a
        // second one.
        notificationManager.notify(100, notificacion.build());
    }
}
