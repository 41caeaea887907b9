/*
 * Drives DashboardFragment inside NavigationActivity under Robolectric against the server state in
 * WebApiStandIn, checking what the panel shows and which screens its buttons open. abrir logs in,
 * runs ConfigSistemaService to completion, opens the main screen on the dashboard item and waits
 * for the panel's data. Tests that need other balances or settlement types edit the Prestador and
 * Dashboard records under the state lock before abrir. Starts from the main screen are drained, so
 * abre sees only the screen opened by its own click.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.service.ConfigSistemaService;
import br.com.wellaren.cluberlibrary.prestador.ui.DashboardDetalheTabActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.GatewayDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PixHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PontosHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PrePagoPeriodoAdicionarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoAcertoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoAdicionarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SuspensaoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** O painel de ganhos e saldo (DashboardFragment), aberto pelo menu da tela principal, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private ActivityController<NavigationActivity> tela;
    private NavigationActivity activity;
    /**
     * Found in content_frame once loaded; view and texto read from its view.
     */
    private DashboardFragment painel;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (tela != null)
            tela.pause().stop().destroy();
        WebApiStandIn.stop();
    }

    /**
     * The first entry of each array is the record the logged-in prestador's panel uses; tests
     * change it in place under the lock.
     */
    private static JsonObject prestador() {
        return WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject();
    }

    private static JsonObject dashboard() {
        return WebApiStandIn.estado().getAsJsonArray("Dashboard").get(0).getAsJsonObject();
    }

    /**
     * Runs one read of the shared state under its lock and returns the result, so waits can poll
     * values the server thread is writing.
     */
    private static <T> T noEstado(java.util.function.Supplier<T> leitura) {
        synchronized (WebApiStandIn.estado()) {
            return leitura.get();
        }
    }

    /** Entra, carrega a configuração do sistema e abre o painel pelo item do menu. */
    private void abrir() throws Exception {
        TesteApp.entrar();
        // The service runs right away on this thread; the EXIBE_RETIRAR_SALDO_PRESTADOR key shows
        // that the system settings were saved.
        Robolectric.buildIntentService(ConfigSistemaService.class, new Intent()).create().startCommand(0, 1);
        TesteApp.esperar(() -> prefs.contains("EXIBE_RETIRAR_SALDO_PRESTADOR"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(NavigationActivity.EXTRA_NAV_ITEM_ID, R.id.nav_dashboard);
        tela = Robolectric.buildActivity(NavigationActivity.class, intent).setup().visible();
        activity = tela.get();
        TesteApp.esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        painel = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Points are filled only when the panel's request returns, so a non-empty text means the
        // data is shown.
        TesteApp.esperar(() -> !texto(R.id.dashboard_text_pontos).isEmpty());
        // Empties the queue of started activities so the next getNextStartedActivity returns only
        // what a click opened.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // descarta o que a tela principal abriu ao começar
        }
    }

    private View view(int id) {
        return painel.getView().findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Clicks the view and checks the next started screen is of the given class; each call takes
     * one intent off the queue, so calls in a row check one click each.
     */
    private Intent abre(int id, Class<?> tela) {
        view(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mostraGanhosSaldoEPontos() throws Exception {
        abrir();
        // The balance is the seeded 50.0 put through the valor string with the currency symbol.
        assertEquals(activity.getString(R.string.valor, activity.getString(R.string.moeda), 50.0), texto(R.id.dashboard_text_saldo));
        assertEquals("90", texto(R.id.dashboard_text_pontos));
        assertEquals("Pré-pago", texto(R.id.dashboard_text_tipo_acerto));
        assertEquals(View.VISIBLE, view(R.id.dashboard_layout_saldo_gateway_frame).getVisibility());
        // The panel also writes the balance and points into preferences.
        assertEquals(50f, prefs.getFloat("SALDO", 0), 0.001);
        assertEquals(90, prefs.getInt("PRESTADOR_PONTOS", 0));
    }

    @Test
    public void pedeOSaqueDoSaldo() throws Exception {
        abrir();
        assertTrue(view(R.id.dashboard_btn_retirar_saldo).isEnabled());
        view(R.id.dashboard_btn_retirar_saldo).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TesteApp.esperar(() -> noEstado(() -> WebApiStandIn.estado().getAsJsonArray("PedidoSaque").size() > 0));
        // The reply dialog names the id of the request the server created, so the message is built
        // only after it exists.
        String msg = activity.getString(R.string.msg_dialog_dashboard_retirar_saldo_pedido_saque,
                noEstado(() -> WebApiStandIn.estado().getAsJsonArray("PedidoSaque").get(0).getAsJsonObject().get("PedidoSaqueID").getAsString()));
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && msg.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The whole balance is withdrawn, leaving the prestador at 0.
        assertEquals(0, noEstado(() -> prestador().get("Saldo").getAsDouble()), 0.001);
    }

    @Test
    public void saldoAbaixoDoMinimoNaoDeixaSacar() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            prestador().addProperty("Saldo", 10.0); // o mínimo é 20
        }
        abrir();
        // With a balance of 10 the button is disabled and the minimum-value notice is shown.
        assertFalse(view(R.id.dashboard_btn_retirar_saldo).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.dashboard_text_retirar_saldo_valor_minimo).getVisibility());
    }

    @Test
    public void recargaPrePagaRecarregaOPainelNaVolta() throws Exception {
        abrir();
        Intent recarga = abre(R.id.dashboard_btn_pre_pago, SaldoAdicionarActivity.class);
        synchronized (WebApiStandIn.estado()) {
            // Changed before the result arrives, so the reload picks up the new balance.
            prestador().addProperty("Saldo", 80.0); // a recarga foi paga
        }
        shadowOf(activity).receiveResult(recarga, Activity.RESULT_OK, new Intent());
        // RESULT_OK makes the panel fetch again, and the text changes from 50 to 80.
        TesteApp.esperar(() -> texto(R.id.dashboard_text_saldo).equals(activity.getString(R.string.valor, activity.getString(R.string.moeda), 80.0)));
    }

    @Test
    public void posPagoAbreOAcertoComOPainel() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // With TipoAcertoID 2 the post-paid button opens the settlement screen.
            dashboard().addProperty("TipoAcertoID", 2);
            prestador().addProperty("Saldo", -35.0);
        }
        abrir();
        Intent acerto = abre(R.id.dashboard_btn_pos_pago, SaldoAcertoActivity.class);
        // A balance of -35 is passed on as a post-paid value of 35.
        assertEquals(35.0, ((Dashboard) acerto.getSerializableExtra(Dashboard.EXTRA_KEY)).getPosPago_Valor(), 0.001);
    }

    @Test
    public void prePagoPorPeriodoAbreACompraDoPeriodo() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            dashboard().addProperty("TipoAcertoID", 3);
        }
        abrir();
        Intent periodo = abre(R.id.dashboard_btn_pre_pago_periodicidade, PrePagoPeriodoAdicionarActivity.class);
        // The Dashboard passed along keeps TipoAcertoID 3.
        assertEquals(3, ((Dashboard) periodo.getSerializableExtra(Dashboard.EXTRA_KEY)).getTipoAcertoID());
    }

    @Test
    public void linksAbremOsHistoricosEDetalhes() throws Exception {
        abrir();
        abre(R.id.dashboard_text_saldo, SaldoHistoricoActivity.class);
        abre(R.id.dashboard_text_pontos, PontosHistoricoActivity.class);
        abre(R.id.dashboard_text_suspensoes, SuspensaoHistoricoActivity.class);
        abre(R.id.dashboard_btn_detalhe_semanal, DashboardDetalheTabActivity.class);
        abre(R.id.dashboard_text_pix_historico, PixHistoricoActivity.class);
        abre(R.id.dashboard_layout_saldo_gateway_frame, GatewayDetalheActivity.class);
        // The weekly value label opens no screen; it shows a dialog with the info text.
        view(R.id.dashboard_text_valor_semana_label).performClick();
        assertEquals(activity.getString(R.string.dashboard_valor_semana_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
