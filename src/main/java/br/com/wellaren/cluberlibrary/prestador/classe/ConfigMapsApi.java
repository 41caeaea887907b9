/*
 * Maps the maps configuration JSON with Gson and copies it into the app's shared preferences. Call
 * decodeJson first, then saveConfig on the result.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.Context;

import com.google.gson.Gson;

import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/**
 * The web API's maps configuration (ConfigMapsApi/ConfigApp), saved to the preferences that
 * DestinoActivity reads: TS_Places is the Places search delay in seconds (0 or less searches at
 * once), GeocodeMapaNativo makes the map's reverse geocoding use Android's geocoder.
 */
public class ConfigMapsApi {

    private float TS_Places;
    private boolean GeocodeMapaNativo;

    /**
     * A plain Gson with no date format is enough, since both fields are a number and a boolean.
     */
    public static ConfigMapsApi decodeJson(String json) {
        return new Gson().fromJson(json, ConfigMapsApi.class);
    }

    /**
     * Keys missing from the JSON stay 0 and false, and they still overwrite earlier saved values.
     * apply writes in the background, so a read right after sees the new values in memory.
     */
    public void saveConfig(Context context) {
        SharedPreferencesUtil.getAppSharedPreferences(context).edit()
                .putFloat("TS_PLACES", TS_Places)
                .putBoolean("GEOCODE_MAPA_NATIVO", GeocodeMapaNativo)
                .apply();
    }
}
