/*
 * Exercises the app's background IntentServices against WebApiStandIn, with user 1 stored in
 * preferences before each test. Most tests trigger a service the way the app does and take the
 * resulting start Intent off the shadow application's started-service queue with iniciado. They
 * then run onHandleIntent directly on the test thread. Results are read from local broadcasts
 * collected by ouvir, from SharedPreferences, or from the WebApiStandIn state, which is always
 * read inside a block synchronized on that state object. tearDown stops the web API and clears
 * AppConfig.Defaults.objManutencao, so a maintenance message from one test cannot leak into the
 * next.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.AppOpenActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.ui.AceitarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** Os serviços de fundo, iniciados como o app os inicia, contra o stand-in da web API. */
@RunWith(RobolectricTestRunner.class)
public class ServicosTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(app);
    /**
     * Collects intents from every receiver ouvir registers, in arrival order; tests read index 0,
     * so each test listens only for the actions it expects.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        // commit writes synchronously, so services started right after already see user 1.
        preferences.edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
        // objManutencao is a static field, so it would survive into the next test unless reset
        // here.
        AppConfig.Defaults.objManutencao = null;
    }

    private void ouvir(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered on LocalBroadcastManager, so only in-process broadcasts sent through it are
        // captured.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** O próximo serviço iniciado por essa classe (pula os de outras classes). */
    private Intent iniciado(Class<?> servico) {
        Intent intent;
        // Drains the started-service queue until an Intent for the given class turns up; services
        // of other classes consumed along the way are gone for later calls.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(servico.getName()));
        // A null Intent means the queue ran out without a match.
        assertTrue(servico.getSimpleName() + " não foi iniciado", intent != null);
        return intent;
    }

    /** Roda a ManutencaoStatusService que a entrada do app inicia. */
    private void verificarManutencao() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which is where the app
        // entry starts ManutencaoStatusService.
        Robolectric.buildActivity(AppOpenActivity.class).setup();
        Intent intent = iniciado(ManutencaoStatusService.class);
        Robolectric.buildIntentService(ManutencaoStatusService.class, intent).create().get().onHandleIntent(intent);
        // The service reports back through a local broadcast, so the test waits for the first one
        // before asserting.
        TesteApp.esperar(() -> !broadcasts.isEmpty());
    }

    @Test
    public void entradaSemManutencaoSegueParaAConfigSistema() throws Exception {
        ouvir("ACTION_SISTEMA_EM_MANUTENCAO");
        verificarManutencao();
        assertNull(AppConfig.Defaults.objManutencao);
        assertFalse(broadcasts.get(0).getBooleanExtra(ManutencaoStatusService.EXTRA_ERRO, false));
        // Without maintenance, the next started service must be ConfigSistemaService with
        // EXTRA_MANUTENCAO_OK set to true.
        assertTrue(iniciado(ConfigSistemaService.class).getBooleanExtra(ConfigSistemaService.EXTRA_MANUTENCAO_OK, false));
    }

    @Test
    public void emManutencaoDesativaOPrestador() throws Exception {
        // Changes to the shared state are made under the same lock used for every read.
        synchronized (WebApiStandIn.estado()) {
            WebApiStandIn.estado().add("Manutencao", obj("Mensagem", "Voltamos às 6h"));
        }
        preferences.edit().putBoolean("PRESTADOR_ATIVO", true).commit();
        ouvir("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO", "ACTION_SISTEMA_EM_MANUTENCAO");
        verificarManutencao();
        assertEquals("Voltamos às 6h", AppConfig.Defaults.objManutencao.getMsg(app));
        // The default of true makes this fail if the key were removed rather than set to false.
        assertFalse(preferences.getBoolean("PRESTADOR_ATIVO", true));
        // Index 0 is the PRESTADOR_ATIVO broadcast, so it arrives before the maintenance broadcast
        // that is also being listened for.
        assertEquals("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO", broadcasts.get(0).getAction());
        // Null here means maintenance stopped the chain and no further service, such as
        // ConfigSistemaService, was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void configSistemaGuardaAConfiguracao() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // TS_GPS is set to 17 in the server's ConfigSistema, so 17 in preferences can only
            // have come from this response.
            WebApiStandIn.estado().getAsJsonObject("ConfigSistema").addProperty("TS_GPS", 17);
        }
        ouvir("ACTION_CONFIG_SISTEMA");
        Intent intent = new Intent(app, ConfigSistemaService.class).putExtra(ConfigSistemaService.EXTRA_MANUTENCAO_OK, true);
        Robolectric.buildIntentService(ConfigSistemaService.class, intent).create().get().onHandleIntent(intent);
        TesteApp.esperar(() -> !broadcasts.isEmpty());
        assertTrue(broadcasts.get(0).getBooleanExtra(ConfigSistemaService.EXTRA_OK, false));
        assertEquals(17, preferences.getInt("TS_GPS", 0));
    }

    @Test
    public void telaPrincipalBuscaAConfigMapsApi() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            WebApiStandIn.estado().getAsJsonObject("ConfigMapsApi").addProperty("GeocodeMapaNativo", true);
        }
        GpsServiceBind gps = Robolectric.buildService(GpsServiceBind.class).create().get();
        // Any bindService call for GpsServiceBind now resolves to this already-created instance,
        // so NavigationActivity gets a working binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class), gps.onBind(new Intent()));
        Robolectric.buildActivity(NavigationActivity.class).setup();

        Intent intent = iniciado(ConfigMapsApiService.class);
        Robolectric.buildIntentService(ConfigMapsApiService.class, intent).create().get().onHandleIntent(intent);
        // The test waits for TS_PLACES to appear as the sign the response was stored, then checks
        // it and the GeocodeMapaNativo flag saved as GEOCODE_MAPA_NATIVO.
        TesteApp.esperar(() -> preferences.contains("TS_PLACES"));
        assertEquals(0.5f, preferences.getFloat("TS_PLACES", 0), 0);
        assertTrue(preferences.getBoolean("GEOCODE_MAPA_NATIVO", false));
    }

    @Test
    public void ofertaNotificaEAbreAAceitar() {
        SolicitacaoPush oferta = new Gson().fromJson("{\"SolicitacaoID\": 108, \"TempoRestanteTipo\": 1}", SolicitacaoPush.class);
        // startAceitar only queues a service start; running onHandleIntent afterwards is what
        // posts the notification.
        NotificationService.startAceitar(app, oferta);
        Intent intent = iniciado(NotificationService.class);
        Robolectric.buildIntentService(NotificationService.class, intent).create().get().onHandleIntent(intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacao = shadowOf(manager).getNotification(91);
        assertEquals(app.getString(R.string.msg_notification_aceitar_titulo), shadowOf(notificacao).getContentTitle().toString());
        Intent aceitar = shadowOf(notificacao.contentIntent).getSavedIntent();
        assertEquals(AceitarActivity.class.getName(), aceitar.getComponent().getClassName());
        // The offer is carried as a Serializable extra, so the id 108 parsed from JSON must
        // survive the trip into the AceitarActivity Intent.
        assertEquals(108L, ((SolicitacaoPush) aceitar.getSerializableExtra(SolicitacaoPush.EXTRA_KEY)).getSolicitacaoID());
        assertTrue(aceitar.hasExtra(NotificationService.EXTRA_NOTIFICATION_TOKEN));
    }

    @Test
    public void logDoAppVaiParaOServidor() {
        assertTrue(LogAppService.insertLogApp(app, 0, "Places", "DestinoActivity", "getPlaces", null, "rua", new IllegalStateException("sem rede")));
        Intent intent = iniciado(LogAppService.class);
        Robolectric.buildIntentService(LogAppService.class, intent).create().get().onHandleIntent(intent);

        synchronized (WebApiStandIn.estado()) {
            JsonObject log = WebApiStandIn.estado().getAsJsonArray("LogSistema").get(0).getAsJsonObject();
            // PrestadorID comes from the USUARIO_ID of 1 stored in setUp.
            assertEquals("1", log.get("PrestadorID").getAsString());
            assertEquals("DestinoActivity", log.get("Tela").getAsString());
            // ObjetoNovo holds the JSON form of the object passed in, so the plain string rua
            // arrives with quotes.
            assertEquals("\"rua\"", log.get("ObjetoNovo").getAsString());
            assertEquals("sem rede", log.get("MensagemErro").getAsString());
        }
    }

    @Test
    public void mensagemDeChatRecebidaEConfirmada() {
        MensagemChat mensagem = new Gson().fromJson("{\"MensagemChatID\": 2, \"SolicitacaoID\": 107}", MensagemChat.class);
        Intent intent = new Intent(app, RecebeuMensagemChatService.class).putExtra(MensagemChat.EXTRA_KEY, mensagem);
        Robolectric.buildIntentService(RecebeuMensagemChatService.class, intent).create().get().onHandleIntent(intent);

        synchronized (WebApiStandIn.estado()) {
            // The confirmed message is expected at index 1, after the entry already present in the
            // state.
            JsonObject salva = WebApiStandIn.estado().getAsJsonArray("MensagemChat").get(1).getAsJsonObject();
            assertEquals(2L, salva.get("MensagemChatID").getAsLong());
            assertTrue(salva.get("Recebida").getAsBoolean());
        }
    }

    /**
     * Builds a one-property JSON object used to seed the state.
     */
    private static JsonObject obj(String chave, String valor) {
        JsonObject o = new JsonObject();
        o.addProperty(chave, valor);
        return o;
    }
}
