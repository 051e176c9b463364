/*
 * Checks CalendarioPagosHelper against Robolectric's SQLite. One test inserts a row with
 * InsercionInicial, moves its date with postergarFechaEvento, then removes the database file with
 * eliminarDB. The other test first creates the same database file at the previous version, with a
 * smaller schema and one row. It then opens the file through the helper to show that the old row
 * is dropped and a working calendarizacion table plus an empty sync table remain.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarioPagosHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a full calendarizacion row with the fixed id 7, so the test can address it by id;
     * only fecha_evento varies between calls.
     */
    private static ContentValues evento(String fecha) {
        ContentValues valores = new ContentValues();
        valores.put("id", 7);
        valores.put("concepto", "Renta");
        valores.put("monto", "100.0");
        valores.put("fecha_evento", fecha);
        valores.put("hora_recordatorio", "10:00");
        valores.put("tipo_operacion", "cal_renta_icon");
        valores.put("status", "0");
        return valores;
    }

    @Test
    public void postergarFechaEventoChangesTheStoredEventAndEliminarDBRemovesTheDatabase() {
        CalendarioPagosHelper helper = new CalendarioPagosHelper(context);
        helper.InsercionInicial(helper.getWritableDatabase(), evento("2027/01/05"));
        ContentValues cambio = new ContentValues();
        cambio.put("fecha_evento", "2027/03/01");
        // postergarFechaEvento returns the number of rows changed, so 1 means id "7" matched
        // exactly one row.
        assertEquals(1, helper.postergarFechaEvento("7", cambio));
        assertTrue(helper.getEventos("2027/01/05", "0").isEmpty());
        assertEquals("7", helper.getEventos("2027/03/01", "0").get(0).getIdEvento());

        helper.eliminarDB();
        // eliminarDB must delete the file itself, not just empty its tables.
        assertFalse(context.getDatabasePath(CalendarioPagosHelper.DATABASENAME).exists());
    }

    @Test
    public void anOlderDatabaseVersionIsRebuilt() {
        // Same file name with a version one lower, so the helper's later open sees an older
        // version and runs its upgrade.
        SQLiteOpenHelper anterior = new SQLiteOpenHelper(context, CalendarioPagosHelper.DATABASENAME, null,
                CalendarioPagosHelper.DATABASE_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendarizacion (id INTEGER PRIMARY KEY, concepto TEXT, status TEXT)");
                db.execSQL("INSERT INTO calendarizacion VALUES (1, 'Viejo', '0')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening runs onCreate, which leaves the old schema and its 'Viejo' row on disk; closing
        // frees the file before the helper opens it.
        anterior.getWritableDatabase();
        anterior.close();

        CalendarioPagosHelper helper = new CalendarioPagosHelper(context);
        // No pending rows means the 'Viejo' row did not survive the upgrade, and the insert that
        // follows proves the new columns exist.
        assertTrue(helper.getEventos("%", "0").isEmpty());
        helper.InsercionInicial(helper.getWritableDatabase(), evento("2027/01/05"));
        assertEquals("Renta", helper.getEventos("%", "0").get(0).getConcepto());
        // The sync table exists after the rebuild and starts with no recorded statements.
        Cursor sync = helper.getReadableDatabase().rawQuery("SELECT * FROM sync", null);
        assertEquals(0, sync.getCount());
        sync.close();
    }
}
