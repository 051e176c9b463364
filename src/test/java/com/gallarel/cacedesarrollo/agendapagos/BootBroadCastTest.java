/*
 * Checks that a boot-completed broadcast ends with the pending-payments notification posted under
 * id 100. The test sends the broadcast through Robolectric, drains the main looper, then reads the
 * notification back. It asserts the title, a vibration pattern of five 1000 ms entries, and a tap
 * intent that opens MainActivity.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBroadCastTest {
    @Test
    public void bootCompletedPostsTheNotificationWithItsVibration() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only handled once the main looper runs its queued work, so reading the
        // notification before this idle would find nothing under id 100.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notificacion = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Tiene pagos pendientes el día de hoy", shadowOf(notificacion).getContentTitle());
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, notificacion.vibrate);
        assertEquals(MainActivity.class.getName(), shadowOf(notificacion.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
