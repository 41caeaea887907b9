/*
 * Tests EntregaSolicitacaoAndamentoDetalheActivity on the pickup of delivery 107 after
 * IniciarViagem only, with no Coletar. setUp reads the SolicitacaoAndamentoEntrega for 107 from
 * Prestador/Solicitacoes and opens the screen with it. The tests check the header and the two
 * destinations, then a tap opening EntregaAndamentoDetalheActivity with both the destination and
 * the solicitation. They also check that stopping clears the solicitation's PrestadorID and
 * returns EXTRA_PAROU, and that the forecast is stored on the solicitation.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import webapi.WebApiStandIn;

/** A coleta em andamento da entrega 107, aberta pelo botão de informações do mapa. */
@RunWith(RobolectricTestRunner.class)
public class EntregaSolicitacaoAndamentoDetalheActivityTest {

    private EntregaSolicitacaoAndamentoDetalheActivity tela;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        WebApiTeste.chamar("POST", "Prestador/IniciarViagem?solicitacaoID=107");
        // The response holds the object as a JSON string under SolicitacaoAndamentoEntrega, which
        // is why getString feeds decodeJson.
        SolicitacaoAndamentoEntrega coleta = SolicitacaoAndamentoEntrega.decodeJson(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=107").getString("SolicitacaoAndamentoEntrega"));
        tela = TelaTeste.abrir(EntregaSolicitacaoAndamentoDetalheActivity.class, new Intent().putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, coleta));
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void mostraAColetaEmAndamento() {
        assertEquals("107", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_numero_pedido)).getText().toString());
        assertEquals("Retirar no balcão", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_origem_obs)).getText().toString());
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.entrega_solicitacao_detalhe_recyclerView_destino)).getAdapter().getItemCount());
    }

    @Test
    public void tocarUmDestinoAbreODestinoEmAndamento() {
        RecyclerView destinos = tela.findViewById(R.id.entrega_solicitacao_detalhe_recyclerView_destino);
        // Idling lets the rows be laid out. Without it, findViewHolderForAdapterPosition(0) could
        // return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        destinos.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(EntregaAndamentoDetalheActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1071, ((DestinoMercadoria) intent.getSerializableExtra(DestinoMercadoria.EXTRA_KEY)).getObjDestino().getDestinoID());
        // The next screen receives both the destination and the solicitation it belongs to, 107.
        assertEquals(107, ((SolicitacaoAndamentoEntrega) intent.getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY)).getSolicitacaoID());
    }

    @Test
    public void pararAbandonaAColetaEAvisaOMapa() throws Exception {
        tela.findViewById(R.id.solicitacao_detalhe_btn_parar).performClick();
        TelaTeste.confirmar();
        TesteApp.esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(shadowOf(tela).getResultIntent().getBooleanExtra("EXTRA_PAROU", false));
        // Reads the shared state while holding the monitor of the object WebApiStandIn.estado()
        // returns. That is the same monitor every state read in these tests takes.
        synchronized (WebApiStandIn.estado()) {
            // PrestadorID 0 after stopping means the pickup has no prestador assigned any more.
            assertEquals(0, TelaTeste.solicitacao(107).get("PrestadorID").getAsLong());
        }
    }

    @Test
    public void previsaoVaiParaAColeta() throws Exception {
        TelaTeste.informarPrevisao(tela, R.id.solicitacao_detalhe_btn_previsao, "10");

        synchronized (WebApiStandIn.estado()) {
            // The forecast entered as "10" lands on solicitation 107 itself, as PrevisaoMinutos
            // 10.
            assertEquals(10, TelaTeste.solicitacao(107).get("PrevisaoMinutos").getAsInt());
        }
    }
}
