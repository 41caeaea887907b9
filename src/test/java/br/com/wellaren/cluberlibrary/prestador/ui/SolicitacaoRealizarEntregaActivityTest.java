/*
 * Checks SolicitacaoRealizarEntregaActivity, the screen that completes a delivery at a
 * destination, against WebApiStandIn. entregaNoDestino moves delivery 107 through the server calls
 * that start the trip, collect the goods and start destination 1071. It then decodes the delivery
 * in the form the map passes it to the screen. The test confirms the delivery and checks the
 * toast, the server's new destination 1072, and the active ids stored in preferences. setUp starts
 * the web API and tearDown stops it, so each test starts from the same state.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SolicitacaoRealizarEntregaActivityTest {


    @Before
    public void setUp() {
        // Starts the web API that both the helper calls and the screen talk to.
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        // Stops WebApiStandIn after every test, pairing with the start in setUp.
        WebApiStandIn.stop();
    }

    /** Entrega 107 (destinos 1071 e 1072): iniciada, coletada e com o destino 1071 em entrega. */
    static SolicitacaoAndamentoEntrega entregaNoDestino() throws Exception {
        // The calls run in the order the app makes them: start the trip, collect, then start
        // delivery at destination 1071.
        WebApiTeste.chamar("POST", "Prestador/IniciarViagem?solicitacaoID=107");
        WebApiTeste.chamar("POST", "Solicitacao/Coletar?solicitacaoID=107");
        WebApiTeste.chamar("POST", "Prestador/IniciarEntrega?destinoID=1071");
        // The list response carries the delivery as a JSON string under
        // SolicitacaoAndamentoEntrega; decoding it with the app's decodeJson gives the screen the
        // same object it gets in the app.
        return SolicitacaoAndamentoEntrega.decodeJson(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=107").getString("SolicitacaoAndamentoEntrega"));
    }

    @Test
    public void registraAEntregaEIniciaOProximoDestino() throws Exception {
        // o mapa do app, sem abrir a navegação externa
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("APP_MAPA_APP", true).commit();
        // como o mapa abre a tela ao chegar no destino
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolicitacaoRealizarEntregaActivity.class)
                .putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, entregaNoDestino());
        // setup() brings the activity to resumed, so it has already read the extra and filled its
        // views.
        final SolicitacaoRealizarEntregaActivity tela = Robolectric.buildActivity(SolicitacaoRealizarEntregaActivity.class, intent).setup().get();

        // These are the address of destination 1071 and the message asking the driver to collect
        // payment from Paula.
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", ((TextView) tela.findViewById(R.id.solicitacao_realizar_text_endereco)).getText().toString());
        assertEquals(tela.getString(R.string.solicitacao_realizar_label_msg_cobrar, "Paula"),
                ((TextView) tela.findViewById(R.id.solicitacao_realizar_text_msg)).getText().toString());

        // Completing the delivery asks for confirmation, and the positive button of the latest
        // dialog confirms it.
        tela.findViewById(R.id.solicitacao_realizar_btn_realizado).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the server call returns, so the wait comes before any
        // server-side or preference check.
        TesteApp.esperar(tela::isFinishing);

        assertEquals(tela.getString(R.string.msg_solicitacao_realizar_entrega_ok), ShadowToast.getTextOfLatestToast());
        // 1071 entregue; o próximo destino (1072) foi iniciado e é o ativo
        SolicitacaoAndamentoEntrega agora = SolicitacaoAndamentoEntrega.decodeJson(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=107").getString("SolicitacaoAndamentoEntrega"));
        // The server moved the delivery to destination 1072 after 1071 was reported as done.
        assertEquals(1072, agora.getDestinoID());
        SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(tela);
        // The screen stores the new active destination, and the default 0 makes a missing key
        // fail.
        assertEquals(1072, prefs.getLong("ATIVO_DESTINO_ID", 0));
        // The active ride stays 107 while its destinations advance.
        assertEquals(107, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
    }
}
