/*
 * Holds the server's current dynamic-fare areas and the wait before the next query. Each area
 * turns itself into map drawing options: a translucent circle and a text marker at the same
 * centre. Nothing here adds them to a map; callers pass the options to the map API.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.Context;
import android.graphics.Color;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.List;

/**
 * The areas where a dynamic fare applies now, drawn on the map, and when to ask again.
 */
public class ModelHeatMap {

    /** Interval until the next query, in the unit of AppConfig.Defaults.TEMPO_PRESTADOR_TABELA_DINAMICA. */
    private int TempoVerificacao;
    /**
     * Null when the JSON has no list, since Gson then leaves the field unset.
     */
    private List<RetornoHeatMap> lstRetornoHeatMap;

    public int getTempoVerificacao() {
        return TempoVerificacao;
    }

    public List<RetornoHeatMap> getLstRetornoHeatMap() {
        return lstRetornoHeatMap;
    }

    /**
     * One area: a circle of Raio metres around the point, in the colour Cor ("#RRGGBB"), with the
     * fare factor written at its centre.
     */
    public static class RetornoHeatMap {

        private double Latitude;
        private double Longitude;
        private double Raio;
        private String Cor;
        private double FatorTabelaDinamica;

        private LatLng getLatLng() {
            return new LatLng(Latitude, Longitude);
        }

        /**
         * Example: "#FF0000" parses to 0xFFFF0000, and the mask keeps 0x00FF0000. OR-ing in
         * 0x40000000 then gives a fill of 0x40FF0000 (alpha 64 of 255), with the stroke fully
         * opaque.
         */
        public CircleOptions getCircleOptions() {
            // Cor must be a colour that Color.parseColor accepts, such as "#FF0000"; other text
            // makes it throw IllegalArgumentException.
            int cor = Color.parseColor(Cor);
            // The fill is the same colour at a quarter opacity, so the map stays readable.
            return new CircleOptions()
                    .center(getLatLng())
                    .radius(Raio)
                    .strokeWidth(2)
                    .strokeColor(cor)
                    .fillColor((cor & 0x00FFFFFF) | 0x40000000);
        }

        public MarkerOptions getMarkerOptions(Context context) {
            // Each call makes a new IconGenerator, which renders the text into a bitmap that
            // becomes the marker icon. Nothing is cached between calls.
            IconGenerator iconFactory = new IconGenerator(context);
            // The factor is formatted by AppUtil.formatDecimal and placed into the
            // fator_tarifa_dinamica string before rendering.
            String texto = context.getString(R.string.fator_tarifa_dinamica, AppUtil.formatDecimal(FatorTabelaDinamica, 0, 2));
            return new MarkerOptions()
                    .position(getLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(texto)));
        }
    }
}
