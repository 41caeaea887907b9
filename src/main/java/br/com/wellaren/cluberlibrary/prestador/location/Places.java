/*
 * One address suggestion shown to the user, with an optional Geocode once coordinates are known.
 * Instances come from fromDevBase, which parses the server's autocomplete reply, or from an
 * existing Geocode through the second constructor. Entries still without a Geocode are resolved
 * later using placeId and completeText, and setGeocode attaches the result. The class is
 * Serializable, and EXTRA_KEY is its constant key name.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uma sugestao de endereco da busca (autocomplete). Sem geocode, o endereco ainda precisa ser
 * geocodificado: pelos detalhes do Google (mapsApiId 1) ou pelo GeocodeRequest.
 */
public class Places implements Serializable {

    public static final String EXTRA_KEY = "br.com.wellaren.cluberlibrary.prestador.location.Places";

    private String placeId;
    private String mainText;
    private String secondaryText;
    private String completeText;
    /**
     * Id of the provider that produced the entry. fromDevBase sets 1, 2 or 3 according to the
     * response shape it parsed; the Geocode constructor copies the Geocode's own id.
     */
    private int mapsApiId;
    /**
     * Null until the address has coordinates. GeocodeRequest reuses it and skips any lookup when
     * it is set.
     */
    private Geocode geocode;

    public Places(String placeId, String mainText, String secondaryText, String completeText, int mapsApiId) {
        this.placeId = placeId;
        this.mainText = mainText;
        this.secondaryText = secondaryText;
        this.completeText = completeText;
        this.mapsApiId = mapsApiId;
    }

    /**
     * Endereco ja geocodificado (mapa, GPS ou servidor): o texto e a descricao do geocode.
     */
    public Places(Geocode geocode) {
        // The main and complete texts are both the address description, and the secondary text
        // comes from the Geocode.
        this(geocode.getPlaceId(), geocode.getAddressDescription(), geocode.getAddressSecondary(),
                geocode.getAddressDescription(), geocode.getMapsApiId());
        // Assigned after this(...), so entries built from a Geocode never need another lookup.
        this.geocode = geocode;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getCompleteText() {
        return completeText;
    }

    public int getMapsApiId() {
        return mapsApiId;
    }

    public Geocode getGeocode() {
        return geocode;
    }

    public void setGeocode(Geocode geocode) {
        this.geocode = geocode;
    }

    /**
     * Resposta de ConfigMapsApi/Places: os enderecos ja conhecidos do servidor ("PlacesDevBase")
     * primeiro, depois as sugestoes do provedor ("Places": MapsApiID e a resposta dele em Objeto).
     */
    public static List<Places> fromDevBase(JSONObject json) throws Exception {
        List<Places> lstPlaces = new ArrayList<>();

        // optJSONArray returns null for a missing key, so a reply without server-known addresses
        // skips this block.
        JSONArray jsonArrDevBase = json.optJSONArray("PlacesDevBase");
        if (jsonArrDevBase != null) {
            // Gson fills PlacesDevBase fields by name from each object, and each record becomes a
            // Places that already carries its Geocode.
            List<PlacesDevBase> lstPlacesDevBase = new Gson().fromJson(jsonArrDevBase.toString(), new TypeToken<ArrayList<PlacesDevBase>>() {}.getType());
            for (PlacesDevBase placesDevBase : lstPlacesDevBase) {
                lstPlaces.add(placesDevBase.createPlaces());
            }
        }

        JSONObject jsonObjPlaces = json.optJSONObject("Places");
        if (jsonObjPlaces != null) {
            // The provider block is optional, but once present MapsApiID and Objeto are required.
            // getInt and getJSONObject throw JSONException otherwise, and the whole parse fails.
            int mapsApiID = jsonObjPlaces.getInt("MapsApiID");
            JSONObject jsonObjObjeto = jsonObjPlaces.getJSONObject("Objeto");

            // These entries get no Geocode. A missing secondary_text becomes an empty string
            // through optString.
            if (mapsApiID == 1) { // Google: predictions sem coordenadas
                JSONArray jsonArr = jsonObjObjeto.optJSONArray("predictions");
                // The null check in the loop condition lets a missing predictions array produce no
                // entries instead of failing.
                for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    JSONObject jsonObjFormatting = jsonObj.getJSONObject("structured_formatting");
                    lstPlaces.add(new Places(jsonObj.getString("place_id"), jsonObjFormatting.getString("main_text"),
                            jsonObjFormatting.optString("secondary_text"), jsonObj.getString("description"), 1));
                }
            } else if (mapsApiID == 2) { // Mapbox: cada feature ja traz o endereco completo
                // Unlike predictions, features is required here, and a missing array throws.
                JSONArray jsonArr = jsonObjObjeto.getJSONArray("features");
                for (int i = 0; i < jsonArr.length(); i++) {
                    lstPlaces.add(new Places(Geocode.fromMapbox(jsonArr.getJSONObject(i), null)));
                }
            } else if (mapsApiID == 3) { // HERE: sugestoes geocodificadas depois pelo LocationId
                JSONArray jsonArr = jsonObjObjeto.getJSONArray("suggestions");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    // locationId becomes the placeId, and label fills both the main and complete
                    // text, with an empty secondary text.
                    lstPlaces.add(new Places(jsonObj.getString("locationId"), jsonObj.getString("label"), "", jsonObj.getString("label"), 3));
                }
            }
        }

        // An unknown MapsApiID adds nothing from the provider block, leaving only the server
        // entries.
        return lstPlaces;
    }
}
