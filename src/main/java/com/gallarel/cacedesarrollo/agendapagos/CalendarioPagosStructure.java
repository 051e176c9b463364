/*
 * Holds the table name and column names shared by the SQLite schema, the ContentValues keys and
 * the JSON keys read from the server, so changing one constant changes all three.
 */
package com.gallarel.cacedesarrollo.agendapagos;

/**
 * Objetivo: Definir la estructura de el calendario de
 * eventos.
 */
public class CalendarioPagosStructure {
    /**Nombres de la tabla calendarizacion y de sus campos**/

        public static final  String  TABLA   =  "calendarizacion";
        public static final  String  ID             = "id";
        public static final  String  BENEFICIARIO   = "beneficiario";
        public static final  String  CONCEPTO       ="concepto";
        public static final  String  MONTO          ="monto";
        public static final  String  FECHAEVENTO    ="fecha_evento";
        public static final  String  FRECUENCIARECORDATORIO = "frecuencia_recordatorio";
        public static final  String  TIPOFRECUENCIARECORDATORIO = "tipo_frecuencia";
        public static final  String  HORARECORDATORIO = "hora_recordatorio";
        /**
         * This constant's name differs from its column: values are stored in tipo_operacion.
         */
        public static final  String  TIPORECORDATORIO = "tipo_operacion";
        public static final  String  STATUS ="status";


}
