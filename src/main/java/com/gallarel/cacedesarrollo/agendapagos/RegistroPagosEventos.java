package com.gallarel.cacedesarrollo.agendapagos;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link RegistroPagosEventos.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegistroPagosEventos#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistroPagosEventos extends Fragment {
    /**
     * Argument keys for newInstance. They are read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Separators and padding used to build the date and time text written to the form.
     */
    private static final String DIAGONAL = "/";
    private static final String DOS_PUNTOS = ":";
    private static final String CERO = "0";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;


    private ImageButton btnFecha, btnHora;
    int tipoRecordatorio;
    private FloatingActionButton addEventoPago;
    Spinner recordatorioSelector,tipoRecordatorioSelector;
    private NumberPicker pickerFrecuencia;
    private EditText inMonto, inBeneficiario, inConcepto, inFecha, inHora;
    String monto, beneficiario, concepto, fecha, hora, frecuencia, tipoFrecuencia;



    //instancia del calendario
    private Calendar calendar = Calendar.getInstance();

    //variables para obtener la fecha
    final int mes = calendar.get(Calendar.MONTH);
    /**
     * These fields are captured once, when the fragment is constructed. The pickers open on that
     * moment, not on the time the button is pressed.
     */
    final int dia = calendar.get(Calendar.DAY_OF_MONTH);
    final int anio = calendar.get(Calendar.YEAR);
    /**
     * Hour of day in 24-hour form, matching the 24-hour time picker below.
     */
    final int horaActual = calendar.get(Calendar.HOUR_OF_DAY);
    final int minutoActual = calendar.get(Calendar.MINUTE);


    /**
     * The framework recreates fragments through this empty public constructor.
     */
    public RegistroPagosEventos() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegistroPagosEventos.
     */
    public static RegistroPagosEventos newInstance(String param1, String param2) {
        RegistroPagosEventos fragment = new RegistroPagosEventos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registro_pagos_eventos, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recordatorioSelector = getView().findViewById(R.id.recordatorioSelector); //declaración de la lista desplegable en el método
        tipoRecordatorioSelector = getView().findViewById(R.id.inRecordatorio); //declaración de la lista desplegable en el método

        //IMPORTANTE: se crea un arreglo de tipo string de para los items de la lista desplegable.
        List<String> dropDownItems = new ArrayList<String>();
        // Position 0 is a placeholder. The position itself is stored as tipo_frecuencia, so
        // "Semana(s)" is saved as "2" and 0 means nothing was chosen.
        dropDownItems.add("Elige una opción");
        dropDownItems.add("Día(s)");
        dropDownItems.add("Semana(s)");
        dropDownItems.add("Mes");



        // This local list shares its name with the int field, so the field is written through
        // RegistroPagosEventos.this further down.
        List<String> tipoRecordatorio = new ArrayList<String>();
        // getTipoIcono picks the stored icon name by this list's positions, so reordering the
        // items changes what gets saved.
        tipoRecordatorio.add("Créditos");
        tipoRecordatorio.add("Rentas");
        tipoRecordatorio.add("Pago a proveedor");
        tipoRecordatorio.add("Otros gastos");
        tipoRecordatorio.add("Actividades diversas");


        //se crea un adaptador para unir el arreglo con el layout de las listas desplegables
        ArrayAdapter<String> arraySpinner = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dropDownItems); //aqui se usa android.R.layout... en vez de simple_list_item
        arraySpinner.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        recordatorioSelector.setAdapter(arraySpinner);

        //se crea un adaptador para unir el arreglo con el layout de las listas desplegables
        ArrayAdapter<String> tipoRecordatorioArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, tipoRecordatorio); //aqui se usa android.R.layout... en vez de simple_list_item
        tipoRecordatorioArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        tipoRecordatorioSelector.setAdapter(tipoRecordatorioArrayAdapter);


        pickerFrecuencia = getActivity().findViewById(R.id.frecuenciaPicker);
        btnFecha = getActivity().findViewById(R.id.btnFecha);
        btnHora = getActivity().findViewById(R.id.btnHora);
        inBeneficiario = getActivity().findViewById(R.id.inBeneficiario);
        inConcepto = getActivity().findViewById(R.id.inConcepto);
        inMonto = getActivity().findViewById(R.id.inMonto);
        inFecha = getActivity().findViewById(R.id.inFecha);
        inHora = getActivity().findViewById(R.id.inHora);


        btnHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getContext(), R.style.TimePickerTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                String hora, minutos;

                                // Pads single digits so hours and minutes always have two
                                // characters. For example, 9:05 becomes "09:05".
                                if (hourOfDay < 10) {
                                    hora = CERO + hourOfDay;
                                } else {
                                    hora = String.valueOf(hourOfDay);
                                }

                                if (minute < 10) {
                                    minutos = CERO + minute;
                                } else {
                                    minutos = String.valueOf(minute);
                                }

                                //muestra los valores extraídos en el EditText
                                inHora.setText(hora + DOS_PUNTOS + minutos);
                            }
                        },
                        horaActual, minutoActual, true).show();


            }
        });

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), R.style.TimePickerTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                String dia, mes;
                                // DatePicker months start at 0, so 2 becomes 3 and is padded to
                                // "03". The text takes the form year/MM/dd.
                                int vmes = month + 1;

                                if (dayOfMonth < 10) {
                                    dia = CERO + dayOfMonth;
                                } else {
                                    dia = String.valueOf(dayOfMonth);
                                }


                                if (vmes < 10) {
                                    mes = CERO + vmes;
                                } else {
                                    mes = String.valueOf(vmes);
                                }

                                //muestra los valores extraídos en el EditText
                                inFecha.setText(year + DIAGONAL + mes + DIAGONAL + dia);
                            }
                        },
                        anio, mes, dia).show();
            }
        });
        // The reminder frequency is limited to 1 through 15 and is stored as text.
        pickerFrecuencia.setMinValue(1);
        pickerFrecuencia.setMaxValue(15);


        addEventoPago = getActivity().findViewById(R.id.addEventoPago);
        addEventoPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                monto = inMonto.getText().toString();
                beneficiario = inBeneficiario.getText().toString();
                concepto = inConcepto.getText().toString();
                fecha  = inFecha.getText().toString();
                hora  = inHora.getText().toString();
                // Both spinner values are saved as their positions, not their labels.
                tipoFrecuencia = recordatorioSelector.getSelectedItemPosition() + "";
                frecuencia = pickerFrecuencia.getValue() + "";
                RegistroPagosEventos.this.tipoRecordatorio = tipoRecordatorioSelector.getSelectedItemPosition();


                 /*aqui se hacen las comprobaciones de los campos requeridos*/
                if(!(monto.trim().length() > 0) || !(concepto.trim().length() > 0)  || !(fecha.trim().length() > 0) || !(hora.trim().length() > 0)){
                    // Beneficiary is the only field that may be left empty. The others are
                    // rejected when they contain only whitespace.
                    Toast.makeText(getContext(),"El Concepto,Monto, la Fecha  y la Hora son requeridos  por favor llene esos campos",Toast.LENGTH_SHORT).show();



                }else {
                    /*normaliza el monto como número*/
                    try {
                        monto = String.valueOf(Double.parseDouble(monto));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(),"El Monto debe ser un número",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //crea el objeto ContentValues para los valores de la BD
                    ContentValues newEventoCalendario = new ContentValues();
                    newEventoCalendario.put("beneficiario",beneficiario);
                    // The amount was passed through Double.parseDouble above, so "1500" is saved
                    // as "1500.0" and the history list can parse it back. Non-numeric text is
                    // turned away there before anything is saved.
                    newEventoCalendario.put("monto",monto);
                    newEventoCalendario.put("concepto",concepto);
                    newEventoCalendario.put("fecha_evento",fecha);
                    newEventoCalendario.put("frecuencia_recordatorio",frecuencia);
                    newEventoCalendario.put("tipo_frecuencia",tipoFrecuencia);
                    newEventoCalendario.put("hora_recordatorio",hora);
                    newEventoCalendario.put("tipo_operacion",getTipoIcono(RegistroPagosEventos.this.tipoRecordatorio));
                    // A new event starts with status 0, the state that shows in the calendar.
                    newEventoCalendario.put("status", 0);

                    CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(getContext());
                    long resultadoAgregar = calendarioPagosHelper.insertar(newEventoCalendario);

                    // A result above zero is taken as a successful insert.
                    if(resultadoAgregar > 0){
                        Toast.makeText(getContext(),"Pago agendado correctamente",Toast.LENGTH_SHORT).show();
                        //Limpia las cajas de texto despues de un registro correcto

                        inBeneficiario.setText("");
                        inConcepto.setText("");
                        inMonto.setText("");
                        inFecha.setText("");
                        inHora.setText("");

                        Toast.makeText(getContext(),"Registrado",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(),"No pudo ser agendado",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface. Otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Maps a type spinner position (0 to 4) to an icon name. Any other value, including -1 when
     * the spinner has no selection, falls back to "agendar_icon".
     */
    private String getTipoIcono(int tipos){
        String nombreIcono = "";
        switch (tipos){
            case 0: nombreIcono = "cal_credito_icon";
                break;
            case 1: nombreIcono = "cal_renta_icon";
                break;
            case 2: nombreIcono = "cal_proveedor_icon";
                break;
            case 3: nombreIcono = "cal_otrosgastos_icon";
                break;
            case 4: nombreIcono = "cal_actividadesdiversas_icon";
                break;
            default: nombreIcono = "agendar_icon";
        }


        return  nombreIcono;

    }
}
