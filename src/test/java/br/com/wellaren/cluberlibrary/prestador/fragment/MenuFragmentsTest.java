/*
 * Robolectric tests for the side-menu screens of NavigationActivity. Each test starts the activity
 * on one menu item through EXTRA_NAV_ITEM_ID and waits until that screen's RecyclerView has rows
 * served by WebApiStandIn. It then checks the ids and their order, taps the first row, and checks
 * which activity starts and with which extras. setUp binds the GPS service, starts WebApiStandIn,
 * points the app at it and saves user 1 as approved, and tearDown stops WebApiStandIn. Some tests
 * first change the shared JSON state, while holding its lock, so the screen reads different data.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.AppApplication;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.ui.AgendamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.DevolucaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaDescarregarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaSolicitacaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.VendaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * As telas do menu lateral: NavigationActivity abre o item (EXTRA_NAV_ITEM_ID, por
 * displaySelectedScreen, como o menu), a lista mostra o que o stand-in da web API tem para o
 * prestador 1 e o toque na primeira linha abre o detalhe com os extras que ele lê.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentsTest {

    /**
     * Set by abrir and read by tocarPrimeira, so every test must call abrir before it taps a row.
     */
    private NavigationActivity activity;

    @Before
    public void setUp() {
        // Robolectric does not start real services, so the binder is taken from a GpsServiceBind
        // built here.
        Application app = RuntimeEnvironment.getApplication();
        GpsServiceBind gps = Robolectric.buildService(GpsServiceBind.class).create().get();
        // The binder is registered so that any bindService call for GpsServiceBind connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class), gps.onBind(new Intent()));
        WebApiStandIn.start();
        // From here on the app's web requests go to WebApiStandIn.
        AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());
        // Stores user 1, whose data WebApiStandIn returns, as approved. commit writes
        // synchronously, so the values are there before the activity reads them.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit()
                .putLong("USUARIO_ID", 1).putBoolean("APROVADO", true).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void agendamentosAbremODetalhe() throws Exception {
        RecyclerView lista = abrir(R.id.nav_agendamento, AgendamentoFragment.class);
        // Only request 103 belongs on this list; any other id or an extra row fails the test.
        assertEquals(Arrays.asList(103L), ids(lista));
        Intent intent = tocarPrimeira(lista, AgendamentoDetalheActivity.class);
        // The detail activity gets the whole SolicitacaoPrestador as a serializable extra, not
        // just its id.
        assertEquals(103L, ((SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
    }

    @Test
    public void historicoAbreODetalheDaCorrida() throws Exception {
        RecyclerView lista = abrir(R.id.nav_historico, HistoricoFragment.class);
        // Finalizadas e cancelada (106, sem destino), da mais nova para a mais antiga.
        assertEquals(Arrays.asList(106L, 105L, 104L), ids(lista));
        Intent intent = tocarPrimeira(lista, SolicitacaoDetalheActivity.class);
        assertEquals(106L, ((SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
    }

    @Test
    public void devolucoesEmAndamentoAbremODetalhe() throws Exception {
        RecyclerView lista = abrir(R.id.nav_devolucao, DevolucaoTabFragment.class);
        assertEquals(Arrays.asList(108L), ids(lista));
        Intent intent = tocarPrimeira(lista, DevolucaoDetalheActivity.class);
        assertEquals(108L, ((SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
    }

    @Test
    public void vendasEmAndamentoAbremODetalhe() throws Exception {
        // The JSON state is edited only while holding its lock, as every edit in these tests is.
        synchronized (WebApiStandIn.estado()) {
            // deepCopy keeps request 108 unchanged, because the new properties go on the copy
            // only.
            JsonObject venda = solicitacao(108).deepCopy();
            venda.getAsJsonObject("objSolicitacao").addProperty("SolicitacaoID", 109);
            venda.getAsJsonObject("objSolicitacao").addProperty("TipoSolicitacao", 3);
            WebApiStandIn.estado().getAsJsonArray("Solicitacao").add(venda);
        }
        RecyclerView lista = abrir(R.id.nav_venda, VendaTabFragment.class);
        // Only the copy, id 109, is expected on the sales list; 108 stays off it.
        assertEquals(Arrays.asList(109L), ids(lista));
        Intent intent = tocarPrimeira(lista, VendaDetalheActivity.class);
        assertEquals(109L, ((SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
    }

    @Test
    public void coletasAAcompanharAbremODetalheNoModoAcompanhar() throws Exception {
        RecyclerView lista = abrir(R.id.nav_entrega_coleta, EntregaAcompanharColetaFragment.class);
        assertEquals(Arrays.asList(107L), ids(lista));
        Intent intent = tocarPrimeira(lista, EntregaSolicitacaoDetalheActivity.class);
        // This detail activity gets a plain long id. The default of 0 makes the check fail when
        // the extra is missing.
        assertEquals(107L, intent.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
        // The default is false, so this passes only if the list set the follow flag to true.
        assertTrue(intent.getBooleanExtra(EntregaSolicitacaoDetalheActivity.ARG_ACOMPANHAR, false));
    }

    @Test
    public void entregasAAcompanharAbremODetalheNoModoAcompanhar() throws Exception {
        // After coletar, request 107 is shown through its two destinations, 1071 and 1072, not as
        // a single request row.
        coletar(107);
        RecyclerView lista = abrir(R.id.nav_entrega_entrega, EntregaAcompanharEntregaFragment.class);
        assertEquals(Arrays.asList(1071L, 1072L), ids(lista));
        Intent intent = tocarPrimeira(lista, EntregaDetalheActivity.class);
        // The destination detail gets a DestinoMercadoria. Its DestinoID is checked, not the
        // request id.
        assertEquals(1071L, ((DestinoMercadoria) intent.getSerializableExtra(DestinoMercadoria.EXTRA_KEY)).getObjDestino().getDestinoID());
        assertTrue(intent.getBooleanExtra(EntregaDetalheActivity.ARG_ACOMPANHAR, false));
    }

    @Test
    public void entregasADescarregarAbremODescarregamento() throws Exception {
        coletar(107);
        RecyclerView lista = abrir(R.id.nav_entrega_descarregar, EntregaSolicitacaoDescarregarFragment.class);
        assertEquals(Arrays.asList(107L), ids(lista));
        Intent intent = tocarPrimeira(lista, EntregaDescarregarActivity.class);
        // The unloading screen gets a SolicitacaoCountMercadoria, which carries the request id
        // directly.
        assertEquals(107L, ((SolicitacaoCountMercadoria) intent.getSerializableExtra(SolicitacaoCountMercadoria.EXTRA_KEY)).getSolicitacaoID());
    }

    @Test
    public void historicoDeColetasAbreODetalheSoParaVer() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Status 4 is what moves request 107 onto the delivery history list expected below.
            solicitacao(107).getAsJsonObject("objSolicitacao").addProperty("StatusSolicitacaoID", 4);
        }
        RecyclerView lista = abrir(R.id.nav_entrega_historico, EntregaHistoricoTabFragment.class);
        assertEquals(Arrays.asList(107L), ids(lista));
        Intent intent = tocarPrimeira(lista, EntregaSolicitacaoDetalheActivity.class);
        assertEquals(107L, intent.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
        // The default is true, so this passes only if the history list explicitly sends false.
        assertFalse(intent.getBooleanExtra(EntregaSolicitacaoDetalheActivity.ARG_ACOMPANHAR, true));
    }

    /** Abre o item do menu e devolve a lista da tela (nas abas, a da aba visível) já carregada. */
    private RecyclerView abrir(int navItemId, Class<? extends Fragment> tela) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
        intent.putExtra(NavigationActivity.EXTRA_NAV_ITEM_ID, navItemId);
        // setup() takes the activity through create, start and resume, and the intent's extra
        // picks the first screen.
        activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        // Volley entrega as respostas no looper principal.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Checked on every round, so a wrong menu item fails at once instead of timing out.
            assertTrue(tela.isInstance(fragment));
            if (fragment instanceof TabFragment) {
                // Tab screens keep the list in a child page, so the page that is resumed is used.
                fragment = paginaVisivel(fragment);
            }
            // Stays null while the fragment or its view has not been created yet.
            RecyclerView lista = fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.lista_recyclerView);
            // A view holder at position 0 means the adapter has data and at least one row is laid
            // out.
            if (lista != null && lista.findViewHolderForAdapterPosition(0) != null) {
                return lista;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("A lista não chegou");
    }

    /**
     * Returns the first resumed child page, or null when none is resumed yet; abrir treats null as
     * not loaded.
     */
    private static Fragment paginaVisivel(Fragment tab) {
        for (Fragment pagina : tab.getChildFragmentManager().getFragments()) {
            if (pagina.isResumed()) {
                return pagina;
            }
        }
        return null;
    }

    /**
     * Reads ids from the adapter's list in adapter order. Any item that is neither a
     * SolicitacaoPrestador nor a SolicitacaoCountMercadoria is cast to DestinoMercadoria, and a
     * ClassCastException results if it is something else.
     */
    private static List<Long> ids(RecyclerView lista) {
        List<Long> ids = new ArrayList<>();
        for (Object item : ((GenericAdapter<?, ?>) lista.getAdapter()).getList()) {
            if (item instanceof SolicitacaoPrestador) {
                ids.add(((SolicitacaoPrestador) item).getObjSolicitacao().getSolicitacaoID());
            } else if (item instanceof SolicitacaoCountMercadoria) {
                ids.add(((SolicitacaoCountMercadoria) item).getSolicitacaoID());
            } else {
                ids.add(((DestinoMercadoria) item).getObjDestino().getDestinoID());
            }
        }
        return ids;
    }

    private Intent tocarPrimeira(RecyclerView lista, Class<?> detalhe) {
        // Empties the queue of started activities, because otherwise the next read could return an
        // activity launched at startup instead of the tap's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // descarta o que a NavigationActivity abriu ao começar
        }
        // The click runs synchronously, so the started intent is queued by the time the next line
        // reads it.
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The component class name identifies which activity the tap opened.
        assertEquals(detalhe.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A linear search over the Solicitacao array. It returns the live JSON object, so changes the
     * caller makes are what the server serves next.
     */
    private static JsonObject solicitacao(long id) {
        for (JsonElement e : WebApiStandIn.estado().getAsJsonArray("Solicitacao")) {
            if (e.getAsJsonObject().getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        // An AssertionError here means the id used by a test is not in the JSON state.
        throw new AssertionError("Solicitação " + id + " não está no stand-in");
    }

    /** A entrega iniciada e coletada: os destinos ficam a entregar (ou a descarregar). */
    private static void coletar(long id) {
        // Called before abrir, so the screen loads data that already has the change.
        synchronized (WebApiStandIn.estado()) {
            JsonObject o = solicitacao(id).getAsJsonObject("objSolicitacao");
            // Status 3 together with a collection time is the state the delivery and unloading
            // lists expect for request 107.
            o.addProperty("StatusSolicitacaoID", 3);
            o.addProperty("DataHoraColeta", "2026-01-05T10:00:00");
        }
    }
}
