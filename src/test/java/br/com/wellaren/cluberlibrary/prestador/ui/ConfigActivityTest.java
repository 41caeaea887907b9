/*
 * Exercises ConfigActivity's PreferenceFragment under Robolectric. Each test opens the screen,
 * finds preferences through their string-resource keys and clicks them as the preference screen
 * would. It then checks the shared preferences, the started intents, the local broadcasts and the
 * WebApiStandIn JSON state. setUp starts the web API, seeds ADM_URL and EXIBE_DESATIVAR_SEGURO,
 * and registers one LocalBroadcastManager receiver whose actions collect in avisos, so a test only
 * has to look for its action there. The rotation test holds the state's lock across setup and
 * recreate, so a reply that needs the lock lands after the first activity is gone.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** As configurações, abertas pelo menu lateral, com o prestador 1 e as opções do sistema semeado. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * The application context; it serves the preferences, the local broadcasts and the sensor
     * service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every received action is appended in arrival order. JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> avisos = new ArrayList<>();
    private SharedPreferences prefs;
    private ConfigActivity tela;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(app);
        // commit writes synchronously, so the values are stored before the activity reads them
        // during setup. ADM_URL is the prefix of the share, privacy and deletion URLs asserted
        // below.
        prefs.edit().putString("ADM_URL", "https://adm.exemplo.com/").putBoolean("EXIBE_DESATIVAR_SEGURO", true).commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent.getAction());
            }
        }, new IntentFilter() {{
            addAction("ACTION_MAPS_STYLE");
            addAction("ACTION_ANIMATION_BTN_ONLINE");
            addAction("ACTION_FLOATING_WIDGET_SHOW");
            addAction("ACTION_LOGOUT");
        }});
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private ActivityController<ConfigActivity> abrir() {
        // setup() runs create, start and resume; mostrar then binds tela and fragment to that
        // activity.
        return mostrar(Robolectric.buildActivity(ConfigActivity.class).setup());
    }

    /**
     * Shared by abrir and the rotation test. Idling first lets the fragment transaction commit
     * before findFragmentById looks it up.
     */
    private ActivityController<ConfigActivity> mostrar(ActivityController<ConfigActivity> controller) {
        tela = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // A framework PreferenceFragment, so it lives in the platform FragmentManager, not the
        // support one, and is placed in android.R.id.content.
        fragment = (PreferenceFragment) tela.getFragmentManager().findFragmentById(android.R.id.content);
        return controller;
    }

    private Preference pref(int chave) {
        // The key string is resolved on the current activity, so after mostrar the lookup targets
        // the new screen.
        return fragment.findPreference(tela.getString(chave));
    }

    private void tocar(Preference preference) {
        // Passing the preference screen runs the click path that a tap in the list would take. The
        // idle then runs any work the click posted.
        preference.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Escolhe a opção da lista, como no diálogo da ListPreference. */
    private void escolher(int chave, int opcao) {
        tocar(pref(chave));
        // Clicks row opcao of the ListPreference's dialog. The stored value is the entry at the
        // same index in the values array, as the tests assert.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Support entries are matched by title within their category. The method returns null when
     * none matches, which comBussolaPodeCalibrarOGps relies on.
     */
    private Preference suporte(int titulo) {
        PreferenceCategory suporte = (PreferenceCategory) pref(R.string.pref_category_suporte_key);
        for (int i = 0; i < suporte.getPreferenceCount(); i++) {
            if (tela.getString(titulo).contentEquals(suporte.getPreference(i).getTitle())) {
                return suporte.getPreference(i);
            }
        }
        return null;
    }

    @Test
    public void compartilharMandaOLinkDoApp() {
        abrir();
        tocar(pref(R.string.pref_share_key));

        Intent escolha = shadowOf(tela).getNextStartedActivity();
        // The share goes through a chooser, so the text sits in the inner intent carried under
        // EXTRA_INTENT.
        assertEquals("https://adm.exemplo.com/Compartilhar/2",
                ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void estiloDoMapaGuardaEAvisaOMapa() {
        abrir();
        escolher(R.string.pref_maps_style_key, 1);

        assertEquals(tela.getResources().getStringArray(R.array.pref_maps_style_values)[1], prefs.getString("MAPS_STYLE", null));
        assertTrue(avisos.contains("ACTION_MAPS_STYLE"));
    }

    @Test
    public void animacaoDoBotaoGuardaEAvisaOMapa() {
        abrir();
        escolher(R.string.pref_animation_btn_online_key, 1);

        assertEquals(tela.getResources().getStringArray(R.array.pref_animation_btn_online_values)[1], prefs.getString("ANIMATION_BTN_ONLINE", null));
        assertTrue(avisos.contains("ACTION_ANIMATION_BTN_ONLINE"));
    }

    @Test
    public void seguroViagemVemDoCadastroEVoltaParaEle() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Set on the server before opening, so the screen's lookup of the insurance option
            // reads true.
            WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().addProperty("DesativaSeguroViagem", true);
        }
        abrir();
        CheckBoxPreference seguro = (CheckBoxPreference) pref(R.string.pref_desativar_seguro_viagem_key);
        // The checked state comes from the server after the screen opens, so the test polls
        // instead of asserting at once.
        TesteApp.esperar(seguro::isChecked);

        tocar(seguro);
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                return !WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().get("DesativaSeguroViagem").getAsBoolean();
            }
        });
        // The default here is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("DESATIVA_SEGURO_VIAGEM", true));
    }

    /** A resposta que chega depois de a tela girar não quebra o app, e a tela nova mostra o valor. */
    @Test
    public void seguroViagemConsultadoAntesDeGirarChegaNaTelaNova() throws Exception {
        ActivityController<ConfigActivity> controller;
        // Holding the lock through setup and recreate keeps the first screen's request from
        // completing until that screen has been replaced.
        synchronized (WebApiStandIn.estado()) {
            WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().addProperty("DesativaSeguroViagem", true);
            controller = Robolectric.buildActivity(ConfigActivity.class).setup().recreate();
        }
        // Binds tela and fragment to the recreated activity before its checkbox is polled.
        mostrar(controller);
        TesteApp.esperar(((CheckBoxPreference) pref(R.string.pref_desativar_seguro_viagem_key))::isChecked);
    }

    /** Falha a gravação depois que a tela fechou: nada mais a fazer nela, e o app segue. */
    @Test
    public void seguroViagemQueFalhaDepoisDeFecharNaoQuebra() throws Exception {
        ActivityController<ConfigActivity> controller = abrir();
        // With the server stopped before the click, the save request started by the click fails.
        WebApiStandIn.stop();
        pref(R.string.pref_desativar_seguro_viagem_key).performClick(fragment.getPreferenceScreen());
        // The activity is destroyed right after the click, before the failure can be handled.
        controller.pause().stop().destroy();
        // Idles the main looper every 10 ms for one second, so a late failure callback runs after
        // destroy. The test passes if nothing throws.
        for (long fim = System.currentTimeMillis() + 1000; System.currentTimeMillis() < fim; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconeFlutuanteLigadoAvisaOMapa() {
        abrir();
        tocar(pref(R.string.pref_icone_flutuante_key));

        // The default is false, so only a stored true passes.
        assertTrue(prefs.getBoolean("ICONE_FLUTUANTE", false));
        assertTrue(avisos.contains("ACTION_FLOATING_WIDGET_SHOW"));
    }

    @Test
    public void appDoMapaSoSeEscolheSemSelecionarACadaVez() {
        abrir();
        // sem abrir a rota automática, a opção de abrir no app sai
        assertNull(pref(R.string.pref_app_mapa_app_key));
        assertFalse(pref(R.string.pref_app_mapa_key).isEnabled());

        // Toggling the option that selects an app each time enables the app-choice preference.
        tocar(pref(R.string.pref_app_mapa_selecionar_key));
        assertTrue(pref(R.string.pref_app_mapa_key).isEnabled());
    }

    @Test
    public void aparelhoXiaomiGanhaAAjuda() {
        // The manufacturer is read when the screen builds its support category, so it must be set
        // before abrir.
        ShadowBuild.setManufacturer("Xiaomi");
        abrir();

        Intent ajuda = suporte(R.string.pref_xiaomi).getIntent();
        assertEquals(WebViewActivity.class.getName(), ajuda.getComponent().getClassName());
        // The default of 0 makes a missing extra fail.
        assertEquals(2, ajuda.getIntExtra("EXTRA_ACTION", 0));
    }

    @Test
    public void comBussolaPodeCalibrarOGps() {
        // First opening, with no magnetic sensor: no calibration entry is present.
        assertNull(suporteAoAbrir());
        // Adds a magnetic-field sensor to the shadow SensorManager before the second opening, so
        // that screen offers calibration.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        assertEquals(CalibrarGpsActivity.class.getName(), suporteAoAbrir().getIntent().getComponent().getClassName());
    }

    /**
     * Builds a new screen on each call, so the second call sees the sensor added in between.
     */
    private Preference suporteAoAbrir() {
        abrir();
        return suporte(R.string.pref_calibrar_gps);
    }

    @Test
    public void politicaDePrivacidadeAbreAPagina() {
        abrir();
        tocar(pref(R.string.pref_politica_privacidade_key));

        Intent pagina = shadowOf(tela).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pagina.getComponent().getClassName());
        // The URL is the seeded ADM_URL followed by PoliticaPrivacidade.
        assertEquals("https://adm.exemplo.com/PoliticaPrivacidade", pagina.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void excluirCadastroSaiDaContaEAbreAPaginaDeExclusao() {
        abrir();
        tocar(pref(R.string.pref_excluir_cadastro_key));
        // The deletion asks for confirmation first; confirmar clicks its positive button.
        TelaTeste.confirmar();

        assertEquals(0, prefs.getLong("USUARIO_ID", 0));
        // Started for result, so receiveResult below can play the page being closed.
        Intent pagina = shadowOf(tela).getNextStartedActivityForResult().intent;
        String url = pagina.getStringExtra("EXTRA_URL");
        assertTrue(url.startsWith("https://adm.exemplo.com/ExcluirCadastro/2/"));
        // The last path segment is URL-decoded and then passed to CryptoSecurity.decrypt, and must
        // give "1".
        assertEquals("1", CryptoSecurity.decrypt(Uri.decode(url.substring(url.lastIndexOf('/') + 1))));

        // a página fechada pede a saída da tela principal
        shadowOf(tela).receiveResult(pagina, Activity.RESULT_OK, null);
        // Runs the result handling that sends ACTION_LOGOUT.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(avisos.contains("ACTION_LOGOUT"));
    }
}
