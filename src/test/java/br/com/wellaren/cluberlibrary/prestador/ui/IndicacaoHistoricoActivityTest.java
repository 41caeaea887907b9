/*
 * Tests the referral history list: its default filter, loading the next page on scroll, and
 * reloading when the start date changes. abrir opens the screen through TelaTeste, stores its
 * RecyclerView in the lista field and waits for the first adapter. Tests must therefore call abrir
 * before they read lista.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import webapi.WebApiStandIn;

/** O histórico de indicações do prestador 1 (há 20, 5 e 2 dias), aberto pelo menu das campanhas. */
@RunWith(RobolectricTestRunner.class)
public class IndicacaoHistoricoActivityTest {

    private RecyclerView lista;

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private IndicacaoHistoricoActivity abrir() throws InterruptedException {
        IndicacaoHistoricoActivity tela = TelaTeste.abrir(IndicacaoHistoricoActivity.class, new Intent());
        lista = tela.findViewById(R.id.indicacao_historico_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return tela;
    }

    @Test
    public void mostraAUltimaSemana() throws Exception {
        abrir();

        // Only entries inside the default week are listed, so two of the three seeded entries
        // appear.
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void chegarAoFimDaListaTrazAProximaPagina() throws Exception {
        // The entries are added to the shared server state under its lock, and before the screen
        // opens, so the first request already sees them.
        synchronized (WebApiStandIn.estado()) {
            for (int i = 0; i < 55; i++) {
                JsonObject h = new JsonObject();
                h.addProperty("IndicacaoHistoricoID", 100 + i);
                h.addProperty("UsuarioID", 1);
                // Each entry is dated one day back, so all 55 fall in the default week. Together
                // with the 2 existing entries in range, 57 match.
                h.addProperty("DataHoraCriacao", LocalDate.now().minusDays(1) + "T10:00:00-03:00");
                h.addProperty("Descricao", "Indicação " + i);
                WebApiStandIn.estado().getAsJsonArray("IndicacaoHistorico").add(h);
            }
        }
        abrir();
        // The first page holds 50 items, so of the 57 matching entries, 7 are left for the next
        // page.
        assertEquals(50, lista.getAdapter().getItemCount());

        lista.scrollToPosition(49);
        // Scrolling to the last row and advancing the main looper lets the list's scroll handling
        // ask for the next page. The wait then expects 50 + 7 = 57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TesteApp.esperar(() -> lista.getAdapter().getItemCount() == 57);
    }

    @Test
    public void mudarADataInicialRecarrega() throws Exception {
        IndicacaoHistoricoActivity tela = abrir();
        LocalDate inicio = LocalDate.now().minusDays(30);

        // Moving the start date 30 days back takes in the entry from 20 days ago, giving 3 items.
        TelaTeste.escolherData(tela, R.id.indicacao_historico_edit_filtro_data_inicio, inicio.getYear(), inicio.getMonthValue() - 1, inicio.getDayOfMonth());
        TesteApp.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 3);
    }
}
