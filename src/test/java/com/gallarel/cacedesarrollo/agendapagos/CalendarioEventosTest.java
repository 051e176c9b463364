/*
 * Drives MainActivity's calendar screen end to end. Each test stores reminders through
 * ServidorAgenda.registrar before building the activity, then finds day cells in the calendar
 * widget's grids to read their icons or to tap them. Tapping a day opens a dialog whose rows carry
 * apply, delete and postpone buttons. The tests press those buttons and check the stored status or
 * date through CalendarioPagosHelper, the toast, the day's icon and, for apply, the sync statement
 * and the stub server's copy. The alarm test reads the scheduled alarm from ShadowAlarmManager and
 * fires it to reach the notification.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.extensions.CalendarGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarioEventosTest {
    /**
     * The rule starts the stub sync server before every test, because applying an event backs it
     * up to that server and MainActivity contacts it at startup.
     */
    @Rule
    public ServidorAgenda servidor = new ServidorAgenda();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Calendar hoy = Calendar.getInstance();
    /** Another day of this month, so that both show on the calendar's first page. */
    private final Calendar otroDia = Calendar.getInstance();

    {
        // Picks the 15th, or the 16th when today is the 15th, so otroDia is always a different day
        // of the current month. For example, on the 15th it becomes the 16th and on the 3rd it
        // becomes the 15th.
        otroDia.set(Calendar.DAY_OF_MONTH, hoy.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
    }

    /**
     * Gives yyyy/MM/dd, the same text that is stored as fecha_evento and shown in a dialog row's
     * date field, so both sides of those assertions match.
     */
    private static String fecha(Calendar dia) {
        return new SimpleDateFormat("yyyy/MM/dd").format(dia.getTime());
    }

    /**
     * The concept becomes "Pago " plus the icon name. The returned value is the id from the app's
     * insertar, which the apply test compares with the stored event id.
     */
    private long agregarEvento(Calendar dia, String hora, String tipo, String status) {
        return ServidorAgenda.registrar("Pago " + tipo, fecha(dia), hora, tipo, status);
    }

    /** The cell of the given day on the calendar's page of that day's month. */
    private static View celda(MainActivity activity, Calendar dia, boolean tocar) {
        // The calendar widget holds several month pages at once, each its own CalendarGridView, so
        // every grid in the tree is tried and the one showing the day's month is kept.
        for (CalendarGridView grid : grids(activity.findViewById(R.id.calendarioEventosPago))) {
            Calendar medio = Calendar.getInstance();
            // A middle position is read because the first row of a month page can start with days
            // of the previous month. Position 15 lies in the third week, which always belongs to
            // the page's own month.
            medio.setTime((Date) grid.getItemAtPosition(15));
            if (medio.get(Calendar.MONTH) != dia.get(Calendar.MONTH)) {
                continue;
            }
            for (int i = 0; i < grid.getCount(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) grid.getItemAtPosition(i));
                // The month check above already narrowed the search to one page, so matching
                // day-of-year picks the single cell for that date.
                if (c.get(Calendar.DAY_OF_YEAR) == dia.get(Calendar.DAY_OF_YEAR)) {
                    // Child views are indexed from the first visible position, not from adapter
                    // position 0, so the position is shifted before fetching the on-screen cell.
                    View vista = grid.getChildAt(i - grid.getFirstVisiblePosition());
                    if (tocar) {
                        // performItemClick fires the grid's item-click listener as a real tap
                        // would. The activity answers it with the day's dialog, or with a toast
                        // when the day has no reminders.
                        grid.performItemClick(vista, i, i);
                    }
                    return vista;
                }
            }
        }
        // Reached only when no page shows the day's month, which fails the calling test at once
        // instead of handing back a null cell.
        throw new AssertionError("day not on the calendar");
    }

    /**
     * Collects every CalendarGridView by walking the view tree depth-first, since the month grids
     * sit inside other view groups of the widget.
     */
    private static List<CalendarGridView> grids(View vista) {
        List<CalendarGridView> lista = new ArrayList<>();
        if (vista instanceof CalendarGridView) {
            lista.add((CalendarGridView) vista);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                lista.addAll(grids(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return lista;
    }

    private static int icono(View celda) {
        ImageView imagen = celda.findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
        // Returns 0 when the day has no icon. Otherwise it returns the resource id Robolectric
        // recorded when the drawable was created, so callers compare it with R.drawable ids.
        return imagen.getDrawable() == null ? 0 : shadowOf(imagen.getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs everything the app has posted to the main looper, so the effects of a click are in
        // place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pendingEventsShowTheirIconAndTodaysSetTheAlarm() {
        // A reminder at 23:59 today gives the alarm an exact expected time, rebuilt below from hoy
        // with hour 23, minute 59 and second 0.
        agregarEvento(hoy, "23:59", "cal_renta_icon", "0");
        agregarEvento(otroDia, "09:00", "cal_credito_icon", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(R.drawable.cal_renta_icon, icono(celda(activity, hoy, false)));
        assertEquals(R.drawable.cal_credito_icon, icono(celda(activity, otroDia, false)));

        ShadowAlarmManager alarmas = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
        Calendar esperado = (Calendar) hoy.clone();
        esperado.set(Calendar.HOUR_OF_DAY, 23);
        esperado.set(Calendar.MINUTE, 59);
        esperado.set(Calendar.SECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarma.getType());
        // Dividing by 1000 drops milliseconds. esperado keeps the milliseconds of the moment hoy
        // was created, which the app's computed time need not share. For example, 23:59:00.412 and
        // 23:59:00.000 become the same second.
        assertEquals(esperado.getTimeInMillis() / 1000, alarma.getTriggerAtMs() / 1000);

        // The alarm reaches AlarmBroadCast, which posts the day's notification.
        alarmas.fireAlarm(alarma);
        idle();
        // Id 100 is the same notification id the boot test reads, so the alarm path and the boot
        // path post the same notification.
        Notification notificacion = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Tiene pagos pendientes el día de hoy", shadowOf(notificacion).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(notificacion.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appliedEventsStayOffTheCalendarAndSetNoAlarm() {
        // Status "1" marks the reminder as already applied. The assertions below expect such a
        // reminder to get no calendar icon and no alarm.
        agregarEvento(hoy, "23:59", "cal_renta_icon", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, icono(celda(activity, hoy, false)));
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void tappingADayListsItsEventsAndAnEmptyDaySaysSo() {
        agregarEvento(hoy, "10:30", "cal_proveedor_icon", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The other day is tapped first, with nothing stored on it. This checks the empty-day
        // toast while no dialog has opened yet, so getLatestDialog is still null.
        celda(activity, otroDia, true);
        assertEquals("No hay recordatorios asignados a esta fecha", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        celda(activity, hoy, true);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listViewEventos);
        assertEquals(1, lista.getAdapter().getCount());
        // Passing a null convertView makes the adapter build the row from scratch, so its fields
        // reflect only this event.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(fecha(hoy), ((TextView) fila.findViewById(R.id.setFecha)).getText().toString());
        assertEquals("10:30", ((TextView) fila.findViewById(R.id.setHora)).getText().toString());
        // The expected amount uses the default locale's currency format, as the row does, instead
        // of a fixed string. The 1500.0 is the amount registrar always stores.
        assertEquals(NumberFormat.getCurrencyInstance().format(1500.0), ((TextView) fila.findViewById(R.id.setMonto)).getText().toString());
        assertEquals("Banco", ((TextView) fila.findViewById(R.id.setBeneficiario)).getText().toString());
        ImageView tipo = fila.findViewById(R.id.imgTipoPago);
        assertEquals(R.drawable.cal_proveedor_icon, shadowOf(tipo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens today's dialog and builds its first row, whose buttons the action tests press. Each of
     * those tests stores just one reminder today, so row 0 is that reminder.
     */
    private View filaDelDia(MainActivity activity) {
        celda(activity, hoy, true);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listViewEventos);
        return lista.getAdapter().getView(0, null, lista);
    }

    /**
     * Passing "%" as the date lists events of every date that have the given status, which is how
     * the tests count rows per status.
     */
    private List<EventoPago> eventos(String status) {
        return new CalendarioPagosHelper(context).getEventos("%", status);
    }

    @Test
    public void applyMarksTheEventAppliedRecordsAndBacksItUp() throws Exception {
        long id = agregarEvento(hoy, "10:30", "cal_renta_icon", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        filaDelDia(activity).findViewById(R.id.btnAplicado).performClick();
        idle();
        // The helper returns the event id as a string, so the long from insertar is converted
        // before comparing.
        assertEquals(String.valueOf(id), eventos("1").get(0).getIdEvento());
        assertTrue(eventos("0").isEmpty());
        // The applied event's icon disappears without reopening the activity, so the calendar is
        // redrawn after apply.
        assertEquals(0, icono(celda(activity, hoy, false)));

        // The app records each changing SQL statement in its sync table. The newest one must be
        // the status update for this event.
        assertTrue(ServidorAgenda.ultimaSentencia().startsWith("UPDATE calendarizacion SET status='1'"));
        // Polls the stub server from outside the app until device A's data there shows status 1,
        // proving the backup upload arrived.
        ServidorAgenda.esperarServidor("getSync.php?id=0&dispositivo=A", "\"status\": \"1\"");
    }

    @Test
    public void deleteAsksAndOnlyAceptarDeletes() {
        agregarEvento(hoy, "10:30", "cal_renta_icon", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fila = filaDelDia(activity);

        fila.findViewById(R.id.btnCancelar).performClick();
        AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the confirmation leaves the event untouched, which the next
        // assertion checks by finding it still pending.
        confirmacion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, eventos("0").size());

        fila.findViewById(R.id.btnCancelar).performClick();
        // Only the positive button of a second confirmation performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(eventos("0").isEmpty());
        // A deleted reminder stays in the table with status "-1" rather than being removed, so it
        // can still be counted.
        assertEquals(1, eventos("-1").size());
        assertEquals("Recordatorio Eliminado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postponeMovesTheEventToThePickedDate() {
        agregarEvento(hoy, "10:30", "cal_renta_icon", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        filaDelDia(activity).findViewById(R.id.btnPostergar).performClick();
        // The postpone button opens a DatePickerDialog. Calling updateDate and then pressing the
        // positive button is the same as a user picking that date.
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        selector.updateDate(otroDia.get(Calendar.YEAR), otroDia.get(Calendar.MONTH), otroDia.get(Calendar.DAY_OF_MONTH));
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored date moves to otroDia while the status stays "0", and the icon follows it to
        // that day's cell.
        assertEquals(fecha(otroDia), eventos("0").get(0).getFecha());
        assertEquals("Recordatorio Postergado", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.cal_renta_icon, icono(celda(activity, otroDia, false)));
    }
}
