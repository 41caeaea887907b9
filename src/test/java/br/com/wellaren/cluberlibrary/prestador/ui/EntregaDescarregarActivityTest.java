/*
 * Tests EntregaDescarregarActivity on delivery 107 once the trip has started and the pickup is
 * registered through the web API, leaving destinations 1071 and 1072 to unload. setUp takes the
 * first SolicitacaoCountMercadoria from the unload list, opens the screen with it and waits for
 * the list adapter. The tests cover the header and row count, a tap opening the detail, long press
 * entering selection mode, and unloading both destinations one at a time until the screen finishes
 * with RESULT_OK.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DescarregarEntregaAdapter;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import webapi.WebApiStandIn;

/** A entrega 107 coletada, com os destinos 1071 e 1072 a descarregar, aberta pela lista de descarregar. */
@RunWith(RobolectricTestRunner.class)
public class EntregaDescarregarActivityTest {

    /**
     * Opened fresh in setUp for every test and shared with the linha and selecao helpers.
     */
    private EntregaDescarregarActivity tela;
    private RecyclerView lista;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        // The trip start and the pickup both run before ListaDescarregar is read. Entry 0 of that
        // list is then delivery 107 with two destinations, as the assertions below expect.
        WebApiTeste.chamar("POST", "Prestador/IniciarViagem?solicitacaoID=107");
        WebApiTeste.chamar("POST", "Solicitacao/Coletar?solicitacaoID=107");
        SolicitacaoCountMercadoria entrega = new Gson().fromJson(WebApiTeste.chamar("GET",
                "Solicitacao/ListaDescarregar?prestadorID=1").getJSONArray("SolicitacaoCountMercadoria").get(0).toString(), SolicitacaoCountMercadoria.class);
        // The entry is read with Gson straight from the JSON array element and passed to the
        // screen under SolicitacaoCountMercadoria.EXTRA_KEY.
        tela = TelaTeste.abrir(EntregaDescarregarActivity.class, new Intent().putExtra(SolicitacaoCountMercadoria.EXTRA_KEY, entrega));
        lista = tela.findViewById(R.id.entrega_descarregar_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Idles the main looper for 100 ms so RecyclerView lays out its rows.
     * findViewHolderForAdapterPosition returns null for a row not laid out yet, and the .itemView
     * access would then throw.
     */
    private View linha(int posicao) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    /** O modo de seleção aberto pela tela (a barra de ações contextual). */
    private ActionMode selecao() {
        // Reads the private field mActionMode by reflection. It holds an action mode only after a
        // long press, which is why every test that calls this first long-presses a row.
        return ReflectionHelpers.getField(tela, "mActionMode");
    }

    @Test
    public void listaOsDestinosADescarregar() {
        assertEquals("107", ((TextView) tela.findViewById(R.id.entrega_descarregar_numero_pedido)).getText().toString());
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void tocarUmDestinoAbreODetalhe() {
        linha(0).performClick();

        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(EntregaDetalheActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1071, ((DestinoMercadoria) intent.getSerializableExtra(DestinoMercadoria.EXTRA_KEY)).getObjDestino().getDestinoID());
    }

    @Test
    public void pressionarSelecionaESelecionarTodosMarcaOsDois() {
        linha(0).performLongClick();
        // With one row selected, the title must equal the plural resource formatted for a count of
        // 1.
        assertEquals(tela.getResources().getQuantityString(R.plurals.solicitacoes_selecionadas, 1, 1), selecao().getTitle());

        // Select all marks both rows, so the count is 2. The tap on row 1 that follows then clears
        // that row, leaving 1, instead of opening the detail.
        selecao().getMenu().performIdentifierAction(R.id.action_selecionar_todos, 0);
        assertEquals(2, ((DescarregarEntregaAdapter) lista.getAdapter()).getSelectedCount());
        // com a seleção aberta, um toque marca/desmarca em vez de abrir o detalhe
        linha(1).performClick();
        assertEquals(1, ((DescarregarEntregaAdapter) lista.getAdapter()).getSelectedCount());
    }

    @Test
    public void descarregarUmTiraALinhaEDescarregarTodosFecha() throws Exception {
        // First round: row 0 is 1071, and after confirming, the test waits for the count to drop
        // from 2 to 1. In the second round row 0 is 1072, and unloading the last destination
        // finishes the screen.
        linha(0).performLongClick();
        selecao().getMenu().performIdentifierAction(R.id.action_descarregar, 0);
        TelaTeste.confirmar();
        TesteApp.esperar(() -> lista.getAdapter().getItemCount() == 1);
        // TelaTeste.destino reads the Descarregado field of destination 1071 in delivery 107, and
        // this test expects 1 there.
        assertEquals(1, TelaTeste.destino(107, 1071, "Descarregado"));

        linha(0).performLongClick();
        selecao().getMenu().performIdentifierAction(R.id.action_descarregar, 0);
        TelaTeste.confirmar();
        TesteApp.esperar(tela::isFinishing);
        assertEquals(1, TelaTeste.destino(107, 1072, "Descarregado"));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }
}
