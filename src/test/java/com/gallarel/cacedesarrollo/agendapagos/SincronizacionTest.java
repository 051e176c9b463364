/*
 * Tests that events backed up from one device return after the local database is wiped, and that a
 * shared event travels between devices A and B through the stub server in both directions. Each
 * test waits on server state or local rows instead of fixed delays.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Backup and sync through the stub server. Devices A and B share this test's one database, so
 * each keeps to its own rows: A's event is row 1, B's copy of it row 2.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {
    @Rule
    public ServidorAgenda servidor = new ServidorAgenda();

    private final Context context = RuntimeEnvironment.getApplication();

    private void registrar(String concepto) throws Exception {
        ServidorAgenda.registrar(concepto, "2027/01/05", "10:00", "cal_renta_icon", "0");
        // Blocks until A's sync feed on the server lists the concept, so later steps can rely on
        // the backup being there.
        ServidorAgenda.esperarServidor("getSync.php?id=0&dispositivo=A", "\"concepto\": \"" + concepto + "\"");
    }

    private EventoPago evento(String id) {
        List<EventoPago> todos = new CalendarioPagosHelper(context).getEventos("%", "0");
        // Merging the lists for "0" and "1" lets a lookup still find an event after its status is
        // changed to "1".
        todos.addAll(new CalendarioPagosHelper(context).getEventos("%", "1"));
        for (EventoPago evento : todos) {
            if (evento.getIdEvento().equals(id)) {
                return evento;
            }
        }
        // Returns null while the row does not exist yet, which the polling conditions below depend
        // on.
        return null;
    }

    private void cambiar(String id, String campo, String valor) {
        ContentValues valores = new ContentValues();
        // ContentValues.put replaces an existing key, so the map always carries fecha_evento:
        // empty unless that column is the one being changed.
        valores.put("fecha_evento", "");
        valores.put(campo, valor);
        new CalendarioPagosHelper(context).changeStatusEvento(id, valores);
    }

    /** A registers an event; B's start receives it as its row 2 and acknowledges it. */
    private void compartirConB() throws Exception {
        registrar("Compartido");
        ServidorAgenda.usarDispositivo("B");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Row 2 is not there yet when setup returns, so this polls until it appears.
        ServidorAgenda.esperar(() -> evento("2") != null);
        assertEquals("Compartido", evento("2").getConcepto());
        // An empty pending list for B means B has acknowledged the shared event.
        ServidorAgenda.esperarServidor("getSyncCompartidos.php?opc=getCompartidos&dispositivo=B", "[]");
    }

    @Test
    public void startRestoresTheDevicesBackedUpEvents() throws Exception {
        registrar("Renta");
        registrar("Luz");
        // Wiping the local database leaves the server backup as the only source; rows come back as
        // 1 and 2 in registration order.
        new CalendarioPagosHelper(context).eliminarDB();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServidorAgenda.esperar(() -> evento("2") != null);
        assertEquals("Renta", evento("1").getConcepto());
        assertEquals("Luz", evento("2").getConcepto());
        assertEquals("2027/01/05", evento("2").getFecha());
    }

    @Test
    public void sharedEventReachesTheReceiverAndFollowsItsOwnersChanges() throws Exception {
        compartirConB();
        ServidorAgenda.usarDispositivo("A");
        cambiar("1", "fecha_evento", "2027/02/01");
        // Checks that the owner's date change is queued for B before B pulls.
        ServidorAgenda.esperarServidor("getSyncCompartidos.php?opc=getCompartidos&dispositivo=B", "\"statusActualizacion\": \"a\"");

        ServidorAgenda.usarDispositivo("B");
        new CalendarioPagosHelper(context).sincronizarFromServerDatabase();
        ServidorAgenda.esperar(() -> "2027/02/01".equals(evento("2").getFecha()));
        ServidorAgenda.esperarServidor("getSyncCompartidos.php?opc=getCompartidos&dispositivo=B", "[]");
    }

    @Test
    public void receiversChangeReachesTheOwnersEvent() throws Exception {
        compartirConB();
        cambiar("2", "status", "1");
        ServidorAgenda.esperarServidor("getSyncCompartidos.php?opc=getRespaldos&dispositivo=A", "\"status\": \"1\"");

        ServidorAgenda.usarDispositivo("A");
        // A's row keeps its old status until A's next start pulls the receiver's change.
        assertEquals("0", evento("1").getStatus());
        Robolectric.buildActivity(MainActivity.class).setup();
        ServidorAgenda.esperar(() -> "1".equals(evento("1").getStatus()));
    }
}
