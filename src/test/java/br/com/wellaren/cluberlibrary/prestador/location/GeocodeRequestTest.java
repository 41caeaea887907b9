/*
 * Checks that GeocodeRequest returns a Geocode the caller already holds without looking it up
 * again, through both the synchronous call and the asynchronous list call. The asynchronous test
 * gives each search a known Geocode and pumps the main looper, where the callback runs. It records
 * every delivered list in entregues so it can count how many requests actually answered.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeocodeRequestTest {

    /**
     * Street, description and main text all carry the given string, so two instances differ only
     * by it; the tests compare by identity (assertSame), not by these values.
     */
    private static Geocode geocode(String street) {
        return new Geocode("1", street, "", "São Paulo", "SP", "BR", "", -23.5, -46.6, street, street, null, 4);
    }

    /**
     * Holds one entry per onSuccess call, so its size tells how many requests reached the
     * callback.
     */
    private final List<List<Geocode>> entregues = new ArrayList<>();

    private final GeocodeRequest.GeocodeListCallback callback = new GeocodeRequest.GeocodeListCallback() {
        @Override
        public void onSuccess(List<Geocode> lstGeocode, Map<String, Object> callbackParams) {
            entregues.add(lstGeocode);
        }

        @Override
        public void onError(Exception e, Map<String, Object> callbackParams) {
            // Errors and notFound fail the test from inside the looper, since every search here
            // already holds its Geocode.
            throw new AssertionError(e);
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            throw new AssertionError("notFound");
        }
    };

    @Test
    public void addressesAlreadyGeocodedAreNotLookedUpAgain() throws Exception {
        Geocode origem = geocode("Rua A");
        Geocode destino = geocode("Rua B");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertSame(origem, GeocodeRequest.getGeocode(activity, "T", GeocodeSearch.withGeocode(origem), true));
        assertSame(destino, GeocodeRequest.getGeocode(activity, "T", GeocodeSearch.withPlaces(new Places(destino)), true));
    }

    @Test
    public void theListComesInOrderMutableAndANewerRequestDropsTheOlderOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Geocode origem = geocode("Rua A");
        Geocode destino = geocode("Rua B");

        // This first request, for the destination alone, is superseded by the next call before the
        // looper runs, so only the second list is expected.
        GeocodeRequest.getGeocode(activity, "T", Arrays.asList(GeocodeSearch.withGeocode(destino)), callback, null, true);
        GeocodeRequest.getGeocode(activity, "T", Arrays.asList(GeocodeSearch.withGeocode(origem), GeocodeSearch.withPlaces(new Places(destino))), callback, null, true);

        // Polls up to 100 times, 20 ms apart (about 2 s), running posted main-thread work until
        // something is delivered. The extra 100 ms wait and idle give a late answer from the first
        // request the chance to appear and break the size check.
        for (int i = 0; i < 100 && entregues.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, entregues.size());
        List<Geocode> lst = entregues.get(0);
        // remove(0) succeeding shows the list is mutable; the order follows the searches, origin
        // first, then the destination wrapped in Places.
        assertSame(origem, lst.remove(0));
        assertSame(destino, lst.get(0));
    }
}
