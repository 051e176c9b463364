/*
 * Checks MainActivity's startup and navigation. The calendar fragment is shown first, and each
 * bottom-navigation item swaps its own fragment into the container. At startup the activity asks
 * the stub server whether the device is registered and prints the answer to standard output, which
 * the first two tests capture and search.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServidorAgenda servidor = new ServidorAgenda();

    /**
     * Reads whichever fragment currently fills the activity's cotenedorFragments container.
     */
    private static Fragment contenido(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.cotenedorFragments);
    }

    @Test
    public void startsWithCalendarAndAsksWhetherTheDeviceIsRegistered() throws Exception {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // System.out is swapped for a UTF-8 stream into a buffer so the printed answer can be
        // searched; the finally block always puts the original stream back.
        System.setOut(new PrintStream(salida, true, "UTF-8"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(contenido(activity) instanceof CalendarioEventos);
            assertTrue(activity.findViewById(R.id.calendarioEventosPago).isShown());
            // A has no backups yet but is named in a sharing pair.
            ServidorAgenda.esperar(() -> salida.toString().contains("registradoWEEE"));
            // "registradoWEEE" is also part of "no registradoWEEE", so this second check is what
            // separates the registered answer from the unregistered one.
            assertTrue(!salida.toString().contains("no registradoWEEE"));
        } finally {
            System.setOut(original);
        }
    }

    @Test
    public void unknownDeviceIsToldApart() throws Exception {
        // The device id must be set before the activity is built, since it is read at startup. Z
        // is not part of the A:B sharing pair the server starts with.
        ServidorAgenda.usarDispositivo("Z");
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(salida, true, "UTF-8"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ServidorAgenda.esperar(() -> salida.toString().contains("no registradoWEEE"));
        } finally {
            System.setOut(original);
        }
    }

    @Test
    public void eachNavigationItemShowsItsFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contenido(activity) instanceof RegistroPagosEventos);
        assertTrue(activity.findViewById(R.id.addEventoPago).isShown());

        navigation.setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contenido(activity) instanceof HitorialFragment);
        // With no stored events, the history shows its empty view, so seeing historialVacio proves
        // the history fragment's layout is on screen.
        assertTrue(activity.findViewById(R.id.historialVacio).isShown());

        navigation.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contenido(activity) instanceof CalendarioEventos);
        assertTrue(activity.findViewById(R.id.calendarioEventosPago).isShown());
    }
}
