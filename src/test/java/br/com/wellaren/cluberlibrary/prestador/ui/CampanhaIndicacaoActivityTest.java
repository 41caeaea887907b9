/*
 * Tests the referral campaign list for provider 1 in four ways: the section layout, generating a
 * missing code, sharing an existing code with a link built from ADM_URL, and opening the history
 * from the menu. setUp starts the API through WebApiTeste, stores ADM_URL, opens the screen with
 * TelaTeste.abrir and waits for the adapter, so every test starts with the list loaded. linha lets
 * pending layout run before it fetches a row, because a row's view holder exists only after
 * layout.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * Campanhas de indicação vigentes do prestador 1, aberta pelo botão do menu lateral: a 1 (indicar
 * clientes) já tem o código CARLOS1, a 2 (indicar prestadores) ainda não.
 */
@RunWith(RobolectricTestRunner.class)
public class CampanhaIndicacaoActivityTest {

    private CampanhaIndicacaoActivity tela;
    private RecyclerView lista;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        // The share link is built from this base, so the expected URL in the share test starts
        // with it.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ADM_URL", "https://adm.exemplo.com/").commit();
        tela = TelaTeste.abrir(CampanhaIndicacaoActivity.class, new Intent());
        lista = tela.findViewById(R.id.campanha_indicacao_recyclerView);
        // The adapter is only set once the campaigns have loaded; reading the list earlier would
        // find nothing.
        TesteApp.esperar(() -> lista.getAdapter() != null);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** A linha na posição da lista (seções: clientes em 0, prestadores em 2). */
    private View linha(int posicao) {
        // Advancing the main looper lets RecyclerView lay out, so findViewHolderForAdapterPosition
        // returns a holder for the row instead of null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    @Test
    public void listaAsCampanhasVigentesPorSecao() {
        // Two section headers and one campaign row under each give 4 items: header 0, row 1,
        // header 2, row 3.
        assertEquals(4, lista.getAdapter().getItemCount());
        assertEquals("CARLOS1", ((TextView) linha(1).findViewById(R.id.item_campanha_indicacao_text_codigo)).getText().toString());
        // Row 3 has no code yet, so its generate button must be showing.
        assertEquals(View.VISIBLE, linha(3).findViewById(R.id.item_campanha_indicacao_btn_gerar).getVisibility());
    }

    @Test
    public void gerarMostraONovoCodigoNaLinha() throws Exception {
        linha(3).findViewById(R.id.item_campanha_indicacao_btn_gerar).performClick();
        // Generation is asynchronous; the button hiding shows that the row was rebound with the
        // new code.
        TesteApp.esperar(() -> linha(3).findViewById(R.id.item_campanha_indicacao_btn_gerar).getVisibility() == View.GONE);

        assertEquals("CARLOS21", ((TextView) linha(3).findViewById(R.id.item_campanha_indicacao_text_codigo)).getText().toString());
        synchronized (WebApiStandIn.estado()) {
            // A second IndicacaoDE entry proves the code was stored by the API, not just shown in
            // the row.
            assertEquals(2, WebApiStandIn.estado().getAsJsonArray("IndicacaoDE").size());
        }
    }

    @Test
    public void compartilharMandaOCodigoComOLink() {
        linha(1).findViewById(R.id.item_campanha_indicacao_btn_share).performClick();

        // The share click starts a chooser that wraps the text intent, so the text is read from
        // its EXTRA_INTENT.
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        String texto = ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected link is ADM_URL followed by Compartilhar, campaign id 1 and the code.
        assertEquals(tela.getString(R.string.msg_campanha_indicacao_share_text, "CARLOS1", "https://adm.exemplo.com/Compartilhar/1/CARLOS1"), texto);
    }

    @Test
    public void menuAbreOHistorico() {
        shadowOf(tela).clickMenuItem(R.id.menu_campanha_indicacao_historico);

        assertEquals(IndicacaoHistoricoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
