/*
 * Fills a list with EventoPago records, one row each showing concept, currency-formatted amount,
 * date, beneficiary and a type icon. Tapping a row opens a custom dialog with three buttons:
 * close, delete after a confirmation, or send the event back to the calendar. Both changing
 * actions write a new status and an empty fecha_evento through CalendarioPagosHelper. Only when
 * that write succeeds do they remove the entry from the shared list, refresh the adapter and place
 * a new CalendarioEventos in the fragment container.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.List;

public class HistorialListViewAdapter extends BaseAdapter {

    List<EventoPago> eventosRealizados;
    Context context;

    public HistorialListViewAdapter(List<EventoPago> eventosRealizados, Context context) {
        // The list is kept by reference, not copied, so the delete and return actions remove
        // entries from the same list object the caller passed in.
        this.eventosRealizados = eventosRealizados;
        // The click handlers cast this context to Activity to swap fragments, so it must be an
        // Activity and not an application context.
        this.context = context;
    }

    @Override
    public int getCount() {
        return eventosRealizados.size();
    }

    @Override
    public Object getItem(int position) {
        return eventosRealizados.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Rows are told apart by position, and the click handlers also use
        // that position to find the event to change.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /*Objeto EventoPago con toda la informacion*/
        final EventoPago item = (EventoPago) getItem(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is left unused, so each returned
        // view carries its own listeners bound to this call's position and item.
        View rowView = inflater.inflate(R.layout.historial_item_listview, null);

        TextView lblConcepto = rowView.findViewById(R.id.lblConceptoH);
        TextView lblMonto = rowView.findViewById(R.id.lblMonto);
        TextView lblFecha = rowView.findViewById(R.id.lblFecha);
        TextView lblBeneficiario = rowView.findViewById(R.id.lblBeneficiario);
        final ImageView imgTipo = rowView.findViewById(R.id.imgTipo);
        final LinearLayout layout = rowView.findViewById(R.id.listItemEvento);


        /*Crea el formato para la moneda*/
        NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance();


        lblConcepto.setText(item.getConcepto());
        // The stored amount text must parse as a double, for example "1500.0", or this throws
        // NumberFormatException. The parsed value is then formatted with the default locale's
        // currency format.
        lblMonto.setText(formatoMoneda.format(Double.parseDouble(item.getMonto())));
        lblFecha.setText(item.getFecha());


        /*Carga el icono relacionado*/
        GeneralConfig generalConfig = new GeneralConfig(context);
        generalConfig.setIconos(imgTipo,item.getTipoRecordatorio());
        lblBeneficiario.setText(item.getBeneficiario());


        System.out.println("LA FECHA ES: " + item.getFecha());


        // The whole row layout is the tap target, and the handler keeps the item and position from
        // this getView call.
        layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Toast.makeText(context,item.getConcepto(),Toast.LENGTH_SHORT).show();


                /*Crea el dialog CUSTOM*/

                final Dialog dialog = new Dialog(context);

                // The three buttons are looked up inside the dialog's own content, so they can
                // only be found after setContentView.
                dialog.setContentView(R.layout.handle_historial_dialog);
                Button btnNada = dialog.findViewById(R.id.btnNada);
                final Button btnEliminaItem = dialog.findViewById(R.id.btnEliminaItem);
                Button btnDesaplicar = dialog.findViewById(R.id.btnDesaplicar);


                btnNada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        dialog.cancel();

                    }
                });

                btnEliminaItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        /*AlertDialog de Confirmacion para eliminar*/

                        AlertDialog.Builder confirmElimina = new AlertDialog.Builder(context);
                        confirmElimina.setTitle("Confirmación para elminar");
                        confirmElimina.setMessage("¿Desea eliminar el evento permanentemente?");
                        confirmElimina.setNegativeButton("Cancelar",null);
                        // Only Aceptar changes data. Cancelar has a null listener and just closes
                        // the confirmation.
                        confirmElimina.setPositiveButton("Aceptar",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //acciones que se ejecutan al tocar aceptar en la confirmacion de eliminacion

                                String idEvento =  eventosRealizados.get(position).getIdEvento();


                                CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(context);

                                ContentValues eliminaItem = new ContentValues();
                                // When this adapter deletes an event it writes status -1 with an
                                // empty fecha_evento. The return action writes status 0 instead.
                                eliminaItem.put("status", "-1");
                                eliminaItem.put("fecha_evento", "");
                                // Only a result above zero counts as a successful update; only
                                // then does the row leave the list.
                                long idCambiosEvento = calendarioPagosHelper.changeStatusEvento(idEvento,eliminaItem);
                                if (idCambiosEvento > 0){
                                    eventosRealizados.remove(position);
                                    notifyDataSetChanged();

                                    /*Vuelve a cargar el calendario*/

                                    CalendarioEventos calendarioEventos = new CalendarioEventos();
                                    Toast.makeText(context,"Evento Eliminado",Toast.LENGTH_SHORT).show();

                                    // The new CalendarioEventos replaces whatever fragment fills
                                    // the container. The cast throws ClassCastException if context
                                    // is not an Activity.
                                    FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.cotenedorFragments,calendarioEventos,"Calendario Pagos");
                                    fragmentTransaction.commit();


                                }else
                                    Toast.makeText(context,"No se pudo eliminar el evento",Toast.LENGTH_SHORT).show();

                            }
                        });

                        confirmElimina.show();

                        // The options dialog closes right away while the confirmation stays open.
                        // Its Aceptar handler still uses the position captured for this row.
                        dialog.cancel();

                    }
                });
                btnDesaplicar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The event is looked up by position in the live list, so that position
                        // must still match this row when the button is pressed.
                        String idEvento =  eventosRealizados.get(position).getIdEvento();


                        CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(context);


                        ContentValues desaplicaItem = new ContentValues();
                        desaplicaItem.put("status", "0");
                        desaplicaItem.put("fecha_evento", "");
                        // A result of zero or less stops here with a message and closes the
                        // dialog, leaving the list unchanged.
                        if (calendarioPagosHelper.changeStatusEvento(idEvento,desaplicaItem) <= 0) {
                            Toast.makeText(context,"No se pudo regresar el evento al calendario",Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                            return;
                        }

                        // The beneficiary is read before the removal on the next line. With the
                        // two lines reversed, the toast would show the following entry's name, or
                        // throw at the last index.
                        Toast.makeText(context,"El evento reaparecerá nuevamente en el calendario" +  eventosRealizados.get(position).getBeneficiario(),Toast.LENGTH_SHORT).show();
                        eventosRealizados.remove(position);

                        CalendarioEventos calendarioEventos = new CalendarioEventos();
                        FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.cotenedorFragments,calendarioEventos,"Calendario Pagos");
                        fragmentTransaction.commit();

                        // Here the list refresh comes after the fragment transaction is committed.
                        // commit schedules the swap rather than running it at once.
                        notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

                // show returns at once, and all further work happens in the button listeners
                // above.
                dialog.show();


            }
        });

        return rowView;

    }


}
