/*
 * Holds one payment event as read from the local table, with every field kept as text. getEventos
 * fills it through the setters, and readers use the getters.
 */
package com.gallarel.cacedesarrollo.agendapagos;

public class EventoPago {
    /**Estructura del evento*/
    private String idEvento;
    private String beneficiario;
    private String concepto;
    /**
     * Date text exactly as stored in fecha_evento; nothing here parses or checks it.
     */
    private String fecha;
    private String frecuencia;
    private String hora;
    /**
     * Amount as text from the TEXT monto column, so no rounding or numeric check happens here.
     */
    private String monto;
    private  String status;
    /**
     * Comes from tipo_frecuencia. Rows inserted from server data never set that column, so this
     * can be null.
     */
    private  String tipoFrecuencia;
    /**
     * Filled from the tipo_operacion column.
     */
    private String tipoRecordatorio;

    public void setBeneficiario(String beneficiario) {
        this.beneficiario = beneficiario;
    }
    public void setTipoRecordatorio(String tipoRecordatorio)
    {
        this.tipoRecordatorio = tipoRecordatorio;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFrecuencia(String frecuencia) {
        this.frecuencia = frecuencia;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTipoFrecuencia(String tipoFrecuencia) {
        this.tipoFrecuencia = tipoFrecuencia;
    }

    public String getBeneficiario() {
        return beneficiario;
    }

    public String getConcepto() {
        return concepto;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFrecuencia() {
        return frecuencia;
    }

    public String getHora() {
        return hora;
    }

    public String getIdEvento() {
        return idEvento;
    }

    public String getMonto() {
        return monto;
    }

    public String getStatus() {
        return status;
    }

    public String getTipoFrecuencia() {
        return tipoFrecuencia;
    }

    public String getTipoRecordatorio()
    {
        return tipoRecordatorio;
    }
}
