package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

    /** Asks the stub server directly, as a check from outside the app. */
    public static String consultar(String ruta) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL("http://127.0.0.1:8181/Apps/Agenda/" + ruta).openConnection();
        try (InputStream in = conexion.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
