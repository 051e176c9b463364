/*
 * Keeps a local SQLite table of scheduled payment events and mirrors local changes to a remote
 * HTTP service. insertar and changeStatusEvento write locally, build a matching SQL text, queue it
 * in the sync table and post it through respaldarToCloudDb. respaldarToCloudDb reads the event's
 * date and status from the fecha and status fields, so those fields must be set before it is
 * called. sincronizarFromServerDatabase pulls this device's events and, once that reply parses,
 * starts two more requests: one for events shared from other devices and one for changes made by
 * receivers. Each of these requests is handled on an asynchronous callback. Dates go to the server
 * with dashes in place of slashes and are turned back to slashes before server rows are stored
 * locally.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acciones DML sobre el calendario encargado de los pagos
 */
public class CalendarioPagosHelper extends SQLiteOpenHelper {
    public static final String DATABASENAME = "calendarioEventosV2_1.db";
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which drops both tables and
     * rebuilds them, so local events and queued statements are lost.
     */
    public static final int DATABASE_VERSION = 5;
    /**
     * Read once in the constructor from Settings.Secure ANDROID_ID. It is sent as the dispositivo
     * parameter of every request and appended as the last value of the INSERT text built by
     * insertar.
     */
    private String dispositivoId;
    /**
     * Holds the date, with dashes, of the last write done by insertar or changeStatusEvento.
     * respaldarToCloudDb sends it to the server instead of taking it as an argument.
     */
    public String fecha = "";
    /**
     * Set by insertar and by the status path of changeStatusEvento. A date-only change leaves the
     * previous value here, and that previous value is what gets posted.
     */
    public String status = "";
    /**
     * Sending device of the shared event being handled. It is assigned just before
     * setEventoCompartidoSincronizado runs, because that method reads it from this field.
     */
    String dispositivoEmisor = "";
    Context context;
    /**
     * Helper para procesar la informacion del calendario de pagos
     * @param context
     */
    public CalendarioPagosHelper(Context context){
        super(context,DATABASENAME,null,DATABASE_VERSION);
        this.context = context;
        dispositivoId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Runs when the database file has no schema yet, and again from onUpgrade after both tables
     * are dropped. It creates the event table and the sync queue.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if(sqLiteDatabase.isReadOnly()){
            sqLiteDatabase.close();
            sqLiteDatabase =this.getWritableDatabase();
        }
        System.out.println("Dispositivo :"+dispositivoId);
        String dispositivos="INSERT INTO dispositivos VALUES('','"+dispositivoId+"')";
          // Columns follow CalendarioPagosStructure, and the amount is kept as TEXT. concepto,
          // monto, fecha_evento and status are NOT NULL, so SQLiteDatabase.insert returns -1 when
          // any of them is missing.
          String tableCalendario = "CREATE  TABLE  " + CalendarioPagosStructure.TABLA + " ( "
                  + CalendarioPagosStructure.ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                  + CalendarioPagosStructure.BENEFICIARIO + " TEXT  , "
                  + CalendarioPagosStructure.CONCEPTO + "  TEXT NOT NULL,"
                  + CalendarioPagosStructure.MONTO + " TEXT NOT NULL , "
                  + CalendarioPagosStructure.FECHAEVENTO + " DATE NOT NULL, "
                  + CalendarioPagosStructure.FRECUENCIARECORDATORIO + " TEXT ,"
                  + CalendarioPagosStructure.TIPOFRECUENCIARECORDATORIO + " TEXT ,"
                  + CalendarioPagosStructure.HORARECORDATORIO + " TIME ,"
                  + CalendarioPagosStructure.TIPORECORDATORIO + " TEXT ,"
                  + CalendarioPagosStructure.STATUS + " TEXT NOT NULL)";

    // Each row holds one SQL statement text queued by addToSync. AUTOINCREMENT ids only grow, so
    // id order is the order in which statements were queued.
    String tableSync = "CREATE TABLE sync"+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, sentencia_sql TEXT NOT NULL)";
    sqLiteDatabase.execSQL(tableCalendario);
    sqLiteDatabase.execSQL(tableSync);

    }

    /**
     * Turns any value into a quoted SQL string literal. It applies String.valueOf and then
     * sqlEscapeString, which doubles inner single quotes, so O'Neil becomes 'O''Neil', the number
     * 5 becomes '5', and null becomes 'null'.
     */
    private static String literal(Object valor){
        return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
    }

    /**
     * Inserts a server row on the handle the caller already holds. Unlike insertar, it neither
     * queues the row in sync nor posts it back, so data pulled from the server is not sent out
     * again.
     */
    public  void InsercionInicial(SQLiteDatabase bs,ContentValues valores){
             bs.insert(CalendarioPagosStructure.TABLA,null,valores);
    }

    /**
     * Inserta programaciones o eventos
     * @param valores
     * @return
     */
    public  long insertar(ContentValues valores){
        // FECHAEVENTO must be present in valores, or the toString below throws
        // NullPointerException.
        SQLiteDatabase baseDatos= this.getWritableDatabase();
       // Every slash becomes a dash, so a/b/c becomes a-b-c. The dashed copy is used only for the
       // server text and the fecha field; the local row keeps the original text.
       String fechaS= valores.get(CalendarioPagosStructure.FECHAEVENTO).toString().replace("/","-");
        // The local insert runs first so that its row id, or -1 if the insert failed, can be
        // written as the first value of the server statement.
        Long id=baseDatos.insert(CalendarioPagosStructure.TABLA,null,valores);
        // Values are listed by position without column names, in the order id, beneficiario,
        // concepto, monto, date, frecuencia, hora, tipo, status, device. tipo_frecuencia is left
        // out.
        String sentencia="INSERT INTO "+CalendarioPagosStructure.TABLA+" VALUES("
                 +id+", "
                +literal(valores.get(CalendarioPagosStructure.BENEFICIARIO))+","
                +literal(valores.get(CalendarioPagosStructure.CONCEPTO))+","
                +literal(valores.get(CalendarioPagosStructure.MONTO))+","
                +literal(fechaS)+","+
                literal(valores.get(CalendarioPagosStructure.FRECUENCIARECORDATORIO))+","+
                literal(valores.get(CalendarioPagosStructure.HORARECORDATORIO))+","+
                literal(valores.get(CalendarioPagosStructure.TIPORECORDATORIO))+","+
                literal(valores.get(CalendarioPagosStructure.STATUS))+","+literal(dispositivoId)+")";
       this.fecha=fechaS;
        // Concatenating with "" turns a missing status into the text "null" instead of throwing.
        this.status=""+valores.get("status");
        // The post is asynchronous, so the statement is queued by addToSync before any server
        // reply can arrive.
        respaldarToCloudDb(sentencia,""+id);
        addToSync(sentencia);
        return id;
    }

    /**
     * Agrega los eventos nuevos o los eventos modificados para ser sincronizados
     * @param sentencia
     */
    public void addToSync(String sentencia){
        // Only the statement text is stored; the id column is filled by AUTOINCREMENT.
        SQLiteDatabase db= this.getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put("sentencia_sql",sentencia);
        db.insert("sync",null,valores);
    }

    /**
     * Applies either a date change or a status change, chosen by whether FECHAEVENTO is the empty
     * string. valores must contain FECHAEVENTO, or toString throws.
     */
    public long changeStatusEvento(String idEvento,ContentValues valores){
        SQLiteDatabase db=this.getWritableDatabase();
        String updated="";
        // fecha is assigned even when the date is empty, so a status-only change posts an empty
        // fecha.
        fecha=valores.get(CalendarioPagosStructure.FECHAEVENTO).toString().replace("/", "-");
        if(!valores.get(CalendarioPagosStructure.FECHAEVENTO).toString().equals("")) {
            // On the date path valores is passed on unchanged, so any other keys it holds are also
            // written locally, while the server text sets only the date.
            updated="UPDATE " + CalendarioPagosStructure.TABLA + " SET  " + CalendarioPagosStructure.FECHAEVENTO + "=" + literal(valores.get(CalendarioPagosStructure.FECHAEVENTO).toString().replace("/", "-")) + " WHERE " + CalendarioPagosStructure.ID + "=" + literal(idEvento)+" AND dispositivo="+literal(dispositivoId);
        }else{
            updated="UPDATE "+CalendarioPagosStructure.TABLA+" SET "+CalendarioPagosStructure.STATUS+"="+literal(valores.get(CalendarioPagosStructure.STATUS))+" WHERE "+CalendarioPagosStructure.ID+"="+literal(idEvento)+" AND dispositivo="+literal(dispositivoId);
            // The cast throws ClassCastException if status was put into valores as something other
            // than a String.
            status=(String)valores.get(CalendarioPagosStructure.STATUS);
            // The empty date is removed before the local update so that it does not overwrite the
            // NOT NULL date column with an empty value.
            valores.remove(CalendarioPagosStructure.FECHAEVENTO);
        }
        System.out.println("ACTUALIZANDO "+updated);
        // The statement is queued and posted before the local update runs. The return value is the
        // number of local rows changed, which is 0 when idEvento does not exist.
        this.addToSync(updated);
        respaldarToCloudDb(updated,idEvento);
        return  db.update(CalendarioPagosStructure.TABLA,valores,CalendarioPagosStructure.ID+"=?",new String[]{idEvento});
    }
    /*********************************************
     * Respaldar tabla
     *********************************************/
    public void respaldarToCloudDb(String sentencia,String idRegistro){
        // Sends the statement with the device id, the row id and the current fecha and status
        // fields. It also shows fecha in a long Toast, so it must run on a thread with a Looper,
        // such as the main thread.
        RequestParams parametros= new RequestParams();
        try {
            parametros.put("sentencia",sentencia);
            parametros.put("dispositivo",dispositivoId);
            parametros.put("idRegistro",idRegistro);
            parametros.put("fecha",fecha);
            parametros.put("status",this.status);
            Toast.makeText(this.context,fecha,Toast.LENGTH_LONG).show();
            // The loopj client returns at once. The reply is only printed, and a failed post is
            // not retried, so the statement is left only in the sync table.
            new AsyncHttpClient().post("https://agenda-sync.example:8181/Apps/Agenda/index.php",parametros, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        System.out.println(new String(responseBody, "UTF-8") + "WEEE");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    System.out.println("ERRRORR");
                }
            });
        }catch (Exception ex){
        }
    }

    /**
     * The loop reads local rows only to print them. The request below always sends id 0, whatever
     * the loop read.
     */
    public void sincronizarFromServerDatabase(){
        SQLiteDatabase Db= this.getWritableDatabase();
        String query= "SELECT * FROM "+CalendarioPagosStructure.TABLA;
        Cursor cursor=Db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                String idLocal=cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID));
                String fechaEvento=cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO));
                System.out.println("Id registrado local "+idLocal+" FECHA "+fechaEvento);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // This separate local is effectively final, so the anonymous handler can read it.
        String idLocal="0";
        RequestParams parametros = new RequestParams();
        parametros.put("id",idLocal);
        parametros.put("dispositivo",dispositivoId);
        new AsyncHttpClient().get("https://agenda-sync.example:8181/Apps/Agenda/getSync.php",parametros, new AsyncHttpResponseHandler() {
            /**
             * Si el servidor respondio correctamente el respuestaCodigo es 200**/
            @Override
            public void onSuccess(int respuestaCodigo, Header[] headers, byte[] responseBody) {

                String respuesta="";
                try{
                    /**Obteniendo el arreglo**/
                    respuesta=new String(responseBody,"UTF-8");
                    // Expects a JSON array of objects keyed by the local column names. A missing
                    // key throws JSONException, which ends the loop but keeps the rows already
                    // inserted.
                    JSONArray jSONArray=new JSONArray(respuesta);
                    int numEventos= jSONArray.length();
                    System.out.println("MECO   idLocal "+idLocal+respuesta);
                    for (int count=0;count<numEventos;count++){
                       ContentValues valores = new ContentValues();

                        JSONObject jSONObjectEvent= jSONArray.getJSONObject(count);

                        // The server id becomes the local id. If a row with that id already
                        // exists, insert returns -1 for that row and the loop goes on.
                        valores.put(CalendarioPagosStructure.ID, jSONObjectEvent.getString(CalendarioPagosStructure.ID));
                        valores.put(CalendarioPagosStructure.STATUS, jSONObjectEvent.getString(CalendarioPagosStructure.STATUS));
                        valores.put(CalendarioPagosStructure.TIPORECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.TIPORECORDATORIO));
                        valores.put(CalendarioPagosStructure.HORARECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.HORARECORDATORIO));
                        valores.put(CalendarioPagosStructure.FRECUENCIARECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.FRECUENCIARECORDATORIO));
                        // Dashes from the server are turned back into the slashes used locally.
                        valores.put(CalendarioPagosStructure.FECHAEVENTO, jSONObjectEvent.getString(CalendarioPagosStructure.FECHAEVENTO).replace("-","/"));
                        valores.put(CalendarioPagosStructure.MONTO, jSONObjectEvent.getString(CalendarioPagosStructure.MONTO));
                        valores.put(CalendarioPagosStructure.CONCEPTO, jSONObjectEvent.getString(CalendarioPagosStructure.CONCEPTO));
                        valores.put(CalendarioPagosStructure.BENEFICIARIO, jSONObjectEvent.getString(CalendarioPagosStructure.BENEFICIARIO));
                        InsercionInicial(Db,valores);
                    }
                    // Both follow-up requests start only after a reply parses in full. A JSON
                    // error or a failed request skips them both.
                    getSyncrEventosCompartidos();
                    syncActualizacionDispositivosReceptores();
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            /**
             * Si el servidor no responde correctamente el respuestaCodigo <> 200**/
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });
    }


    /**
     * Callback for the getEventos overload that takes a handler. It is called once, on the calling
     * thread, with the whole list.
     */
    public interface HandlerEventos{
        public void getListadoEventos(List<EventoPago> lista);
    }
    /**
     * Lista de eventos agregados desde otro dispositivo para el receptor.
     */
    protected void getSyncrEventosCompartidos(){
        // Declared final so that the anonymous handler uses this same writable handle.
        final SQLiteDatabase db= this.getWritableDatabase();
        RequestParams parametros = new RequestParams();
        parametros.put("opc","getCompartidos");
        parametros.put("dispositivo",dispositivoId);
        new AsyncHttpClient().get("https://agenda-sync.example:8181/Apps/Agenda/getSyncCompartidos.php",parametros, new AsyncHttpResponseHandler() {
            /**
             * Si el servidor respondio correctamente el respuestaCodigo es 200**/
            @Override
            public void onSuccess(int respuestaCodigo, Header[] headers, byte[] responseBody) {
                String respuesta="";
                try{
                    /**Obteniendo el arreglo**/
                    respuesta=new String(responseBody,"UTF8");
                    System.out.println("Compartido "+respuesta);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                try{
                    /**Obteniendo el arreglo**/
                    respuesta=new String(responseBody,"UTF8");
                    JSONArray jSONArray=new JSONArray(respuesta);
                    int numEventos= jSONArray.length();
                    for (int count=0;count<numEventos;count++){
                        JSONObject jSONObjectEvent= jSONArray.getJSONObject(count);
                        ContentValues valores = new ContentValues();
                        valores.put(CalendarioPagosStructure.STATUS, jSONObjectEvent.getString(CalendarioPagosStructure.STATUS));
                        valores.put(CalendarioPagosStructure.TIPORECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.TIPORECORDATORIO));
                        valores.put(CalendarioPagosStructure.HORARECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.HORARECORDATORIO));
                        valores.put(CalendarioPagosStructure.FRECUENCIARECORDATORIO, jSONObjectEvent.getString(CalendarioPagosStructure.FRECUENCIARECORDATORIO));
                        valores.put(CalendarioPagosStructure.FECHAEVENTO, jSONObjectEvent.getString(CalendarioPagosStructure.FECHAEVENTO).replace("-", "/"));
                        valores.put(CalendarioPagosStructure.MONTO, jSONObjectEvent.getString(CalendarioPagosStructure.MONTO));
                        valores.put(CalendarioPagosStructure.CONCEPTO, jSONObjectEvent.getString(CalendarioPagosStructure.CONCEPTO));
                        valores.put(CalendarioPagosStructure.BENEFICIARIO, jSONObjectEvent.getString(CalendarioPagosStructure.BENEFICIARIO));
                        //verificar si ya ha sido sincronizado
                        if(!jSONObjectEvent.getString("statusActualizacion").equals("a")) {
                            InsercionInicial(db, valores);
                            String idEventoLocal = "";
                            // The new row's id is read back as MAX(id). The alias id matches
                            // CalendarioPagosStructure.ID, so getColumnIndex finds the column.
                            String selectAnterior = "SELECT MAX(" + CalendarioPagosStructure.ID + ") AS id FROM " + CalendarioPagosStructure.TABLA;
                            Cursor cursor = db.rawQuery(selectAnterior, null);
                            if (cursor.moveToFirst()) {
                                do {
                                    idEventoLocal = cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            // This must come before setEventoCompartidoSincronizado, which sends
                            // the sender taken from this field.
                            dispositivoEmisor = jSONObjectEvent.getString("dispositivo");
                            setEventoCompartidoSincronizado(idEventoLocal, jSONObjectEvent.getString(CalendarioPagosStructure.ID));
                        }else{
                            String idRegistroLocal=jSONObjectEvent.getString("idEventoGenerado");
                            String idRegistro=jSONObjectEvent.getString(CalendarioPagosStructure.ID);
                            dispositivoEmisor = jSONObjectEvent.getString("dispositivo");
                            // valores holds no id here, so the update does not change the local
                            // row's key.
                            sincronizaActualizacionFechasServe(idRegistroLocal,idRegistro,valores);
                        }
                    }
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            /**
             * Si el servidor no responde correctamente el respuestaCodigo <> 200**/
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });

    }
    /**
     * Actualizaciones sobre un evento compartido realizados por el receptor
     *
     */
    protected void syncActualizacionDispositivosReceptores(){
        // For each server object, finds the local row with the same id and copies over a changed
        // status. Only when the status already matches does it copy over a changed date.
        final SQLiteDatabase db = this.getWritableDatabase();
        RequestParams parametros = new RequestParams();
        parametros.put("opc","getRespaldos");
        parametros.put("dispositivo",dispositivoId);
        new AsyncHttpClient().get("https://agenda-sync.example:8181/Apps/Agenda/getSyncCompartidos.php",parametros, new AsyncHttpResponseHandler() {
            /**
             * Si el servidor respondio correctamente el respuestaCodigo es 200**/
            @Override
            public void onSuccess(int respuestaCodigo, Header[] headers, byte[] responseBody) {

                String respuesta="";
                try{
                    /**Obteniendo el arreglo**/
                    respuesta=new String(responseBody,"UTF-8");
                    JSONArray jSONArray=new JSONArray(respuesta);
                    int numEventos= jSONArray.length();
                   for (int count=0;count<numEventos;count++){

                        JSONObject jSONObjectEvent= jSONArray.getJSONObject(count);

                       String selectQuery="SELECT "+" *  FROM "+CalendarioPagosStructure.TABLA+" WHERE "+CalendarioPagosStructure.ID+" =?";
                       // Server ids with no local row give an empty cursor, and that object is
                       // skipped.
                       Cursor cursor= db.rawQuery(selectQuery,new String[]{jSONObjectEvent.getString("id")});
                       ContentValues valoresLocales= new ContentValues();
                       if(cursor.moveToFirst()){
                           do{
                              String status=cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.STATUS));
                              String fecha_evento =cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO));
                               String concepto =cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.CONCEPTO));
                               String id =cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID));
                               System.out.println("ay papaya"+fecha_evento+" El concepto es "+concepto+" El id del evento es: "+id+" y el ID REMOTO: "+jSONObjectEvent.getString("id"));
                              // Status takes priority: when both status and date differ, only the
                              // status is written in this pass.
                              if(!status.equals(jSONObjectEvent.getString("status"))){
                                   valoresLocales.put(CalendarioPagosStructure.STATUS,jSONObjectEvent.getString("status"));
                                  db.update(CalendarioPagosStructure.TABLA, valoresLocales, CalendarioPagosStructure.ID + "=" + cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID)), null);
                               }else if(!fecha_evento.equals(jSONObjectEvent.getString(CalendarioPagosStructure.FECHAEVENTO).replace("-","/"))){
                                   // Dates are compared after server dashes are turned into
                                   // slashes, so server a-b-c equals local a/b/c and causes no
                                   // update.
                                   valoresLocales.put(CalendarioPagosStructure.FECHAEVENTO,jSONObjectEvent.getString(CalendarioPagosStructure.FECHAEVENTO).replace("-","/"));
                                   db.update(CalendarioPagosStructure.TABLA, valoresLocales, CalendarioPagosStructure.ID + "=?", new String[]{jSONObjectEvent.getString("id")});
                               }
                           } while(cursor.moveToNext());
                       }
                       cursor.close();
                    }
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            /**
             * Si el servidor no responde correctamente el respuestaCodigo <> 200**/
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });

    }
    /**
     * Deletes the whole database file. The next call to getWritableDatabase runs onCreate again.
     */
    public void eliminarDB(){
        context.deleteDatabase(DATABASENAME);
    }

    /**
     * Overwrites local row idEvento with server values, then reports the pairing of the local id
     * and the server id.
     */
    public void sincronizaActualizacionFechasServe(String idEvento,String idEventoServidor,ContentValues contentValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(CalendarioPagosStructure.TABLA,contentValues, CalendarioPagosStructure.ID+"=?",new String[]{idEvento});
        setEventoCompartidoSincronizado(idEvento,idEventoServidor);

    }
    /**
     * Sends opc actualizaCompartido with both ids and both devices. The sender comes from the
     * dispositivoEmisor field, not from a parameter.
     */
    protected void setEventoCompartidoSincronizado(String idEvento, String idEventoServidor){
        RequestParams parametros = new RequestParams();
        parametros.put("opc","actualizaCompartido");
        parametros.put("receptor",dispositivoId);
        parametros.put("idEvento",idEvento);
        parametros.put("idEventoServer",idEventoServidor);
        parametros.put("emisor",dispositivoEmisor);
        new AsyncHttpClient().get("https://agenda-sync.example:8181/Apps/Agenda/getSyncCompartidos.php",parametros, new AsyncHttpResponseHandler() {
            /**
             * Si el servidor respondio correctamente el respuestaCodigo es 200**/
            @Override
            public void onSuccess(int respuestaCodigo, Header[] headers, byte[] responseBody) {
                try{
                    String respuesta=new String(responseBody,"UTF8");
                    System.out.println("INSERTADO "+respuesta);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }

            /**
             * Si el servidor no responde correctamente el respuestaCodigo <> 200**/
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }
    /**
     * Unlike changeStatusEvento, this updates only the local row: nothing is queued or posted. It
     * returns the number of rows changed.
     */
    public  long postergarFechaEvento(String idEvento,ContentValues valores){
        return this.getWritableDatabase().update(CalendarioPagosStructure.TABLA,valores,CalendarioPagosStructure.ID+"=?",new String[]{idEvento});
    }
    public List<EventoPago>getEventos(String condicionFecha,String status){
        SQLiteDatabase db= this.getWritableDatabase();
        // condicionFecha is a LIKE pattern, so % and _ act as wildcards. status is placed without
        // quotes. Rows are ordered by the date text, character by character.
        String query="SELECT * FROM "+CalendarioPagosStructure.TABLA+" WHERE "+CalendarioPagosStructure.FECHAEVENTO+" LIKE '"+condicionFecha+"'  AND "+ CalendarioPagosStructure.STATUS +" = "+status+" ORDER BY "+CalendarioPagosStructure.FECHAEVENTO;
        Cursor cursor= db.rawQuery(query,null);

        List<EventoPago> listEventos = new ArrayList<EventoPago>();
        // With no matching rows the method returns an empty list, never null.
        if(cursor.moveToFirst()){
            do{
                EventoPago evento = new EventoPago();
                        evento.setIdEvento(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID)));
                        evento.setBeneficiario(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.BENEFICIARIO)));
                        evento.setConcepto(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.CONCEPTO)));
                        evento.setFecha(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO)));
                        evento.setFrecuencia(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FRECUENCIARECORDATORIO)));
                        evento.setTipoFrecuencia(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.TIPOFRECUENCIARECORDATORIO)));
                        evento.setHora(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.HORARECORDATORIO)));
                        evento.setStatus(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.STATUS)));
                        evento.setMonto(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.MONTO)));
                        evento.setTipoRecordatorio(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.TIPORECORDATORIO)));
                System.out.println(" VERIFICANDO "+cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO))+"   "+cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.CONCEPTO)));
                listEventos.add(evento);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return listEventos;
    }
    /**
     * Runs the same query and mapping as the list-returning getEventos, then passes the result to
     * h before returning.
     */
    public  void getEventos(String condicionFecha,String status,final HandlerEventos h){
        SQLiteDatabase db= this.getWritableDatabase();
        String query="SELECT * FROM "+CalendarioPagosStructure.TABLA+" WHERE "+CalendarioPagosStructure.FECHAEVENTO+" LIKE '"+condicionFecha+"'  AND "+ CalendarioPagosStructure.STATUS +" = "+status+" ORDER BY "+CalendarioPagosStructure.FECHAEVENTO;
        Cursor cursor= db.rawQuery(query,null);
        List<EventoPago> listEventos = new ArrayList<EventoPago>();
        if(cursor.moveToFirst()){
            do{
                EventoPago evento = new EventoPago();
                evento.setIdEvento(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.ID)));
                evento.setBeneficiario(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.BENEFICIARIO)));
                evento.setConcepto(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.CONCEPTO)));
                evento.setFecha(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO)));
                evento.setFrecuencia(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FRECUENCIARECORDATORIO)));
                evento.setTipoFrecuencia(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.TIPOFRECUENCIARECORDATORIO)));
                evento.setHora(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.HORARECORDATORIO)));
                evento.setStatus(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.STATUS)));
                evento.setMonto(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.MONTO)));
                evento.setTipoRecordatorio(cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.TIPORECORDATORIO)));
                System.out.println(" VERIFICANDO "+cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.FECHAEVENTO))+"   "+cursor.getString(cursor.getColumnIndex(CalendarioPagosStructure.CONCEPTO)));
                listEventos.add(evento);
            }while(cursor.moveToNext());
        }
        cursor.close();
        h.getListadoEventos(listEventos);
    }
    /**
     * Drops both tables and recreates them through onCreate, discarding local events and queued
     * statements. The Toast needs a thread with a Looper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
     if(newVersion!=oldVersion){
         sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+CalendarioPagosStructure.TABLA);
         sqLiteDatabase.execSQL("DROP TABLE IF EXISTS sync");
         onCreate(sqLiteDatabase);
         Toast.makeText(context,"Brrona",Toast.LENGTH_SHORT).show();
     }
    }
}
