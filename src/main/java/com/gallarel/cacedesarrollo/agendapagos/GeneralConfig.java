/*
 * Sets an ImageView's drawable from a text icon key, using the held Context to load resources.
 */
package com.gallarel.cacedesarrollo.agendapagos;

import android.content.Context;
import android.widget.ImageView;

public class GeneralConfig {
    protected Context context;
    public GeneralConfig(Context context){
        this.context=context;
    }
    public void setIconos(ImageView iconoImage,String tipoIcono){
        // Keys are trimmed and then matched exactly and case-sensitively. Any other key, including
        // an empty one, falls back to agendar_icon, and a null key throws at trim.
        if(tipoIcono.trim().equals("cal_proveedor_icon")){
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cal_proveedor_icon));
        }else if(tipoIcono.trim().equals("cal_renta_icon")){
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cal_renta_icon));
        }else if(tipoIcono.trim().equals("cal_credito_icon")){
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cal_credito_icon));
        }else if(tipoIcono.trim().equals("cal_otrosgastos_icon")){
            // This key and the next load drawables whose names differ from the key.
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_calendar_otrosgastos));
        }else if(tipoIcono.trim().equals("cal_actividadesdiversas_icon")){
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_calendar_actividadesdiversas));
        }else {
            iconoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.agendar_icon));
        }
    }
}
