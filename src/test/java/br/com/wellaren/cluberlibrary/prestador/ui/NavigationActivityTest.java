/*
 * Exercises NavigationActivity under Robolectric against the web API state held by WebApiStandIn.
 * Each test signs in through TesteApp.entrar, builds the activity with the intent it returns, then
 * drives it with menu taps, local broadcasts, clicks and direct service runs, and checks views,
 * preferences and started activities. The helpers share the field tela and the main Looper; most
 * of them idle the Looper after acting, because the activity's reactions and fragment commits are
 * posted there. Every read or edit of WebApiStandIn.estado() holds its monitor, so each change is
 * atomic with respect to other holders of that lock.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.fragment.DashboardFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.ManutencaoFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.service.AlertaNotificacaoIndicadorService;
import br.com.wellaren.cluberlibrary.prestador.service.AnuncioService;
import br.com.wellaren.cluberlibrary.prestador.service.ConfigSistemaService;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A tela principal aberta pela entrada do motorista semeado, contra o stand-in da web API. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * The application built for the current test; JUnit makes a new instance of this class per
     * test, so this and prefs never carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the activity reads and writes, so tests can seed keys such as
     * UTILIZA_INDICACAO before opening and check USUARIO_ID, SALDO or LATITUDE afterwards.
     */
    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(app);
    /**
     * Assigned by abrir or directly by a test; the helpers below always act on the activity built
     * last.
     */
    private NavigationActivity tela;

    @Before
    public void setUp() throws Exception {
        // A JobIntentService guarda o JobScheduler do primeiro app do processo; cada teste tem o seu.
        Field enfileiradores = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private static, so reflection must lift access before the static map can be
        // read with get(null).
        enfileiradores.setAccessible(true);
        ((Map<?, ?>) enfileiradores.get(null)).clear();
        // Fine location is granted and the GPS provider turned on so the activity's location path
        // can run and posicao() can deliver a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        // Stops the web API started in setUp, so the next test starts it from scratch.
        WebApiStandIn.stop();
        // A static field that the maintenance test fills through ManutencaoStatusService; left
        // set, it would remain in place for later tests in the same process.
        AppConfig.Defaults.objManutencao = null;
    }

    /**
     * Gson returns the element held in the state tree, so addProperty on the result changes what
     * the server answers. Callers must hold the lock on estado().
     */
    private static JsonObject prestador() {
        return WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject();
    }

    /** Entra pela tela de login e abre a tela que ela abre; espera o perfil do servidor (a consulta do prestador, que termina mandando a versão). */
    private void abrir() throws Exception {
        // setup() runs create, start and resume; visible() attaches the window so that clicks and
        // findViewById behave as on a device.
        tela = Robolectric.buildActivity(NavigationActivity.class, TesteApp.entrar()).setup().visible().get();
        // Polls under the state lock until the activity has written Versao into the seeded
        // prestador, which is the end of its profile exchange.
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                return prestador().has("Versao");
            }
        });
        // Runs anything the responses posted to the main thread before the test starts asserting.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one started intent and returns null once the queue is empty, so later
        // calls to proximaTela see only what the test itself triggered.
        while (shadowOf(tela).getNextStartedActivity() != null) {
            // descarta o que a tela abriu ao começar
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test at that call.
     */
    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private Fragment conteudo() {
        // Idles first so pending fragment transactions are committed; the result is null when
        // content_frame is empty, as the approval test expects.
        shadowOf(Looper.getMainLooper()).idle();
        return tela.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Menu menuLateral() {
        return ((NavigationView) tela.findViewById(R.id.nav_view)).getMenu();
    }

    /** Toca num item do menu lateral, como o usuário. */
    private void tocarMenu(int id) {
        // Flags 0 run the item's action as a tap does, reaching the NavigationView's selection
        // listener.
        menuLateral().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String proximaTela() {
        // Pops the next started intent; if nothing was started it throws NullPointerException,
        // which fails the test.
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    /** O aparelho acha a posição (São Paulo) e o tempo passa até a tela ler o GPS. */
    private void posicao() {
        TesteApp.posicao(-23.5614, -46.6558);
        // idleFor moves the main Looper's clock forward by 2 s, so tasks the activity delayed
        // within that window run, among them the GPS read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Um broadcast local de outra parte do app, entregue na main thread. */
    private void avisar(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Local receivers are called on the main thread, so the idle is needed before any
        // assertion on their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confere que a tela enfileirou o trabalho do serviço e o roda, como o sistema. */
    private void rodarTrabalho(Class<? extends Service> servico) throws Exception {
        boolean enfileirado = false;
        // Scans all pending jobs; the |= keeps enfileirado true once one job names the service's
        // class.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            enfileirado |= job.getService().getClassName().equals(servico.getName());
        }
        assertTrue(servico.getSimpleName() + " não foi enfileirada", enfileirado);
        // Builds a new service instance and calls its onHandleWork with an empty Intent, as
        // JobIntentService would for the queued work.
        rodar(Robolectric.buildService(servico).create().get(), "onHandleWork", new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Roda o trabalho de um serviço como o sistema o roda (onHandleWork / onHandleIntent). */
    private static void rodar(Object servico, String metodo, Intent intent) throws Exception {
        // getDeclaredMethod does not search superclasses, so the service class itself must declare
        // the method or NoSuchMethodException is thrown.
        Method m = servico.getClass().getDeclaredMethod(metodo, Intent.class);
        // The work methods are protected, so access must be lifted before the call.
        m.setAccessible(true);
        // An exception thrown inside the service reaches the test wrapped in
        // InvocationTargetException.
        m.invoke(servico, intent);
    }

    @Test
    public void abreComOMapaEOCabecalhoDoPrestador() throws Exception {
        // By default the map fills content_frame and the header shows the seeded profile; the
        // expected strings come from the same resources, so only the values 4.8 and 50.0 are
        // compared.
        abrir();
        assertTrue(conteudo() instanceof MapsFragment);
        assertEquals("Carlos Motorista", texto(R.id.nav_header_nome));
        assertEquals(tela.getString(R.string.nota, 4.8f), texto(R.id.nav_header_nota));
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 50.0), texto(R.id.nav_header_saldo));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.nav_header_img_nivel).getVisibility());
    }

    @Test
    public void atualizaOPerfilPeloServidor() throws Exception {
        // The server record is changed after sign-in but before the activity exists, so its first
        // profile request already returns the new name and balance.
        Intent principal = TesteApp.entrar();
        synchronized (WebApiStandIn.estado()) {
            prestador().addProperty("PrestadorNome", "Carlos Silva");
            prestador().addProperty("Saldo", 75.5);
        }
        tela = Robolectric.buildActivity(NavigationActivity.class, principal).setup().get();
        TesteApp.esperar(() -> texto(R.id.nav_header_nome).equals("Carlos Silva"));
        // SALDO is stored as a float; 75.5 is exact in binary, and the 0.001 tolerance covers the
        // comparison as a double.
        assertEquals(75.5f, prefs.getFloat("SALDO", 0), 0.001);
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 75.5), texto(R.id.nav_header_saldo));
    }

    @Test
    public void contaEmOutroAparelhoOuRemovidaSai() throws Exception {
        Intent principal = TesteApp.entrar();
        synchronized (WebApiStandIn.estado()) {
            // An FcmID other than this device's makes the activity sign out to LoginActivity with
            // the other-device message and zero USUARIO_ID.
            prestador().addProperty("FcmID", "outro-aparelho");
        }
        tela = Robolectric.buildActivity(NavigationActivity.class, principal).setup().get();
        TesteApp.esperar(tela::isFinishing);
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(tela.getString(R.string.msg_usuario_conectou_outro_dispositivo), login.getStringExtra(LoginActivity.EXTRA_MESSAGE));
        assertEquals(0, prefs.getLong("USUARIO_ID", 0));

        // Um prestador que o servidor não conhece mais (404)
        prefs.edit().putLong("USUARIO_ID", 99).commit();
        tela = Robolectric.buildActivity(NavigationActivity.class, principal).setup().get();
        TesteApp.esperar(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_usuario_not_found), shadowOf(tela).getNextStartedActivity().getStringExtra(LoginActivity.EXTRA_MESSAGE));
    }

    @Test
    public void informaAVersaoDoApp() throws Exception {
        abrir();
        synchronized (WebApiStandIn.estado()) {
            // The activity writes the app version and device model into the prestador record;
            // abrir already waited for Versao, so both values are present here.
            assertEquals(AppUtil.getAppVersion(), prestador().get("Versao").getAsString());
            assertEquals(AppUtil.getDeviceName(), prestador().get("ModeloDispositivo").getAsString());
        }
    }

    @Test
    public void mostraOBannerDaCidade() throws Exception {
        abrir();
        posicao();
        // The banner depends on the position, so the test waits for it after posicao(); LATITUDE
        // is kept as a string, here "-23.5614".
        TesteApp.esperar(() -> tela.findViewById(R.id.navigation_banner).getVisibility() == View.VISIBLE);
        assertEquals("Evento no Allianz Parque: alta demanda a partir das 18h.", texto(R.id.navigation_banner_text));
        assertEquals("-23.5614", prefs.getString("LATITUDE", ""));

        // The banner's close button hides it entirely (GONE), not just its contents.
        tela.findViewById(R.id.navigation_banner_btn).performClick();
        assertEquals(View.GONE, tela.findViewById(R.id.navigation_banner).getVisibility());
    }

    @Test
    public void mostraOAnuncioDaTelaPrincipal() throws Exception {
        abrir();
        posicao();
        // The ad job is queued only after the position is known; running it shows the ad view and
        // starts WebViewActivity with the ad's address in EXTRA_URL.
        rodarTrabalho(AnuncioService.class);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.navigation_anuncio_view).getVisibility());
        Intent pagina = shadowOf(tela).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pagina.getComponent().getClassName());
        assertEquals("https://www.exemplo.com/oferta/combustivel", pagina.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void menuLateralAbreAsTelas() throws Exception {
        abrir();
        // The dashboard item swaps the fragment and the action bar title, while the
        // change-password item starts a separate activity and leaves the fragment in place.
        tocarMenu(R.id.nav_dashboard);
        assertTrue(conteudo() instanceof DashboardFragment);
        assertEquals(tela.getString(R.string.nav_menu_dashboard), tela.getSupportActionBar().getTitle());

        tocarMenu(R.id.nav_alterar_senha);
        assertEquals(AlterarSenhaActivity.class.getName(), proximaTela());

        // Voltar de outra tela leva ao mapa; outras telas também pedem o mapa (ACTION_ABRIR_NAV_ITEM).
        tela.onBackPressed();
        // Pressing back with another fragment shown returns to the map instead of closing the
        // activity.
        assertTrue(conteudo() instanceof MapsFragment);
        // Another screen asks for a menu item by sending its id in EXTRA_NAV_ITEM_ID; the activity
        // selects it as if it had been tapped.
        avisar(new Intent("ACTION_ABRIR_NAV_ITEM").putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_dashboard));
        assertTrue(conteudo() instanceof DashboardFragment);
    }

    @Test
    public void sairPeloMenu() throws Exception {
        abrir();
        tocarMenu(R.id.nav_logout);
        // The confirmation dialog may appear after the tap, so the test polls until the latest
        // dialog shows the disconnect message.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(tela.getString(R.string.msg_dialog_desconectar)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), proximaTela());
        assertTrue(tela.isFinishing());
        // Sign-out removes the USUARIO_ID key entirely, unlike the forced sign-out above, which
        // leaves it at 0.
        assertFalse(prefs.contains("USUARIO_ID"));
    }

    @Test
    public void saidaForcadaPorOutraTela() throws Exception {
        abrir();
        // The message carried by ACTION_LOGOUT is passed on unchanged to LoginActivity as
        // EXTRA_MESSAGE.
        avisar(new Intent("ACTION_LOGOUT").putExtra("EXTRA_MESSAGE", "Conta excluída"));
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Conta excluída", login.getStringExtra(LoginActivity.EXTRA_MESSAGE));
    }

    @Test
    public void cadastroEmAprovacaoOuSuspensoBloqueiaAsTelas() throws Exception {
        // Cadastro completo, ainda não aprovado: a entrada abre a tela principal sem as telas de trabalho.
        synchronized (WebApiStandIn.estado()) {
            // Set before abrir so the first profile the activity receives is already unapproved.
            prestador().addProperty("Aprovado", false);
        }
        abrir();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.navigation_text_alerta).getVisibility());
        assertEquals(tela.getString(R.string.msg_navigation_usuario_em_aprovacao), texto(R.id.navigation_text_alerta));
        assertFalse(menuLateral().findItem(R.id.nav_dashboard).isEnabled());
        // While not approved, content_frame stays empty: even the map is not shown.
        assertEquals(null, conteudo());

        // Uma suspensão (a AceitarActivity avisa ao receber uma ao recusar)
        prefs.edit().putBoolean("PRESTADOR_SUSPENSAO_PUNICAO", true).commit();
        // The activity rereads the suspension flag from preferences on this broadcast; the alert
        // text then links to the suspension history.
        avisar(new Intent("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
        assertEquals(tela.getString(R.string.msg_navigation_usuario_suspenso_punicao), texto(R.id.navigation_text_alerta));
        tela.findViewById(R.id.navigation_text_alerta).performClick();
        assertEquals(SuspensaoHistoricoActivity.class.getName(), proximaTela());
    }

    @Test
    public void sinoMostraOsAlertasNaoLidos() throws Exception {
        abrir();
        // The indicator job runs with the seeded data, where the server reports 2 unread alerts
        // for this prestador.
        rodarTrabalho(AlertaNotificacaoIndicadorService.class);
        TextView indicador = tela.findViewById(R.id.menu_item_alerta_notificacao_indicador);
        assertEquals("2", indicador.getText().toString());
        assertEquals(View.VISIBLE, indicador.getVisibility());

        tela.findViewById(R.id.menu_navigation_alerta_notificacao).performClick();
        assertEquals(AlertaNotificacaoActivity.class.getName(), proximaTela());
    }

    @Test
    public void campanhaDePremiacaoNaBarra() throws Exception {
        abrir();
        // The campaign flag comes from the profile received while opening, and it controls the
        // visibility of the toolbar item.
        assertTrue(prefs.getBoolean("PRESTADOR_CAMPANHA_PREMIACAO", false));
        Menu barra = ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu();
        assertTrue(barra.findItem(R.id.menu_navigation_premiacao).isVisible());
        tela.findViewById(R.id.menu_navigation_premiacao).performClick();
        assertEquals(CampanhaPremiacaoActivity.class.getName(), proximaTela());
    }

    @Test
    public void atalhosDoCabecalho() throws Exception {
        // The referral flag must be set before the activity is built, because the header shows the
        // referral button only when it is on.
        prefs.edit().putBoolean("UTILIZA_INDICACAO", true).commit();
        abrir();
        // Each click starts one activity, and proximaTela pops exactly that one, so the three
        // checks do not mix.
        tela.findViewById(R.id.nav_header_nota).performClick();
        assertEquals(AvaliacaoHistoricoActivity.class.getName(), proximaTela());
        tela.findViewById(R.id.nav_header_pontos).performClick();
        assertEquals(PontosHistoricoActivity.class.getName(), proximaTela());
        tela.findViewById(R.id.nav_header_btn_campanha_indicacao).performClick();
        assertEquals(CampanhaIndicacaoActivity.class.getName(), proximaTela());
    }

    @Test
    public void manutencaoTomaATelaEDepoisVoltaAoMapa() throws Exception {
        abrir();
        synchronized (WebApiStandIn.estado()) {
            // A Manutencao object with a message puts the server in maintenance; the service is
            // then run by hand, as the system would run it.
            WebApiStandIn.estado().add("Manutencao", new JsonObject());
            WebApiStandIn.estado().getAsJsonObject("Manutencao").addProperty("Mensagem", "Voltamos às 6h");
        }
        rodar(Robolectric.buildIntentService(ManutencaoStatusService.class).create().get(), "onHandleIntent", new Intent());
        // The service's result reaches the activity asynchronously, so the test polls until the
        // maintenance fragment replaces the map.
        TesteApp.esperar(() -> conteudo() instanceof ManutencaoFragment);

        tocarMenu(R.id.nav_dashboard);
        // In maintenance, menu taps are refused with a toast and the maintenance fragment stays.
        assertEquals(tela.getString(R.string.msg_manutencao_outros_fragments), ShadowToast.getTextOfLatestToast());
        assertTrue(conteudo() instanceof ManutencaoFragment);

        synchronized (WebApiStandIn.estado()) {
            // With Manutencao removed, the next status check brings the map back.
            WebApiStandIn.estado().remove("Manutencao");
        }
        rodar(Robolectric.buildIntentService(ManutencaoStatusService.class).create().get(), "onHandleIntent", new Intent());
        TesteApp.esperar(() -> conteudo() instanceof MapsFragment);
    }

    @Test
    public void menuSegueAConfiguracaoDoSistema() throws Exception {
        abrir();
        // With the seeded configuration the mobility group starts hidden; turning UtilizaEntrega
        // off makes it visible and hides the delivery group, and partnerships stay visible while
        // sales stay hidden.
        assertFalse(menuLateral().findItem(R.id.nav_menu_group_mobilidade).isVisible());
        synchronized (WebApiStandIn.estado()) {
            WebApiStandIn.estado().getAsJsonObject("ConfigSistema").addProperty("UtilizaEntrega", false);
        }
        rodar(Robolectric.buildIntentService(ConfigSistemaService.class).create().get(), "onHandleIntent", new Intent());
        TesteApp.esperar(() -> menuLateral().findItem(R.id.nav_menu_group_mobilidade).isVisible());
        assertFalse(menuLateral().findItem(R.id.nav_menu_group_entrega).isVisible());
        assertTrue(menuLateral().findItem(R.id.nav_parceria).isVisible());
        assertFalse(menuLateral().findItem(R.id.nav_venda).isVisible());
    }

    @Test
    public void pedePermissaoDeNotificacao() throws Exception {
        abrir();
        // The notification permission dialog is the last one shown while opening, so the latest
        // dialog is the one to check.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tela.getString(R.string.msg_dialog_post_notifications_permission_title), shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);
        // Accepting requests POST_NOTIFICATIONS and records in preferences that the first request
        // was made.
        assertTrue(prefs.getBoolean("POST_NOTIFICATIONS_PERMISSION_1ST", false));
    }

    @Test
    public void cabecalhoReleOPerfilAoSerAvisado() throws Exception {
        abrir();
        prefs.edit().putString("NOME", "Carlos M.").putInt("PRESTADOR_PONTOS", 120).commit();
        // The header reads name and points from preferences on this broadcast; points are shown as
        // a plain integer, here "120".
        avisar(new Intent("ACTION_ATUALIZAR_USUARIO"));
        assertEquals("Carlos M.", texto(R.id.nav_header_nome));
        assertEquals("120", texto(R.id.nav_header_pontos));
    }
}
