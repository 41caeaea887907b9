/*
 * Drives PlacesRequest as a screen would, against the local web API that TesteApp starts, and
 * collects answers through two callbacks. The first test types three texts quickly and checks that
 * only the first and the last are searched, ranked around the position stored in shared
 * preferences. The second starts a search, then asks for details of a chosen place, and checks
 * that the pending search never answers. setUp starts the API for each test and tearDown stops it.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** As regras da busca de endereços (a fila e a origem) que a DestinoActivity usa, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRequestTest {

    /**
     * Every suggestion list and every details answer is appended here; their sizes show which
     * requests actually reached onSuccess.
     */
    private final List<List<Places>> sugestoes = new ArrayList<>();
    private final List<Places> detalhados = new ArrayList<>();
    private PlacesRequest request;

    private final PlacesRequest.PlacesCallback placesCallback = new PlacesRequest.PlacesCallback() {
        @Override
        public void onSuccess(List<Places> listPlaces, Map<String, Object> callbackParams) {
            sugestoes.add(listPlaces);
        }

        @Override
        public void onError(Exception e, Map<String, Object> callbackParams) {
            // Any error fails the test, so a failing request to the web API cannot pass silently.
            throw new AssertionError(e);
        }
    };

    private final PlacesRequest.PlacesDetailsCallback detailsCallback = new PlacesRequest.PlacesDetailsCallback() {
        @Override
        public void onSuccess(Places places, Map<String, Object> callbackParams) {
            detalhados.add(places);
        }

        @Override
        public void onError(Exception e, Map<String, Object> callbackParams) {
            throw new AssertionError(e);
        }
    };

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        // A new PlacesRequest per test starts with no pending search; the tag string is passed as
        // it stands.
        request = new PlacesRequest(tela, "DestinoActivity");
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void typingSearchesTheLatestTextNearTheLastKnownPosition() throws Exception {
        // Última posição do motorista: na Rua Augusta, 1500
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LATITUDE", "-23.5560").putString("LONGITUDE", "-46.6599").commit();

        // This text goes out at once. The next one arrives while it runs and is replaced by the
        // third before being sent, so two lists are expected, not three.
        request.getPlaces(null, "luz", placesCallback, null, true);
        // Digitando rápido: só o último texto que esperava é buscado
        request.getPlaces(null, "praça", placesCallback, null, true);
        request.getPlaces(null, "augusta", placesCallback, null, true);
        // TesteApp.esperar keeps the test waiting until the condition holds.
        esperar(() -> sugestoes.size() == 2);

        assertEquals("lugar-estacao-luz", sugestoes.get(0).get(0).getPlaceId());
        List<Places> augusta = sugestoes.get(1);
        // The first entry is the number nearer the stored position, in the order the answer lists
        // them.
        assertEquals(2, augusta.size());
        assertEquals("lugar-augusta-1500", augusta.get(0).getPlaceId());
        assertEquals("lugar-augusta-2000", augusta.get(1).getPlaceId());
    }

    @Test
    public void choosingASuggestionDropsTheSearchStillRunning() throws Exception {
        Places escolhido = new Places("lugar-augusta-2000", "Rua Augusta, 2000", "Jardins, São Paulo - SP", "Rua Augusta, 2000 - Jardins, São Paulo - SP", 1);

        request.getPlaces(null, "augusta", placesCallback, null, true);
        // Asking for details while the search is still pending drops that search; the emptiness of
        // sugestoes is checked only after the details arrive, giving it time to fail.
        request.getPlacesDetailsGoogleDevBase(escolhido, detailsCallback, null);
        esperar(() -> !detalhados.isEmpty());

        assertTrue(sugestoes.isEmpty());
        Geocode geocode = detalhados.get(0).getGeocode();
        // The details come back geocoded, with the street number split out and the chosen place's
        // full text as the description.
        assertEquals("2000", geocode.getStreetNumber());
        assertEquals("Rua Augusta, 2000 - Jardins, São Paulo - SP", geocode.getAddressDescription());
    }
}
