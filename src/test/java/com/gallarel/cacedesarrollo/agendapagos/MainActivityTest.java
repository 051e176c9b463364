package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithCalendar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View calendar = activity.findViewById(R.id.calendarioEventosPago);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.cotenedorFragments) instanceof CalendarioEventos);
        assertTrue(calendar.isShown());
    }
}
