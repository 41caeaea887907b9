/*
 * Tests EntregaSolicitacaoDetalheActivity in follow-up mode for pickup 107, accepted but not
 * started, opened by id alone. setUp switches on the chat and in-app map flags, opens the screen,
 * waits for the destination adapter and idles the looper so rows exist. The tests check the origin
 * and destination data and that a tap on a destination opens it read-only. They also check that
 * chat opens ChatActivity for the pickup, that "fazer" starts the trip and stores
 * ATIVO_SOLICITACAO_ID, and that the forecast is stored on the solicitation.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestadorEntrega;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A coleta da entrega 107 (aceita, a fazer), aberta pela lista de coletas a acompanhar. */
@RunWith(RobolectricTestRunner.class)
public class EntregaSolicitacaoDetalheActivityTest {

    /**
     * Kept so the "fazer" test can read the active solicitation id the screen stores.
     */
    private SharedPreferences prefs;
    private EntregaSolicitacaoDetalheActivity tela;
    /**
     * Looked up once in setUp; all the tests reuse it.
     */
    private RecyclerView destinos;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("EXIBE_CHAT_ENTREGA", true).putBoolean("APP_MAPA_APP", true).commit();
        // 107L makes the extra a long. getLongExtra returns its default when the stored value is
        // an Integer, so an int here would not be read as 107.
        tela = TelaTeste.abrir(EntregaSolicitacaoDetalheActivity.class, new Intent()
                .putExtra("EXTRA_SOLICITACAO_ID", 107L).putExtra(EntregaSolicitacaoDetalheActivity.ARG_ACOMPANHAR, true));
        destinos = tela.findViewById(R.id.entrega_solicitacao_detalhe_recyclerView_destino);
        TesteApp.esperar(() -> destinos.getAdapter() != null);
        // After the adapter is attached, idling 100 ms lays out the rows that tests reach through
        // findViewHolderForAdapterPosition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void mostraAColetaEOsDestinos() {
        assertEquals("107", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_numero_pedido)).getText().toString());
        assertEquals("Rua 25 de Março, 800 - Centro, São Paulo - SP", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_origem_endereco)).getText().toString());
        assertEquals("Marcos (Loja Central)", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_origem_contato)).getText().toString());
        assertEquals(2, destinos.getAdapter().getItemCount());
    }

    @Test
    public void tocarUmDestinoAbreODetalheSoParaVer() {
        // Row 1 is the second destination, 1072.
        destinos.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(EntregaDetalheActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1072, ((DestinoMercadoria) intent.getSerializableExtra(DestinoMercadoria.EXTRA_KEY)).getObjDestino().getDestinoID());
        // false is the default, so the assertion passes whether the extra is missing or explicitly
        // false. Either way the detail is opened without follow-up mode.
        assertFalse(intent.getBooleanExtra(EntregaDetalheActivity.ARG_ACOMPANHAR, false));
    }

    @Test
    public void chatAbreOChatDaColeta() {
        // Visible here because setUp turned EXIBE_CHAT_ENTREGA on.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.solicitacao_detalhe_btn_chat).getVisibility());
        tela.findViewById(R.id.solicitacao_detalhe_btn_chat).performClick();

        Intent chat = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(107, chat.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
        // The chat receives the id as a long and also the full SolicitacaoPrestadorEntrega, whose
        // inner solicitation must be 107.
        assertEquals(107, ((SolicitacaoPrestadorEntrega) chat.getSerializableExtra(SolicitacaoPrestadorEntrega.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
    }

    @Test
    public void fazerIniciaAViagemAteAColeta() throws Exception {
        tela.findViewById(R.id.solicitacao_detalhe_btn_fazer).performClick();
        TelaTeste.confirmar();
        TesteApp.esperar(tela::isFinishing);

        // 0 is the default, so the test fails if the screen never stored the id.
        assertEquals(107, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        synchronized (WebApiStandIn.estado()) {
            // Status 3 on solicitation 107 marks the trip to the pickup as started.
            assertEquals(3, TelaTeste.solicitacao(107).get("StatusSolicitacaoID").getAsInt());
        }
    }

    @Test
    public void previsaoVaiParaAColeta() throws Exception {
        TelaTeste.informarPrevisao(tela, R.id.solicitacao_detalhe_btn_previsao, "20");

        synchronized (WebApiStandIn.estado()) {
            assertEquals(20, TelaTeste.solicitacao(107).get("PrevisaoMinutos").getAsInt());
        }
    }
}
