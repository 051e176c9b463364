/*
 * Posts the same "payments due today" notification as AlarmBroadCast, opens MainActivity on tap,
 * dismisses itself, and adds a vibration pattern. It shares notification id 100 and request code
 * 100 with AlarmBroadCast, so whichever receiver runs last replaces the other's notification.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadCast extends BroadcastReceiver {
    private Notification.Builder notificacion = null;
    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent NotifyIntent = new Intent(context, MainActivity.class);
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, NotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The setVibrate pattern alternates off and on periods in milliseconds: wait 1 s, vibrate
        // 1 s, pause 1 s, vibrate 1 s, then a final 1 s pause.
        notificacion = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.agendar_icon)
                .setContentTitle("Tiene pagos pendientes el día de hoy")
                .setContentText("Hay pagos por realizar el día de hoy, Pulsar aquí para saber cuáles son.")
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // DEFAULT_SOUND covers only the sound, so the explicit vibration pattern set above still
        // applies.
        notificacion.setDefaults(Notification.DEFAULT_SOUND);
        notificationManager.notify(100, notificacion.build());
    }
}
