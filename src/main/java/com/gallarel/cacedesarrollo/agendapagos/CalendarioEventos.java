/*
 * Shows pending payment reminders (status "0") on a month calendar and lets the user open any
 * day's list of them. On view creation it asks CalendarioPagosHelper for pending events through a
 * callback. The callback schedules today's exact alarms for AlarmBroadCast, draws one icon per
 * event by reminder type and moves the calendar to today. Tapping a day loads that day's pending
 * events and shows them in a dialog backed by AdapterListViewEventos. The adapter's actions
 * replace this fragment with a new instance, which repeats the whole load.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarioEventos extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two arguments for onCreate to read back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    CalendarView calendarioEventos;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CalendarioEventos() {
        // Required empty public constructor
    }

    /**
     * Arguments go in the Bundle, not in fields, so they are restored when the system recreates
     * the fragment through the empty constructor.
     */
    public static CalendarioEventos newInstance(String param1, String param2) {
        CalendarioEventos fragment = new CalendarioEventos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendario_eventos, container, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The calendar is looked up in the hosting activity's views, after this fragment's layout
        // is attached.
        calendarioEventos = getActivity().findViewById(R.id.calendarioEventosPago);
        Date date = Calendar.getInstance().getTime();
        // Today is formatted as yyyy-MM-dd, split on "-" and set back into a Calendar. The month
        // is lowered by one because Calendar months are zero-based, e.g. "03" becomes index 2, and
        // the time of day is kept from getInstance.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String hoy = simpleDateFormat.format(date);
        String[] hoy_fecha = hoy.split("-");
        Calendar calendar = Calendar.getInstance();
        System.out.println(hoy);
        calendar.set(Integer.parseInt(hoy_fecha[0]), Integer.parseInt(hoy_fecha[1]) - 1, Integer.parseInt(hoy_fecha[2]));
        final CalendarioPagosHelper calendarioHelper = new CalendarioPagosHelper(getContext());
        // "%" is passed as the date argument instead of a single day, together with status "0";
        // the handler receives the resulting list.
        calendarioHelper.getEventos("%", "0", new CalendarioPagosHelper.HandlerEventos() {
            @Override
            public void getListadoEventos(List<EventoPago> list) {
                // Alarms are scheduled inside the callback, so they are set again each time this
                // fragment's view is created.
                setNotificacionAlarma(calendarioHelper);
                try {
                    // A date that fails to parse stops marker creation for the rest of the list;
                    // the exception is only printed, and the calendar still moves to today below.
                    agregaEventosCalendario(list);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // setDate throws OutOfDateRangeException when the date lies outside the
                    // calendar's allowed range; the exception is only printed.
                    calendarioEventos.setDate(calendar);
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
            }
        });

        calendarioEventos.setOnDayClickListener(new OnDayClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onDayClick(EventDay eventDay) {
                Date dateSelected = eventDay.getCalendar().getTime();
                // The tapped day is formatted as yyyy/MM/dd, the layout the adapter writes when
                // postponing, and queried with status "0".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                String formatted_date = simpleDateFormat.format(dateSelected);
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View promptView = layoutInflater.inflate(R.layout.eventos_pagos_dialog, null);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
                ListView listViewPrompts = promptView.findViewById(R.id.listViewEventos);
                // The ListView shows itemVacio whenever its adapter has no rows, e.g. after the
                // dialog's last reminder is removed.
                listViewPrompts.setEmptyView(promptView.findViewById(R.id.itemVacio));

                CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(getContext());

                List<EventoPago> eventosFecha = calendarioPagosHelper.getEventos(formatted_date, "0");
                // A day without pending events shows a toast instead of a dialog.
                if (eventosFecha.size() > 0) {
                    AdapterListViewEventos adapterListViewEventos = new AdapterListViewEventos(eventosFecha, getContext());
                    if (adapterListViewEventos.getCount() > 0) {
                        listViewPrompts.setAdapter(adapterListViewEventos);
                        alertDialog.setView(promptView);
                        alertDialog.show();
                    } else {
                        alertDialog.setMessage("No hay recordatorios asignados a esta fecha");
                    }
                } else {
                    Toast.makeText(getContext(), "No hay recordatorios asignados a esta fecha", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Schedules an exact RTC_WAKEUP alarm for each of today's reminders. Each PendingIntent takes
     * its event's id as request code, so every valid event keeps its own alarm.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setNotificacionAlarma(CalendarioPagosHelper calendarioPagosHelper) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int mYear = calendar.get(Calendar.YEAR); // current year
        final int mMonth = calendar.get(Calendar.MONTH); // current month
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day

        Intent myIntent = new Intent(getContext(), AlarmBroadCast.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        String mes = "";
        String dia = "";
        // The month (zero-based, hence +1) and the day are padded so the query key matches
        // yyyy/MM/dd, e.g. month index 0 and day 5 give "01" and "05".
        mes = String.valueOf(mMonth + 1);
        if (mMonth + 1 < 10) {
            mes = "0" + (mMonth + 1);
        }
        dia = String.valueOf(mDay);
        if (mDay < 10) {
            dia = "0" + mDay;
        }
        List<EventoPago> eventoPagos = calendarioPagosHelper.getEventos(mYear + "/" + mes + "/" + dia, "0");
        for (EventoPago eventoPago :
                eventoPagos) {
            // Only events whose hora splits on ":" into exactly two parts and whose fecha splits
            // on "/" into two or three parts get an alarm; the rest are skipped.
            String hora[] = eventoPago.getHora().split(":");
            String fecha[] = eventoPago.getFecha().split("/");
            if (hora.length > 1 && hora.length <= 2 && fecha.length > 1 && fecha.length <= 3) {
                // All alarms share the same AlarmBroadCast intent and differ only by request code,
                // which is parsed from the event id. A non-numeric id throws NumberFormatException
                // here.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(eventoPago.getIdEvento()), myIntent, 0);
                // The reused calendar is overwritten field by field from the event, e.g. hora
                // "14:30" sets 14:30:00 of the event's day; milliseconds keep their value from the
                // current time.
                calendar.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
                calendar.set(Calendar.DATE, Integer.parseInt(fecha[2]));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(hora[1]));
                calendar.set(Calendar.SECOND, 0);
                // RTC_WAKEUP wakes the device at that wall-clock time, and a time already past
                // fires right away.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void agregaEventosCalendario(List<EventoPago> eventoPagoList) throws ParseException {
        List<EventDay> events = new ArrayList<>();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        for (EventoPago eventoPago :
                eventoPagoList) {
            // The stored yyyy/MM/dd date is rewritten with "-" to fit the parser, which throws
            // ParseException for any other layout.
            Date date = formato.parse(eventoPago.getFecha().replace("/", "-"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The trimmed reminder type picks the marker drawable; any unrecognised type gets
            // agendar_icon.
            if (eventoPago.getTipoRecordatorio().trim().equals("cal_proveedor_icon")) {
                events.add(new EventDay(calendar, R.drawable.cal_proveedor_icon));
            } else if (eventoPago.getTipoRecordatorio().trim().equals("cal_renta_icon")) {
                events.add(new EventDay(calendar, R.drawable.cal_renta_icon));
            } else if (eventoPago.getTipoRecordatorio().trim().equals("cal_credito_icon")) {
                events.add(new EventDay(calendar, R.drawable.cal_credito_icon));
            } else {
                events.add(new EventDay(calendar, R.drawable.agendar_icon));
            }
            // setEvents receives the growing list on each pass, so the final pass leaves every
            // event marked. An empty input never calls it, and earlier markers remain.
            calendarioEventos.setEvents(events);
        }
    }


    /**
     * Forwards to the host only when onAttach found that it implements
     * OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach stops onButtonPressed from reaching an activity the
        // fragment has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
