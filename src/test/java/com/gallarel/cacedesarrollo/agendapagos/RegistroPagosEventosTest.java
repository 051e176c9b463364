/*
 * Exercises the register form. Each test opens MainActivity on the dashboard tab, fills the fields
 * and spinners directly or through the date and time pickers, presses the save button, and reads
 * what was stored through CalendarioPagosHelper. The first test follows one save through to the
 * sync table and the stub server. The second maps each type-spinner position to the icon name
 * stored. The third checks that empty required fields and a non-numeric amount are refused with a
 * toast and store nothing.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistroPagosEventosTest {
    @Rule
    public ServidorAgenda servidor = new ServidorAgenda();

    private MainActivity activity;

    @Before
    public void abrirRegistro() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // The tab switch replaces the fragment on the main looper, so the form's views exist only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText campo(int id) {
        return activity.findViewById(id);
    }

    /**
     * The beneficiary is always "Inmobiliaria"; tipo is the position chosen on the inRecordatorio
     * spinner.
     */
    private void llenar(String concepto, String monto, String fecha, String hora, int tipo) {
        campo(R.id.inBeneficiario).setText("Inmobiliaria");
        campo(R.id.inConcepto).setText(concepto);
        campo(R.id.inMonto).setText(monto);
        campo(R.id.inFecha).setText(fecha);
        campo(R.id.inHora).setText(hora);
        ((Spinner) activity.findViewById(R.id.inRecordatorio)).setSelection(tipo);
    }

    private List<EventoPago> guardados() {
        return new CalendarioPagosHelper(activity).getEventos("%", "0");
    }

    @Test
    public void pickersFillTheFormAndTheButtonSavesRecordsAndBacksUp() throws Exception {
        activity.findViewById(R.id.btnFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 0 is January and the form shows 2027/01/05.
        fecha.updateDate(2027, 0, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027/01/05", campo(R.id.inFecha).getText().toString());

        activity.findViewById(R.id.btnHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A time of 9 hours and 5 minutes is written zero-padded, as "09:05".
        hora.updateTime(9, 5);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09:05", campo(R.id.inHora).getText().toString());

        NumberPicker frecuencia = activity.findViewById(R.id.frecuenciaPicker);
        assertEquals(1, frecuencia.getMinValue());
        assertEquals(15, frecuencia.getMaxValue());
        frecuencia.setValue(3);
        ((Spinner) activity.findViewById(R.id.recordatorioSelector)).setSelection(2);
        campo(R.id.inBeneficiario).setText("Inmobiliaria");
        campo(R.id.inConcepto).setText("Tarjeta");
        campo(R.id.inMonto).setText("1500");
        ((Spinner) activity.findViewById(R.id.inRecordatorio)).setSelection(0);

        activity.findViewById(R.id.addEventoPago).performClick();
        assertTrue(ShadowToast.showedToast("Pago agendado correctamente"));
        EventoPago evento = guardados().get(0);
        assertEquals("Tarjeta", evento.getConcepto());
        // The typed "1500" is stored as "1500.0", so the amount goes through a numeric conversion
        // before it is saved.
        assertEquals("1500.0", evento.getMonto());
        assertEquals("2027/01/05", evento.getFecha());
        assertEquals("09:05", evento.getHora());
        assertEquals("3", evento.getFrecuencia());
        assertEquals("2", evento.getTipoFrecuencia());
        assertEquals("cal_credito_icon", evento.getTipoRecordatorio());
        // A successful save clears the form's fields.
        assertEquals("", campo(R.id.inConcepto).getText().toString());
        assertEquals("", campo(R.id.inFecha).getText().toString());

        // The statement recorded for sync carries the date with dashes (2027-01-05), while the
        // local row keeps slashes. It starts with id 1 because this is the first row of a fresh
        // database.
        assertTrue(ServidorAgenda.ultimaSentencia().startsWith("INSERT INTO calendarizacion VALUES(1, 'Inmobiliaria','Tarjeta','1500.0','2027-01-05'"));
        ServidorAgenda.esperarServidor("getSync.php?id=0&dispositivo=A", "\"concepto\": \"Tarjeta\"");
    }

    @Test
    public void eachTypeLabelSavesItsOwnIcon() {
        String[] iconos = {"cal_credito_icon", "cal_renta_icon", "cal_proveedor_icon", "cal_otrosgastos_icon",
                "cal_actividadesdiversas_icon"};
        for (int tipo = 0; tipo < iconos.length; tipo++) {
            // Dates run from 2027/01/01 to 2027/01/05, one per type. The check below then relies
            // on the saved list coming back in insertion order.
            llenar("Pago " + tipo, "10", "2027/01/0" + (tipo + 1), "10:00", tipo);
            activity.findViewById(R.id.addEventoPago).performClick();
        }
        List<EventoPago> eventos = guardados();
        for (int tipo = 0; tipo < iconos.length; tipo++) {
            assertEquals(iconos[tipo], eventos.get(tipo).getTipoRecordatorio());
        }
    }

    @Test
    public void eachRequiredFieldLeftEmptyOrAmountNotANumberSavesNothing() {
        // The expected message is compared exactly, including its double spaces.
        String requeridos = "El Concepto,Monto, la Fecha  y la Hora son requeridos  por favor llene esos campos";
        // Each case leaves exactly one required field empty or blank. A lone space is refused the
        // same way as an empty field, as the concept and time cases show.
        String[][] casos = {{" ", "10", "2027/01/05", "10:00"}, {"Renta", "", "2027/01/05", "10:00"},
                {"Renta", "10", "", "10:00"}, {"Renta", "10", "2027/01/05", " "}};
        for (String[] caso : casos) {
            // Clearing the toasts ensures the message read afterwards comes from this case's
            // click.
            ShadowToast.reset();
            llenar(caso[0], caso[1], caso[2], caso[3], 1);
            activity.findViewById(R.id.addEventoPago).performClick();
            assertEquals(requeridos, ShadowToast.getTextOfLatestToast());
        }
        // "$1,500" fills every required field but is not a plain number, so it gets the separate
        // amount message instead of the required-fields one.
        llenar("Renta", "$1,500", "2027/01/05", "10:00", 1);
        activity.findViewById(R.id.addEventoPago).performClick();
        assertEquals("El Monto debe ser un número", ShadowToast.getTextOfLatestToast());
        // None of the five refused attempts stored a row.
        assertTrue(guardados().isEmpty());
    }
}
