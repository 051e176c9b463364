/*
 * Binds pending payment reminders (EventoPago) to ListView rows and wires three actions on each
 * row. A row shows date, time, amount as currency, concept, beneficiary and a type icon. The three
 * actions are marking the reminder as applied, deleting it after confirmation, and postponing it
 * through a date picker. Each action writes through CalendarioPagosHelper.changeStatusEvento,
 * drops the item from the backing list and replaces the cotenedorFragments container with a fresh
 * CalendarioEventos, which reloads the calendar from the database. The context must be an
 * Activity, because the actions cast it to reach its FragmentManager.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class AdapterListViewEventos extends BaseAdapter {
    /**
     * Used to inflate rows, build dialogs and toasts, open CalendarioPagosHelper and, cast to
     * Activity, swap fragments.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so the remove calls in the row actions also shrink the
     * list the caller passed in.
     */
    private List<EventoPago> eventoPagos;
    private TextView lblEmpty;
    private LinearLayout vacio;

    public AdapterListViewEventos(List<EventoPago> eventoPagos, Context context) {
        this.eventoPagos = eventoPagos;
        this.context = context;
    }


    @Override
    public int getCount() {
        // The count follows the list as it is now, so after an action removes an item and calls
        // notifyDataSetChanged, the ListView asks for one row fewer.
        return eventoPagos.size();
    }

    @Override
    public Object getItem(int position) {
        return eventoPagos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventoPago item = (EventoPago) getItem(position);
        LayoutInflater vi = LayoutInflater.from(context);
        // A new row is inflated on every call instead of reusing convertView, so each row gets
        // freshly bound buttons and listeners.
        View v = vi.inflate(R.layout.item_evento, null);
        TextView setFecha = v.findViewById(R.id.setFecha);
        TextView setHora = v.findViewById(R.id.setHora);
        TextView setMonto = v.findViewById(R.id.setMonto);
        TextView setConcepto = v.findViewById(R.id.setConcepto);
        TextView setBeneficiario = v.findViewById(R.id.setBeneficiario);
        ImageView imgTipoPago = v.findViewById(R.id.imgTipoPago);
        lblEmpty = v.findViewById(R.id.lblEmtpty);

        ImageButton btnAplicado = v.findViewById(R.id.btnAplicado);
        ImageButton btnCancelar = v.findViewById(R.id.btnCancelar);
        ImageButton btnPostergar = v.findViewById(R.id.btnPostergar);


        btnAplicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking as applied writes status "1" and an empty fecha_evento. The toast reads
                // the beneficiary before remove(position), because after the removal that index
                // points at another item or at none.
                String idEvento = eventoPagos.get(position).getIdEvento();
                CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(context);
                ContentValues values = new ContentValues();
                values.put("status", "1");
                values.put("fecha_evento", "");
                calendarioPagosHelper.changeStatusEvento(idEvento, values);
                Toast.makeText(context, "Aplicado " + eventoPagos.get(position).getBeneficiario(), Toast.LENGTH_SHORT).show();
                eventoPagos.remove(position);
                // Replacing the container with a new CalendarioEventos reruns its onViewCreated,
                // which reloads markers and alarms from the database with the changed status.
                CalendarioEventos calendarioEventos = new CalendarioEventos();
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.cotenedorFragments, calendarioEventos, "Calendario Pagos");
                fragmentTransaction.commit();
                notifyDataSetChanged();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens after the user taps Aceptar; the negative button has no
                // listener and just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Confirmación para elminar");
                dialog.setMessage("¿Desea eliminar recordatorio?");
                dialog.setNegativeButton("Cancelar", null);
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read before remove(position), because afterwards the index no
                        // longer refers to this event.
                        String idEvento = eventoPagos.get(position).getIdEvento();
                        CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(context);
                        eventoPagos.remove(position);
                        ContentValues values = new ContentValues();
                        // Deletion is a status change to "-1", not a row removal; the list and
                        // adapter are updated before the database call.
                        values.put("status", "-1");
                        values.put("fecha_evento", "");
                        notifyDataSetChanged();
                        Long result = calendarioPagosHelper.changeStatusEvento(idEvento, values);
                        // A result above zero counts as success and reloads the calendar; zero or
                        // less shows the failure toast without reloading.
                        if (result > 0) {
                            CalendarioEventos calendarioEventos = new CalendarioEventos();
                            Toast.makeText(context, "Recordatorio Eliminado", Toast.LENGTH_SHORT).show();
                            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.cotenedorFragments, calendarioEventos, "Calendario Pagos");
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(context, "No se pudo eliminar recordatorio", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });


        btnPostergar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date from the device clock.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                DatePickerDialog datePickerDialog;
                datePickerDialog = new DatePickerDialog(context, R.style.TimePickerTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String idEvento = eventoPagos.get(position).getIdEvento();
                        // DatePicker months are zero-based, so the value is raised to the calendar
                        // month before formatting, e.g. 2 becomes 3.
                        monthOfYear++;

                        String dia = "";
                        String mes = "";

                        dia = String.valueOf(dayOfMonth);
                        // Day and month are padded to two digits so the stored date reads
                        // yyyy/MM/dd, e.g. month 3 and day 7 give "03" and "07". This is the same
                        // pattern CalendarioEventos uses when it queries a day.
                        if (dayOfMonth < 10) {
                            dia = "0" + dayOfMonth;
                        }
                        mes = String.valueOf(monthOfYear);
                        if (monthOfYear < 10) {
                            mes = "0" + monthOfYear;
                        }
                        eventoPagos.remove(position);
                        CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(context);
                        ContentValues values = new ContentValues();
                        // Only fecha_evento is written, so the status stays as it was and the
                        // reminder moves to the new date.
                        values.put("fecha_evento", year + "/" + mes + "/" + dia);
                        notifyDataSetChanged();
                        Long result = calendarioPagosHelper.changeStatusEvento(idEvento, values);
                        if (result > 0) {
                            Toast.makeText(context, "Recordatorio Postergado", Toast.LENGTH_SHORT).show();
                            CalendarioEventos calendarioEventos = new CalendarioEventos();
                            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.cotenedorFragments, calendarioEventos, "Calendario Pagos");
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(context, "No se pudo Postergar  Recordatorio", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        // The currency instance formats with the default locale's symbol and grouping.
        NumberFormat formatoImporte = NumberFormat.getCurrencyInstance();
        GeneralConfig generalConfig = new GeneralConfig(context);
        setFecha.setText(item.getFecha());
        setHora.setText(item.getHora());
        // getMonto must hold text that Double.parseDouble accepts; anything else throws
        // NumberFormatException while the row is built.
        setMonto.setText(formatoImporte.format(Double.parseDouble(item.getMonto())));
        setConcepto.setText(item.getConcepto());
        setBeneficiario.setText(item.getBeneficiario());
        generalConfig.setIconos(imgTipoPago, item.getTipoRecordatorio());

        return v;
    }
}
