/*
 * Tests Directions.fromDevBase, which reads a route answer wrapped as Directions.Objeto together
 * with its MapsApiID, and builds the total distance, total duration, encoded polyline, point list
 * and id. By the test names, ids 1, 2 and 3 go with the Google, Mapbox and HERE answer shapes, and
 * each shape is read from different fields.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    /**
     * Three points used both to build the encoded input and to check the decoded output.
     */
    private static final List<LatLng> PONTOS = Arrays.asList(new LatLng(-23.5, -46.6), new LatLng(-23.51, -46.62), new LatLng(-23.55, -46.63));

    /**
     * The provider JSON is spliced in as raw text, so the objeto argument must already be valid
     * JSON.
     */
    private static JSONObject devBase(int mapsApiID, String objeto) throws Exception {
        return new JSONObject("{\"Directions\":{\"MapsApiID\":" + mapsApiID + ",\"Objeto\":" + objeto + "}}");
    }

    @Test
    public void googleRouteTotalsAreTheSumOfItsLegs() throws Exception {
        String encoded = PolyUtil.encode(PONTOS);
        Directions directions = Directions.fromDevBase(devBase(1, "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"" + encoded + "\"},"
                + "\"legs\":[{\"distance\":{\"value\":1200},\"duration\":{\"value\":300}},{\"distance\":{\"value\":800},\"duration\":{\"value\":200}}]}]}"));

        // The totals are summed over the legs: 1200 + 800 = 2000 metres and 300 + 200 = 500
        // seconds.
        assertEquals(2000, directions.getDistance());
        assertEquals(500, directions.getDuration());
        // The Google overview polyline is kept exactly as received.
        assertEquals(encoded, directions.getPolylineEncoded());
        assertEquals(PONTOS.size(), directions.getPolyline().size());
        assertEquals(1, directions.getMapsApiId());
    }

    @Test
    public void aGoogleAnswerWithoutRouteIsNotFound() throws Exception {
        // A ZERO_RESULTS answer with no routes gives null, not an empty Directions.
        assertNull(Directions.fromDevBase(devBase(1, "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")));
    }

    @Test
    public void mapboxLegsAreRoundedToWholeMetresAndSeconds() throws Exception {
        Directions directions = Directions.fromDevBase(devBase(2, "{\"code\":\"Ok\",\"routes\":[{\"geometry\":\"" + PolyUtil.encode(PONTOS) + "\","
                + "\"legs\":[{\"distance\":1000.4,\"duration\":60.3},{\"distance\":500.4,\"duration\":30.4}]}]}"));

        // 1000.4 + 500.4 = 1500.8 becomes 1501 and 60.3 + 30.4 = 90.7 becomes 91. Rounding each
        // leg to the nearest whole number first would give 1500 and 90.
        assertEquals(1501, directions.getDistance());
        assertEquals(91, directions.getDuration());
        assertEquals(2, directions.getMapsApiId());
    }

    @Test
    public void hereShapeIsReencodedInTheFormatTheMapDecodes() throws Exception {
        // HERE gives its shape as "lat,lng" strings, with length and travelTime per leg.
        Directions directions = Directions.fromDevBase(devBase(3, "{\"response\":{\"route\":[{\"shape\":[\"-23.5,-46.6\",\"-23.51,-46.62\",\"-23.55,-46.63\"],"
                + "\"leg\":[{\"length\":3000,\"travelTime\":420},{\"length\":1000,\"travelTime\":180}]}]}}"));

        // 3000 + 1000 = 4000 metres and 420 + 180 = 600 seconds.
        assertEquals(4000, directions.getDistance());
        assertEquals(600, directions.getDuration());
        List<LatLng> pontos = PolyUtil.decode(directions.getPolylineEncoded());
        assertEquals(PONTOS.size(), pontos.size());
        // The 1e-5 tolerance matches the five-decimal precision of polyline encoding.
        assertEquals(-46.62, pontos.get(1).longitude, 1e-5);
        assertEquals(3, directions.getMapsApiId());
    }
}
