/*
 * Checks Geocode.fromDevBase, which reads a server reply wrapping a MapsApiID and the raw answer,
 * and parses the answer according to that ID. It covers a results-array answer with ID 1 and a
 * Response/View/Result answer with ID 3 that takes the caller's text as its description. It also
 * checks two empty answers that yield null.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {

    /**
     * The objeto text is pasted into the JSON as it stands, so it must itself be a valid JSON
     * object.
     */
    private static JSONObject devBase(int mapsApiID, String objeto) throws Exception {
        return new JSONObject("{\"Geocode\":{\"MapsApiID\":" + mapsApiID + ",\"Objeto\":" + objeto + "}}");
    }

    @Test
    public void theServerAnswerIsReadWithTheParserOfTheMapsApiThatMadeIt() throws Exception {
        // Google: a cidade e o estado que faltam no primeiro resultado vêm dos seguintes
        Geocode google = Geocode.fromDevBase(devBase(1, "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":-23.56,\"lng\":-46.65}},"
                + "\"formatted_address\":\"Av. Paulista, 1578\",\"place_id\":\"p1\",\"address_components\":["
                + "{\"long_name\":\"1578\",\"short_name\":\"1578\",\"types\":[\"street_number\"]},"
                + "{\"long_name\":\"Avenida Paulista\",\"short_name\":\"Av. Paulista\",\"types\":[\"route\"]}]},"
                + "{\"address_components\":[{\"long_name\":\"São Paulo\",\"short_name\":\"São Paulo\",\"types\":[\"locality\"]},"
                + "{\"long_name\":\"São Paulo\",\"short_name\":\"SP\",\"types\":[\"administrative_area_level_1\"]}]}]}"), null);
        assertEquals(1, google.getMapsApiId());
        // The long route name and number come from the first result; city and the short state code
        // come from the second.
        assertEquals("Avenida Paulista, 1578 - São Paulo - SP", google.getAddressDescription());
        assertEquals(-46.65, google.getLongitude(), 0);

        Geocode here = Geocode.fromDevBase(devBase(3, "{\"Response\":{\"View\":[{\"Result\":[{\"Location\":{\"LocationId\":\"h1\","
                + "\"Address\":{\"Label\":\"Rua Augusta 2000, São Paulo\",\"Street\":\"Rua Augusta\",\"HouseNumber\":\"2000\",\"City\":\"São Paulo\","
                + "\"State\":\"SP\",\"Country\":\"BRA\"},\"DisplayPosition\":{\"Latitude\":-23.5605,\"Longitude\":-46.6641}}}]}]}}"), "Rua Augusta, 2000");
        assertEquals(3, here.getMapsApiId());
        assertEquals("2000", here.getStreetNumber());
        assertEquals(-23.5605, here.getLatitude(), 0);
        // Here the description is the text passed as the second argument, not the answer's Label.
        assertEquals("Rua Augusta, 2000", here.getAddressDescription());
        // The country arrives as a three-letter code and is still recognised by isBrasil.
        assertTrue(here.isBrasil());

        // An answer with no results, and an empty object under ID 4, both give null rather than an
        // exception.
        assertNull(Geocode.fromDevBase(devBase(1, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"), null));
        assertNull(Geocode.fromDevBase(devBase(4, "{}"), null));
    }
}
