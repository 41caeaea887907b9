/*
 * Tests AgendamentoDetalheActivity for scheduled request 103, loaded the way the schedule list
 * loads it. The test calls Prestador/SolicitacoesAgendadas through WebApiTeste and passes the
 * first entry as the screen's extra. CONFIG_ASSUMIR_AGENDAMENTO is set to 1 before each test, so
 * the screen offers assume first and find-passenger only afterwards. Tests that need the request
 * already taken call AssumirSolicitacao before abrir, since the list response is read when abrir
 * runs. Each button click is followed by TelaTeste.confirmar, then a wait for the visible result,
 * and server state is read under the WebApiStandIn lock.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** O agendamento 103 (sem prestador), aberto como a lista de agendamentos o abre. */
@RunWith(RobolectricTestRunner.class)
public class AgendamentoDetalheActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // ConfigAssumirAgendamento do sistema: assumir primeiro, depois encontrar o passageiro
        prefs.edit().putInt("CONFIG_ASSUMIR_AGENDAMENTO", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private AgendamentoDetalheActivity abrir() throws Exception {
        // Only entry 0 of the list is used, and the screen is expected to show it as 103.
        SolicitacaoPrestador agendamento = SolicitacaoPrestador.decodeJsonList(WebApiTeste.chamar("GET",
                "Prestador/SolicitacoesAgendadas?prestadorID=1").getJSONArray("SolicitacaoPrestador").toString()).get(0);
        return TelaTeste.abrir(AgendamentoDetalheActivity.class, new Intent().putExtra(SolicitacaoPrestador.EXTRA_KEY, agendamento));
    }

    private static long prestadorDo103() {
        synchronized (WebApiStandIn.estado()) {
            // Read under the lock; 0 is the value expected after the driver gives the request
            // back.
            return TelaTeste.solicitacao(103).get("PrestadorID").getAsLong();
        }
    }

    private static void assumidoPeloPrestador1() throws Exception {
        // Assigns 103 to driver 1 through the API itself, before abrir, so the screen opens in the
        // assumed state.
        WebApiTeste.chamar("POST", "Prestador/AssumirSolicitacao?solicitacaoID=103&prestadorID=1");
    }

    private static int visivel(Activity tela, int id) {
        return tela.findViewById(id).getVisibility();
    }

    @Test
    public void mostraOAgendamentoSoComAssumir() throws Exception {
        AgendamentoDetalheActivity tela = abrir();

        assertEquals("103", ((TextView) tela.findViewById(R.id.agendamento_detalhe_text_numero_pedido)).getText().toString());
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", ((TextView) tela.findViewById(R.id.agendamento_detalhe_text_endereco)).getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) tela.findViewById(R.id.agendamento_detalhe_recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visivel(tela, R.id.agendamento_detalhe_btn_assumir));
        // Before assuming, find-passenger stays hidden, following the assume-first setting.
        assertEquals(View.GONE, visivel(tela, R.id.agendamento_detalhe_btn_encontrar_passageiro));
    }

    @Test
    public void assumirFicaComOAgendamento() throws Exception {
        AgendamentoDetalheActivity tela = abrir();

        tela.findViewById(R.id.agendamento_detalhe_btn_assumir).performClick();
        TelaTeste.confirmar();
        // The give-up button becoming visible is the sign that the assume call finished.
        TesteApp.esperar(() -> visivel(tela, R.id.agendamento_detalhe_btn_desistir) == View.VISIBLE);

        assertEquals(1, prestadorDo103());
        assertEquals(View.GONE, visivel(tela, R.id.agendamento_detalhe_btn_assumir));
        // The screen sets RESULT_OK after assuming, and desistirDevolveOAgendamento checks the
        // same after giving up.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void desistirDevolveOAgendamento() throws Exception {
        assumidoPeloPrestador1();
        AgendamentoDetalheActivity tela = abrir();

        tela.findViewById(R.id.agendamento_detalhe_btn_desistir).performClick();
        TelaTeste.confirmar();
        TesteApp.esperar(() -> visivel(tela, R.id.agendamento_detalhe_btn_assumir) == View.VISIBLE);

        // Giving up must clear the driver, leaving PrestadorID at 0.
        assertEquals(0, prestadorDo103());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void encontrarPassageiroIniciaOAgendamentoNoMapa() throws Exception {
        assumidoPeloPrestador1();
        AgendamentoDetalheActivity tela = abrir();

        tela.findViewById(R.id.agendamento_detalhe_btn_encontrar_passageiro).performClick();
        TelaTeste.confirmar();
        // Waiting for isFinishing makes sure the server call and the preference write are done
        // before they are read.
        TesteApp.esperar(tela::isFinishing);

        assertEquals(103, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        synchronized (WebApiStandIn.estado()) {
            assertEquals(2, TelaTeste.solicitacao(103).get("StatusSolicitacaoID").getAsInt());
        }
    }

    @Test
    public void comAProximaViagemJaNaFilaNaoIniciaOutra() throws Exception {
        assumidoPeloPrestador1();
        // With 101 active and 102 already queued as next, there is no free slot for 103.
        prefs.edit().putLong("ATIVO_SOLICITACAO_ID", 101).putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 102).commit();
        AgendamentoDetalheActivity tela = abrir();

        tela.findViewById(R.id.agendamento_detalhe_btn_encontrar_passageiro).performClick();
        TelaTeste.confirmar();

        assertEquals(tela.getString(R.string.msg_agendamento_detalhe_encontrar_passageiro_proxima_viagem), ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast, and the screen stays open.
        assertFalse(tela.isFinishing());
    }
}
