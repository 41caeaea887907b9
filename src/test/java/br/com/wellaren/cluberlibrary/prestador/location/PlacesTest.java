/*
 * Checks how Places.fromDevBase merges a server reply. Places the server already knows
 * (PlacesDevBase) come first with their stored Geocode, followed by the provider's entries, parsed
 * by MapsApiID. Prediction-style entries come without a Geocode and need a details call by place
 * id, while feature-style entries (ID 2) arrive geocoded. A third test sends a PlacesDevBase
 * through Gson and back to check that a history entry rebuilds the same Geocode.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * The address is always the same; only the last argument, the server history id, varies, so a
     * server entry can be told apart by it.
     */
    private static Geocode geocode(long placesDevBaseID) {
        return new Geocode("100", "Avenida Paulista", "Bela Vista", "São Paulo", "SP", "BR", "01310100",
                -23.561, -46.656, "Avenida Paulista, 100 - Bela Vista, São Paulo - SP", "Avenida Paulista, 100", "abc", 1, placesDevBaseID);
    }

    @Test
    public void serverPlacesComeFirstGeocodedAndGooglePredictionsStillNeedDetails() throws Exception {
        // Serializing with Gson produces the JSON array the reply carries under PlacesDevBase,
        // next to the provider answer under Places.
        String devBase = new Gson().toJson(Collections.singletonList(PlacesDevBase.fromGeocode(geocode(7))));
        List<Places> lstPlaces = Places.fromDevBase(new JSONObject("{\"PlacesDevBase\":" + devBase + ",\"Places\":{\"MapsApiID\":1,\"Objeto\":"
                + "{\"status\":\"OK\",\"predictions\":[{\"place_id\":\"ChIJ1\",\"description\":\"Rua Augusta, São Paulo - SP\","
                + "\"structured_formatting\":{\"main_text\":\"Rua Augusta\",\"secondary_text\":\"São Paulo - SP\"}}]}}}"));

        assertEquals(2, lstPlaces.size());
        // Conhecido do servidor: usa o geocode guardado e conta o uso (placesDevBaseID > 0)
        assertEquals(7, lstPlaces.get(0).getGeocode().getPlacesDevBaseID());
        // A server entry's main text is the Geocode's short form (the eleventh constructor
        // argument), not the bare street.
        assertEquals("Avenida Paulista, 100", lstPlaces.get(0).getMainText());
        // Google: sem geocode, a tela pede os detalhes pelo place_id
        Places google = lstPlaces.get(1);
        assertNull(google.getGeocode());
        assertEquals(1, google.getMapsApiId());
        assertEquals("ChIJ1", google.getPlaceId());
        assertEquals("Rua Augusta", google.getMainText());
        // Main text comes from structured_formatting.main_text and the complete text from
        // description.
        assertEquals("Rua Augusta, São Paulo - SP", google.getCompleteText());
    }

    @Test
    public void mapboxFeaturesArriveGeocoded() throws Exception {
        // Feature coordinates are [longitude, latitude], so center[1] = -23.56 becomes the
        // latitude checked below.
        List<Places> lstPlaces = Places.fromDevBase(new JSONObject("{\"Places\":{\"MapsApiID\":2,\"Objeto\":{\"features\":[{\"center\":[-46.65,-23.56],"
                + "\"place_name\":\"Rua Augusta, São Paulo\",\"text\":\"Rua Augusta\",\"context\":[{\"id\":\"place.1\",\"text\":\"São Paulo\"},"
                + "{\"id\":\"region.1\",\"text\":\"São Paulo\",\"short_code\":\"BR-SP\"}]}]}}}"));

        Geocode geocode = lstPlaces.get(0).getGeocode();
        assertNotNull(geocode);
        assertEquals(2, lstPlaces.get(0).getMapsApiId());
        // The state is the region's short_code without the country prefix: BR-SP gives SP.
        assertEquals("SP", geocode.getState());
        assertEquals(-23.56, geocode.getLatitude(), 1e-9);
    }

    @Test
    public void aPlaceSentToTheServerComesBackFromTheHistoryAsTheSameAddress() {
        String json = new Gson().toJson(Collections.singletonList(PlacesDevBase.fromGeocode(geocode(0))));
        // The TypeToken makes Gson build PlacesDevBase objects rather than plain maps, so
        // createPlaces runs on real instances.
        List<PlacesDevBase> lst = new Gson().fromJson(json, new TypeToken<List<PlacesDevBase>>() {}.getType());

        Geocode geocode = lst.get(0).createPlaces().getGeocode();
        assertEquals("Avenida Paulista", geocode.getStreet());
        assertEquals("100", geocode.getStreetNumber());
        // The postal code and place id coming back show that both fields are part of the
        // serialized form.
        assertEquals("01310100", geocode.getPostalCodeComplete());
        assertEquals(-46.656, geocode.getLongitude(), 1e-9);
        assertEquals("abc", geocode.getPlaceId());
    }
}
