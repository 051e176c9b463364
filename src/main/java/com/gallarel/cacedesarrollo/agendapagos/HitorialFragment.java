package com.gallarel.cacedesarrollo.agendapagos;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Fragment listing the applied reminders (status "1"). Tapping a row lets the user delete the
 * event or return it to the calendar.
 */
public class HitorialFragment extends Fragment {

    public HitorialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listViewHistorial = view.findViewById(R.id.listViewHistorial);
        listViewHistorial.setEmptyView(view.findViewById(R.id.historialVacio));
        CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(getActivity());
        // The adapter's dialogs cast its context to Activity, so it gets the hosting activity.
        listViewHistorial.setAdapter(new HistorialListViewAdapter(calendarioPagosHelper.getEventos("%", "1"), getActivity()));
    }
}
