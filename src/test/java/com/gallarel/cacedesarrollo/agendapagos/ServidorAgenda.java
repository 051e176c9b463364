package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test rule: starts stubs/agenda_server.py (devices A share with B) on a fresh database before
 * each test and stops it afterwards; the app's host names reach it through stubs/hosts.
 */
public class ServidorAgenda extends ExternalResource {
    private Process proceso;

    @Override
    protected void before() throws Exception {
        proceso = new ProcessBuilder("python3", "stubs/agenda_server.py", "--compartir", "A:B")
                .redirectErrorStream(true).redirectOutput(new File("target/agenda_server.log")).start();
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 8181)) {
                break;
            } catch (Exception e) {
                assertTrue("stub server did not start", System.currentTimeMillis() < limite);
                Thread.sleep(50);
            }
        }
        usarDispositivo("A");
    }

    @Override
    protected void after() {
        proceso.destroy();
        try {
            proceso.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** The device's id is the host's to give: the app reads it from Settings.Secure. */
    public static void usarDispositivo(String id) {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper, where async-http delivers replies, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < limite);
            Thread.sleep(50);
        }
    }

    /** Waits until the stub server's answer at ruta, asked from outside the app, holds texto. */
    public static void esperarServidor(String ruta, String texto) throws InterruptedException {
        esperar(() -> {
            try {
                HttpURLConnection conexion = (HttpURLConnection) new URL("https://agenda-sync.example:8181/Apps/Agenda/" + ruta).openConnection();
                try (InputStream in = conexion.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(texto);
                }
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The newest statement that the app recorded in its sync table. */
    public static String ultimaSentencia() {
        Cursor sync = new CalendarioPagosHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT sentencia_sql FROM sync ORDER BY id DESC LIMIT 1", null);
        assertTrue("nothing recorded in sync", sync.moveToFirst());
        String sentencia = sync.getString(0);
        sync.close();
        return sentencia;
    }

    /** Stores a reminder as the register form does, through the app's own insertar. */
    public static long registrar(String concepto, String fecha, String hora, String tipo, String status) {
        ContentValues valores = new ContentValues();
        valores.put("beneficiario", "Banco");
        valores.put("monto", "1500.0");
        valores.put("concepto", concepto);
        valores.put("fecha_evento", fecha);
        valores.put("frecuencia_recordatorio", "1");
        valores.put("tipo_frecuencia", "1");
        valores.put("hora_recordatorio", hora);
        valores.put("tipo_operacion", tipo);
        valores.put("status", status);
        return new CalendarioPagosHelper(RuntimeEnvironment.getApplication()).insertar(valores);
    }
}
