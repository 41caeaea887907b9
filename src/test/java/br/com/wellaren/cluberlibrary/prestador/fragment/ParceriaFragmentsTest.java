/*
 * Tests the partner area that NavigationActivity opens for nav_parceria. The search tab lists
 * partners from WebApiStandIn, a result from the filter activity narrows the list, and a result
 * from the detail activity reloads it. The footer opens the configured link and can be closed, and
 * the bottom navigation switches to a four-page tutorial tab. The helpers aba, lista and view look
 * the fragments up again on every call, so they follow whichever tab is current and can be polled
 * by TesteApp.esperar.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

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
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.Parceiro;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoParceiro;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ParceriaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ParceriaFiltroActivity;
import webapi.WebApiStandIn;

/** A área de parcerias (ParceriaTabFragment e suas abas), aberta pelo menu da tela principal. */
@RunWith(RobolectricTestRunner.class)
public class ParceriaFragmentsTest {

    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<NavigationActivity> tela;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        TesteApp.entrar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(NavigationActivity.EXTRA_NAV_ITEM_ID, R.id.nav_parceria);
        // visible() attaches the activity's views to a window, so clicks and layout behave as on
        // screen.
        tela = Robolectric.buildActivity(NavigationActivity.class, intent).setup().visible();
        activity = tela.get();
        // Waits until the search tab exists and its list has an adapter; the adapter may still be
        // empty.
        TesteApp.esperar(() -> lista() != null && lista().getAdapter() != null);
        // Drains launches made at startup, so each test's first getNextStartedActivity returns the
        // intent its own click started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // descarta o que a tela principal abriu ao começar
        }
    }

    @After
    public void tearDown() {
        // The activity is destroyed while WebApiStandIn is still running.
        tela.pause().stop().destroy();
        // PARCERIA_LINK is a static default changed by one test, so it is reset to keep it from
        // leaking into later tests.
        AppConfig.Defaults.PARCERIA_LINK = "";
        WebApiStandIn.stop();
    }

    /**
     * Returns the child shown in R.id.container of the tab fragment, or null before the tab
     * fragment exists.
     */
    private Fragment aba() {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns null unless the current tab is the search fragment with a created view, so waits can
     * poll it safely.
     */
    private RecyclerView lista() {
        return aba() instanceof ParceriaBuscarFragment && aba().getView() != null
                ? (RecyclerView) aba().getView().findViewById(R.id.parceria_buscar_recyclerView_parceiro) : null;
    }

    private View view(int id) {
        // Assumes the current tab has a view; a null view throws here.
        return aba().getView().findViewById(id);
    }

    private String nome(int posicao) {
        // Reads the name from the adapter's data, not from a row view, so it works without layout.
        return ((Parceiro) ((br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter<?, ?>) lista().getAdapter()).getList().get(posicao)).getParceiroNome();
    }

    @Test
    public void listaOsParceiros() {
        // WebApiStandIn serves three partners before any filter is applied.
        assertEquals(3, lista().getAdapter().getItemCount());
        assertEquals("Auto Center Paulista", nome(0));
        assertEquals(View.VISIBLE, view(R.id.parceria_buscar_layout_filtro).getVisibility());
    }

    @Test
    public void filtraPorTipoEMostraOFiltro() throws Exception {
        view(R.id.parceria_buscar_layout_filtro).performClick();
        Intent filtro = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParceriaFiltroActivity.class.getName(), filtro.getComponent().getClassName());
        TipoParceiro posto = new Gson().fromJson("{\"TipoParceiroID\":2,\"TipoParceiroDesc\":\"Posto de combustível\"}", TipoParceiro.class);
        // receiveResult calls onActivityResult as if the filter screen had returned partner type
        // 2.
        shadowOf(activity).receiveResult(filtro, Activity.RESULT_OK, new Intent().putExtra(TipoParceiro.EXTRA_KEY, posto));
        // After that filter, exactly one partner of type 2 is expected.
        TesteApp.esperar(() -> lista().getAdapter() != null && lista().getAdapter().getItemCount() == 1);
        assertEquals("Posto Bela Vista", nome(0));
        // The chosen type's description is shown in the filter bar.
        assertEquals("Posto de combustível", ((TextView) view(R.id.parceria_buscar_text_tipo_parceiro)).getText().toString());
    }

    @Test
    public void filtroSemResultadoMostraAListaVazia() throws Exception {
        view(R.id.parceria_buscar_layout_filtro).performClick();
        Intent filtro = shadowOf(activity).getNextStartedActivity();
        Cidade campinas = new Gson().fromJson("{\"CidadeID\":2,\"CidadeDesc\":\"Campinas\"}", Cidade.class);
        // City 2 is chosen, and no partner matches it.
        shadowOf(activity).receiveResult(filtro, Activity.RESULT_OK, new Intent().putExtra(Cidade.EXTRA_KEY, campinas));
        ViewGroup erro = (ViewGroup) view(R.id.error_view);
        TesteApp.esperar(() -> erro.getVisibility() == View.VISIBLE);
        // The message is read from the third child (index 2) of error_view, so this depends on
        // that layout's child order.
        assertEquals(activity.getString(R.string.msg_parceria_buscar_listar_vazio), ((TextView) erro.getChildAt(2)).getText().toString());
    }

    @Test
    public void abreODetalheERecarregaNaVolta() throws Exception {
        // RecyclerView creates view holders only after measure and layout, so both run before
        // position 1 is read.
        lista().measure(0, 0);
        lista().layout(0, 0, 1000, 2000);
        lista().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detalhe = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParceriaDetalheActivity.class.getName(), detalhe.getComponent().getClassName());
        // The second row is the partner with id 2.
        assertEquals(2, ((Parceiro) detalhe.getSerializableExtra(Parceiro.EXTRA_KEY)).getParceiroID());
        synchronized (WebApiStandIn.estado()) {
            // The first partner is removed before the result comes back, so the expected count of
            // 2 proves the list was fetched again.
            WebApiStandIn.estado().getAsJsonArray("Parceiro").remove(0);
        }
        shadowOf(activity).receiveResult(detalhe, Activity.RESULT_OK, new Intent());
        TesteApp.esperar(() -> lista().getAdapter() != null && lista().getAdapter().getItemCount() == 2);
    }

    @Test
    public void rodapeAbreOCatalogoEFecha() {
        // Set before the click, because the footer reads this static value when tapped.
        AppConfig.Defaults.PARCERIA_LINK = "https://exemplo.com/catalogo"; // o app hospedeiro configura
        view(R.id.parceria_buscar_footer).performClick();
        // The started intent carries the configured link as its data.
        assertEquals("https://exemplo.com/catalogo", shadowOf(activity).getNextStartedActivity().getDataString());
        view(R.id.parceria_buscar_footer_btn).performClick();
        // The footer's close button hides the footer completely (GONE).
        assertEquals(View.GONE, view(R.id.parceria_buscar_footer).getVisibility());
    }

    @Test
    public void abaDoTutorialMostraAsQuatroPaginas() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.nav_parceria_tutorial);
        TesteApp.esperar(() -> aba() instanceof ParceriaTutorialFragment && aba().getView() != null);
        assertEquals(activity.getString(R.string.tab_item_parceria_tutorial), activity.getSupportActionBar().getTitle().toString());
        ViewPager paginas = (ViewPager) view(R.id.parceria_tutorial_viewpager);
        // The tutorial pager has exactly four pages.
        assertEquals(4, paginas.getAdapter().getCount());
        // The pager creates its page fragments later, so the test waits for at least one.
        TesteApp.esperar(() -> aba().getChildFragmentManager().getFragments().size() > 0);
        View pagina = aba().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(activity.getText(R.string.parceria_tutorial_page_1).toString(),
                ((TextView) pagina.findViewById(R.id.parceria_tutorial_page_text)).getText().toString());
    }
}
