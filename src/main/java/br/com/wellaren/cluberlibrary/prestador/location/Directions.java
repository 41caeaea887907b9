/*
 * Turns a routing response from one of three providers into one shape: an encoded polyline, total
 * metres, total seconds, the raw response text and a provider ID. fromDevBase picks the parser
 * from MapsApiID. Each parser returns null when the provider reports no route, and missing
 * required keys surface as exceptions. The class is Serializable, so a route can be stored in an
 * Intent or Bundle.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rota calculada: a linha (sempre no formato codificado do Google, o que o mapa e a simulacao
 * usam) e a distancia e o tempo totais, somados dos trechos entre as paradas.
 */
public class Directions implements Serializable {

    private String polylineEncoded;
    private int distance; // metros
    private int duration; // segundos
    /**
     * The provider's own response as text, not the ConfigMapsApi wrapper around it.
     */
    private String jsonObject;
    /**
     * Always 1, 2 or 3, set by fromGoogle, fromMapbox and fromHere.
     */
    private int mapsApiId;

    public Directions(String polylineEncoded, int distance, int duration, String jsonObject, int mapsApiId) {
        this.polylineEncoded = polylineEncoded;
        this.distance = distance;
        this.duration = duration;
        this.jsonObject = jsonObject;
        this.mapsApiId = mapsApiId;
    }

    public String getPolylineEncoded() {
        return polylineEncoded;
    }

    /**
     * Decodes the string again on every call rather than caching the point list.
     */
    public List<LatLng> getPolyline() {
        return PolyUtil.decode(polylineEncoded);
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getDistanceText(Resources resources) {
        return AppUtil.getDistanceText(resources, distance);
    }

    public String getDurationShortText(Resources resources) {
        return AppUtil.getDurationShortText(resources, duration);
    }

    /**
     * A resposta do provedor, como veio, para a simulacao guardar.
     */
    public String getJsonObject() {
        return jsonObject;
    }

    public int getMapsApiId() {
        return mapsApiId;
    }

    /**
     * Resposta de ConfigMapsApi/Directions: {"Directions": {"MapsApiID", "Objeto"}}, com Objeto na
     * forma do provedor. Sem rota, null.
     */
    public static Directions fromDevBase(JSONObject json) throws Exception {
        JSONObject jsonObjDirections = json.getJSONObject("Directions");
        int mapsApiID = jsonObjDirections.getInt("MapsApiID");
        JSONObject jsonObjObjeto = jsonObjDirections.getJSONObject("Objeto");

        // Any other ID returns null, the same as a response without a route; for example, 4 gives
        // null.
        if (mapsApiID == 1) { // Google
            return fromGoogle(jsonObjObjeto);
        } else if (mapsApiID == 2) { // Mapbox
            return fromMapbox(jsonObjObjeto);
        } else if (mapsApiID == 3) { // HERE
            return fromHere(jsonObjObjeto);
        } else {
            return null;
        }
    }

    public static Directions fromGoogle(JSONObject json) throws Exception {
        // Any status other than "OK", such as ZERO_RESULTS, gives null before the routes are read.
        if (!json.getString("status").equals("OK")) {
            return null;
        }
        // Only the first route is used when several are returned.
        JSONObject jsonObjRoute = json.getJSONArray("routes").getJSONObject(0);
        JSONArray jsonArrLegs = jsonObjRoute.getJSONArray("legs");
        int distance = 0;
        int duration = 0;
        // Leg totals are summed; legs of 1200 m/180 s and 800 m/120 s give 2000 m and 300 s.
        for (int i = 0; i < jsonArrLegs.length(); i++) {
            distance += jsonArrLegs.getJSONObject(i).getJSONObject("distance").getInt("value");
            duration += jsonArrLegs.getJSONObject(i).getJSONObject("duration").getInt("value");
        }
        String polyline = jsonObjRoute.getJSONObject("overview_polyline").getString("points");
        return new Directions(polyline, distance, duration, json.toString(), 1);
    }

    public static Directions fromMapbox(JSONObject json) throws Exception {
        JSONArray jsonArrRoutes = json.optJSONArray("routes");
        // The opt methods return null or an empty string instead of throwing, so a missing code or
        // routes field produces null.
        if (!json.optString("code").equals("Ok") || jsonArrRoutes == null || jsonArrRoutes.length() == 0) {
            return null;
        }
        JSONObject jsonObjRoute = jsonArrRoutes.getJSONObject(0);
        JSONArray jsonArrLegs = jsonObjRoute.getJSONArray("legs");
        // Mapbox gives fractional metres and seconds, which are summed as doubles and rounded
        // once; for example, 1200.4 + 800.3 = 2000.7 becomes 2001.
        double distance = 0;
        double duration = 0;
        for (int i = 0; i < jsonArrLegs.length(); i++) {
            distance += jsonArrLegs.getJSONObject(i).getDouble("distance");
            duration += jsonArrLegs.getJSONObject(i).getDouble("duration");
        }
        // geometries=polyline: mesma codificacao do Google (precisao 5)
        return new Directions(jsonObjRoute.getString("geometry"), (int) Math.round(distance), (int) Math.round(duration), json.toString(), 2);
    }

    public static Directions fromHere(JSONObject json) throws Exception {
        JSONObject jsonObjResponse = json.optJSONObject("response");
        // A missing response object or route array returns null instead of throwing.
        if (jsonObjResponse == null || jsonObjResponse.optJSONArray("route") == null) {
            return null;
        }
        JSONObject jsonObjRoute = jsonObjResponse.getJSONArray("route").getJSONObject(0);
        JSONArray jsonArrLegs = jsonObjRoute.getJSONArray("leg");
        int distance = 0;
        int duration = 0;
        for (int i = 0; i < jsonArrLegs.length(); i++) {
            // length and travelTime are summed as integers into the same metre and second fields
            // used by the other providers.
            distance += jsonArrLegs.getJSONObject(i).getInt("length");
            duration += jsonArrLegs.getJSONObject(i).getInt("travelTime");
        }
        // A linha da HERE vem como pontos "lat,lng" e e recodificada no formato do Google
        String polyline = PolyUtil.encode(AppUtil.decodePolyHere(jsonObjRoute.getJSONArray("shape")));
        return new Directions(polyline, distance, duration, json.toString(), 3);
    }
}
