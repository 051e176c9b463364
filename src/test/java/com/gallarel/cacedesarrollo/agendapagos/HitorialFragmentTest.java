/*
 * Exercises the history screen. Each test builds MainActivity, stores one applied and one pending
 * reminder on the same date, switches the bottom navigation to the history tab, then taps the
 * single listed row to open its dialog. The tests press the dialog's close, delete and un-apply
 * buttons. They check through CalendarioPagosHelper which status the applied reminder ends with
 * and which fragment the activity shows.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;

@RunWith(RobolectricTestRunner.class)
public class HitorialFragmentTest {
    @Rule
    public ServidorAgenda servidor = new ServidorAgenda();

    private MainActivity activity;
    private CalendarioPagosHelper helper;

    @Before
    public void abrirHistorial() {
        // The activity is built before the reminders are stored. The history list is only filled
        // when its tab is selected afterwards, so it still sees them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        helper = new CalendarioPagosHelper(activity);
        ServidorAgenda.registrar("Renta", "2027/01/05", "10:00", "cal_renta_icon", "1");
        // The pending "Luz" reminder shows that the history lists only status "1" rows; it is also
        // the second pending event counted after un-applying.
        ServidorAgenda.registrar("Luz", "2027/01/05", "10:00", "cal_renta_icon", "0");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        // The tab switch replaces the fragment on the main looper, and that must finish before the
        // history ListView can be found.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the only row of the history list and returns the dialog it opens. */
    private Dialog abrirFila() {
        ListView lista = activity.findViewById(R.id.listViewHistorial);
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Renta", ((TextView) fila.findViewById(R.id.lblConceptoH)).getText().toString());
        assertEquals(NumberFormat.getCurrencyInstance().format(1500.0), ((TextView) fila.findViewById(R.id.lblMonto)).getText().toString());
        ImageView tipo = fila.findViewById(R.id.imgTipo);
        assertEquals(R.drawable.cal_renta_icon, shadowOf(tipo.getDrawable()).getCreatedFromResId());
        // The tap goes to the row's listItemEvento view, which carries the click listener that
        // opens the dialog, rather than through the ListView's item click.
        fila.findViewById(R.id.listItemEvento).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsAppliedEventsAndNadaClosesTheDialog() {
        Dialog dialogo = abrirFila();
        assertTrue(dialogo.isShowing());
        dialogo.findViewById(R.id.btnNada).performClick();
        // Nada only dismisses the dialog; the reminder is still applied afterwards.
        assertFalse(dialogo.isShowing());
        assertEquals(1, helper.getEventos("%", "1").size());
    }

    @Test
    public void eliminaAsksThenDeletes() {
        abrirFila().findViewById(R.id.btnEliminaItem).performClick();
        // Delete first asks for confirmation, and the positive button of that prompt performs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(helper.getEventos("%", "1").isEmpty());
        // The deleted reminder keeps its row with status "-1", as deletes from the calendar do.
        assertEquals("Renta", helper.getEventos("%", "-1").get(0).getConcepto());
    }

    @Test
    public void desaplicarPutsTheEventBackOnTheCalendar() {
        abrirFila().findViewById(R.id.btnDesaplicar).performClick();
        idle();
        assertTrue(helper.getEventos("%", "1").isEmpty());
        // Un-applying returns Renta to status "0", so that date now has two pending events, Renta
        // and Luz, and the activity is back on the calendar fragment.
        assertEquals(2, helper.getEventos("2027/01/05", "0").size());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.cotenedorFragments) instanceof CalendarioEventos);
    }
}
