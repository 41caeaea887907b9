/*
 * Checks the maintenance screen against the web API: manutencao writes a message into the server
 * state, and consultarStatus runs ManutencaoStatusService and waits until
 * AppConfig.Defaults.objManutencao is filled. The test then opens NavigationActivity on the
 * maintenance item, reads the message from the fragment's error view, taps retry and expects the
 * same service to be started and the new message to show. tearDown destroys the activity, clears
 * the static objManutencao and stops the API, since that static would otherwise carry into the
 * next test.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import webapi.WebApiStandIn;

/** A tela de manutenção: a mensagem do web API e o botão que consulta o status de novo. */
@RunWith(RobolectricTestRunner.class)
public class ManutencaoFragmentTest {

    private ActivityController<NavigationActivity> tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        if (tela != null)
            tela.pause().stop().destroy();
        AppConfig.Defaults.objManutencao = null;
        WebApiStandIn.stop();
    }

    private static void manutencao(String mensagem) {
        // The state object is shared with the server thread, so the write holds its lock.
        synchronized (WebApiStandIn.estado()) {
            JsonObject m = new JsonObject();
            m.addProperty("Mensagem", mensagem);
            WebApiStandIn.estado().add("Manutencao", m);
        }
    }

    /** A ManutencaoStatusService consulta o status, como o Android a roda quando o app a inicia. */
    private static void consultarStatus() throws InterruptedException {
        // Cleared first so esperar waits for this query's answer, not a value left by an earlier
        // one.
        AppConfig.Defaults.objManutencao = null;
        // startCommand runs the intent service's work on a fresh instance, as if the app had
        // started it.
        Robolectric.buildIntentService(ManutencaoStatusService.class, new Intent()).create().startCommand(0, 1);
        TesteApp.esperar(() -> AppConfig.Defaults.objManutencao != null);
    }

    private ViewGroup erro() {
        ManutencaoFragment f = (ManutencaoFragment) tela.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The error view's children are read by index: 2 holds the message and 3 the retry button,
        // so a layout change there breaks these lookups.
        return f.getView().findViewById(R.id.error_view);
    }

    @Test
    public void mostraAMensagemEConsultaDeNovo() throws Exception {
        TesteApp.entrar();
        manutencao("Voltamos às 6h");
        consultarStatus();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(NavigationActivity.EXTRA_NAV_ITEM_ID, R.id.nav_manutencao);
        tela = Robolectric.buildActivity(NavigationActivity.class, intent).setup().visible();
        TesteApp.esperar(() -> tela.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ManutencaoFragment);
        assertEquals("Voltamos às 6h", ((TextView) erro().getChildAt(2)).getText().toString());

        // Empties the queue of started services so the next getNextStartedService returns the one
        // the retry tap started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // descarta os serviços que a tela principal iniciou
        }
        erro().getChildAt(3).performClick(); // "consultar status"
        assertEquals(ManutencaoStatusService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        manutencao("Voltamos às 8h");
        consultarStatus();
        // The text changes only after the new status arrives, so this waits instead of asserting
        // at once.
        TesteApp.esperar(() -> ((TextView) erro().getChildAt(2)).getText().toString().equals("Voltamos às 8h"));
    }
}
