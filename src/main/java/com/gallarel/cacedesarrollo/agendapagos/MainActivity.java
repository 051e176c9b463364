/*
 * Hosts a bottom navigation bar that swaps three fragments in and out of one container: the
 * payment calendar, the history list and the event registration form. On start it asks
 * CalendarioPagosHelper to sync from the server, then shows the calendar. It also sends an
 * asynchronous GET carrying the device's ANDROID_ID with opc verificaRegistro. Choosing the home
 * tab repeats the sync before building a new calendar fragment.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class MainActivity extends AppCompatActivity {


    private FragmentManager fragmentManager = getFragmentManager();
    /**
     * Both fields are set when the activity object is built. The transaction is committed once in
     * onCreate, and each tab change begins a new one because a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    private FragmentActivity registroEventos, calendario;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);



        /*Carga inicia el fragment con el calendario general*/
        CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(getApplicationContext());
        calendarioPagosHelper.sincronizarFromServerDatabase();
        CalendarioEventos calendarioEventos = new CalendarioEventos();
        fragmentTransaction.replace(R.id.cotenedorFragments, calendarioEventos,"Calendario Pagos");
        fragmentTransaction.commit();


        /*Verifica en el servidor si el dispositivo ya se encuentra registrado*/
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The request sends opc=verificaRegistro and the device's ANDROID_ID as dispositivo, as
        // query parameters of a GET.
        RequestParams requestParams = new RequestParams();
        requestParams.put("opc","verificaRegistro");
        requestParams.put("dispositivo", android_id);
        AsyncHttpClient asyncHttpClient  = new AsyncHttpClient();

        // The call returns immediately. The handler below runs later with the response, and
        // onCreate does not wait for it.
        asyncHttpClient.get("https://agenda-server.example:8181/Apps/Agenda/Agenda.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is only decoded as UTF-8 and printed, so nothing else in the
                    // activity depends on the answer.
                    System.out.println(new String(responseBody,"UTF-8") + "WEEE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored and the screen stays as it is.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected. An id not listed here falls
            // through to false, and the selection stays where it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home syncs from the server on every tap, as onCreate does, and then puts a
                    // new calendar in the container.
                    CalendarioPagosHelper calendarioPagosHelper = new CalendarioPagosHelper(getApplicationContext());
                    calendarioPagosHelper.sincronizarFromServerDatabase();
                    fragmentTransaction  = fragmentManager.beginTransaction();
                    CalendarioEventos calendarioEventos = new CalendarioEventos();
                    fragmentTransaction.replace(R.id.cotenedorFragments,calendarioEventos,"Calendario Pagos");
                    fragmentTransaction.commit();
                    return true;

                case R.id.navigation_notifications:
                    fragmentTransaction  = fragmentManager.beginTransaction();
                    HitorialFragment historial = new HitorialFragment();
                    // The history and registration tabs both use the tag "Calendarizar pagos",
                    // while home uses "Calendario Pagos".
                    fragmentTransaction.replace(R.id.cotenedorFragments,historial,"Calendarizar pagos");
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_dashboard:
                    fragmentTransaction  = fragmentManager.beginTransaction();
                    RegistroPagosEventos registroPagosEventos = new RegistroPagosEventos();
                    fragmentTransaction.replace(R.id.cotenedorFragments,registroPagosEventos,"Calendarizar pagos");
                    fragmentTransaction.commit();
                    return true;
            }
            return false;
        }

    };
}
