/*
 * Holds only the string constants for the sync table and its id and sentencia_sql column names.
 */
package com.gallarel.cacedesarrollo.agendapagos;

public class SyncMovsStructure {
    public SyncMovsStructure(){

    }

    public static final String TABLA = "sync";
    public static final String ID = "id";
    public static final String SENTENCIA = "sentencia_sql";

}
