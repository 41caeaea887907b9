/*
 * Runs DestinoActivity under Robolectric against the web API. setUp opens it with coordinate and
 * client extras; one test instead passes a SolicitacaoPrestador whose destination is changed. The
 * origin field is filled after opening from the given coordinates, so tests poll with esperar
 * until it shows PAULISTA. buscarEEscolher types a search, lets the delay elapse, taps the
 * matching Places row in the RecyclerView's GenericAdapter and waits for the progress dialog to
 * close. Tapping pronto, or the option for no destination, finishes the activity with a result
 * intent holding the origin Geocode and the EXTRA_DESTINOS list, which the tests read back.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.location.Places;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A escolha de origem e destinos, aberta como a MacanetaActivity abre, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DestinoActivityTest {

    /**
     * The exact origin text expected for the coordinates passed in setUp; it is compared with
     * equals, not contains.
     */
    private static final String PAULISTA = "Avenida Paulista, 1578 - Bela Vista - São Paulo - SP";

    private SharedPreferences prefs;
    private DestinoActivity tela;

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // Committed before the activity is built, so it is in place when the screen starts.
        prefs.edit().putLong("USUARIO_ID", 1).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinoActivity.class)
                .putExtra("EXTRA_LATITUDE", -23.5614).putExtra("EXTRA_LONGITUDE", -46.6559).putExtra("EXTRA_CLIENTEID", 0);
        // The edit test reassigns tela with an activity opened from a request instead.
        tela = Robolectric.buildActivity(DestinoActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Digita no campo, espera a busca (com a pausa de TS_PLACES) e toca o resultado que contém o texto. */
    private void buscarEEscolher(int campo, String busca, String escolha) throws InterruptedException {
        EditText edit = tela.findViewById(campo);
        edit.requestFocus();
        edit.setText(busca);
        // Advances the main looper's clock by one second, so the delayed search fires without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final RecyclerView lista = tela.findViewById(R.id.endereco_recyclerView);
        // The adapter is only set once results arrive, so the test polls for it.
        esperar(() -> lista.getAdapter() != null);
        GenericAdapter<?, ?> adapter = (GenericAdapter<?, ?>) lista.getAdapter();
        int i = 0;
        while (!((Places) adapter.getList().get(i)).getCompleteText().contains(escolha)) i++;
        // Calls the adapter's row click with position i, as a tap on that result would.
        adapter.onClick(lista, i);
        // Choosing a result shows a progress dialog; the next step waits for it to close.
        esperar(() -> !tela.isShowingProgressDialog());
    }

    @Test
    public void origemVemDoGps() throws Exception {
        esperar(() -> texto(R.id.destino_text_origem).equals(PAULISTA));
    }

    @Test
    public void escolheDestinosPelaBuscaEDevolveOsEnderecos() throws Exception {
        esperar(() -> texto(R.id.destino_text_origem).equals(PAULISTA));
        buscarEEscolher(R.id.destino_text_destino1, "Ibirapuera", "Ibirapuera");
        // Adding a destination brings up the second destination field.
        tela.findViewById(R.id.destino_btn_adicionar).performClick();
        // The search text and the chosen result differ: "Praça da" is typed, and the row
        // containing "Sé" is picked.
        buscarEEscolher(R.id.destino_text_destino2, "Praça da", "Sé");
        assertEquals(View.VISIBLE, tela.findViewById(R.id.destino_btn_pronto).getVisibility());

        tela.findViewById(R.id.destino_btn_pronto).performClick();
        // pronto finishes the activity; the result is only read once isFinishing turns true.
        esperar(tela::isFinishing);

        ShadowActivity shadow = shadowOf(tela);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent resultado = shadow.getResultIntent();
        assertEquals(PAULISTA, ((Geocode) resultado.getSerializableExtra(Geocode.EXTRA_KEY)).getAddressDescription());
        List<?> destinos = (List<?>) resultado.getSerializableExtra("EXTRA_DESTINOS");
        assertEquals(2, destinos.size());
        // Destinations come back in field order, and latitudes are compared within 1e-6.
        assertEquals(-23.587416, ((Geocode) destinos.get(0)).getLatitude(), 1e-6);
        assertEquals(-23.545690, ((Geocode) destinos.get(1)).getLatitude(), 1e-6);
        // O lugar do provedor passou a ser conhecido do servidor; o já conhecido contou mais um uso
        synchronized (WebApiStandIn.estado()) {
            // Entry 3 is the provider's place added by this choice; a positive id shows the server
            // stored it. Entry 1's Uso reaching 2 shows one more use was counted.
            JsonObject ibirapuera = WebApiStandIn.estado().getAsJsonArray("PlacesDevBase").get(3).getAsJsonObject();
            assertTrue(ibirapuera.get("PlacesDevBaseID").getAsLong() > 0);
            assertEquals(2, WebApiStandIn.estado().getAsJsonArray("PlacesDevBase").get(1).getAsJsonObject().get("Uso").getAsInt());
        }
    }

    @Test
    public void alteraODestinoDeUmaCorridaEDevolveONovo() throws Exception {
        // A minimal request with one destination at sequence 1. Without coordinate extras, the
        // test does not wait for the origin.
        SolicitacaoPrestador corrida = SolicitacaoPrestador.decodeJson("{\"objSolicitacao\":{\"SolicitacaoID\":101},"
                + "\"lstDestino\":[{\"DestinoID\":11,\"Sequencia\":1,\"Lat\":\"-23.56\",\"Lon\":\"-46.65\"}]}");
        tela = Robolectric.buildActivity(DestinoActivity.class, new Intent(RuntimeEnvironment.getApplication(), DestinoActivity.class)
                .putExtra(SolicitacaoPrestador.EXTRA_KEY, corrida)).setup().get();
        buscarEEscolher(R.id.destino_text_destino1, "Ibirapuera", "Ibirapuera");

        tela.findViewById(R.id.destino_btn_pronto).performClick();
        esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        List<?> destinos = (List<?>) shadowOf(tela).getResultIntent().getSerializableExtra("EXTRA_DESTINOS");
        // The returned first destination is the newly chosen place, not the request's original
        // -23.56.
        assertEquals(-23.587416, ((Geocode) destinos.get(0)).getLatitude(), 1e-6);
    }

    @Test
    public void escolheODestinoNoMapa() throws Exception {
        esperar(() -> texto(R.id.destino_text_origem).equals(PAULISTA));
        // Focusing the first destination makes the map's choice go into that field, as asserted
        // after the map closes.
        tela.findViewById(R.id.destino_text_destino1).requestFocus();
        tela.findViewById(R.id.destino_view_abrir_mapa).performClick();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.destino_layout_mapa).getVisibility());

        // O usuário arrasta o mapa até o Ibirapuera
        ((SupportMapFragment) tela.getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5874, -46.6576), 15)));
        // Moving the camera triggers an address lookup for the new center; the test polls until
        // the text mentions the park.
        esperar(() -> texto(R.id.destino_text_mapa_endereco).contains("Parque Ibirapuera"));
        // Confirming the map point returns to the search layout with the field filled.
        tela.findViewById(R.id.destino_btn_mapa).performClick();

        assertEquals(View.VISIBLE, tela.findViewById(R.id.destino_layout_pesquisa).getVisibility());
        assertTrue(texto(R.id.destino_text_destino1).contains("Parque Ibirapuera"));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.destino_btn_pronto).getVisibility());
    }

    @Test
    public void semDestinoDevolveSoAOrigem() throws Exception {
        // Both flags are committed before the tap, so that no-destination option is allowed.
        prefs.edit().putBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS", true).putBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS_REGIAO", true).commit();
        esperar(() -> texto(R.id.destino_text_origem).equals(PAULISTA));
        // Focus moves from the origin to the first destination before the no-destination option is
        // tapped.
        tela.findViewById(R.id.destino_text_origem).requestFocus();
        tela.findViewById(R.id.destino_text_destino1).requestFocus();
        tela.findViewById(R.id.destino_view_sem_destino).performClick();
        esperar(tela::isFinishing);

        Intent resultado = shadowOf(tela).getResultIntent();
        assertEquals(PAULISTA, ((Geocode) resultado.getSerializableExtra(Geocode.EXTRA_KEY)).getAddressDescription());
        // With no destination chosen, the list is empty while the origin is still returned.
        assertTrue(((List<?>) resultado.getSerializableExtra("EXTRA_DESTINOS")).isEmpty());
    }
}
