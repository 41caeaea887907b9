/*
 * Feeds ConfigSistema.decodeJson with server answers and checks, in the app's SharedPreferences,
 * what saveConfig stored. That covers the server clock offset and time zone, GPS intervals with
 * zeros replaced by AppConfig.Defaults.TS_GPS, feature flags and the web API URL. The second test
 * also reads from the shadow application whether saveConfig started ManutencaoStatusService.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/** O que ConfigSistema.saveConfig guarda da configuração que o servidor manda. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSistemaTest {

    /**
     * JUnit builds a new instance per test and Robolectric a new application, so each test starts
     * with empty preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(app);

    @Test
    public void theServerAnswerStoresTheClockOffsetTheFlagsAndTheFallbacks() {
        TimeZone fuso = TimeZone.getDefault();
        // The formatter below uses the default zone, set to GMT-3 to match the FusoHorario of -3
        // sent with the time; finally restores the old zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-3"));
        try {
            // The server clock is sent 90 s ahead of the device; the pattern has no milliseconds,
            // so up to 999 ms is lost.
            String servidor = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 90000));
            ConfigSistema config = ConfigSistema.decodeJson("{\"DataHoraServidor\":\"" + servidor + "\",\"FusoHorario\":-3,\"TS_GPS\":0,"
                    + "\"TS_GPS_EmViagem\":0,\"TS_GPS_Disponivel_Prestador\":30,\"UtilizaFinalizarOffLine\":true,\"VersaoFinalizarOffLineLib\":226,"
                    + "\"UtilizaAudioChat\":true,\"VisibilidadeAvaliacoesPrestador\":3,\"AdmURL\":\"http://127.0.0.1:1/adm/\"}");
            config.saveConfig(app, true);
        } finally {
            TimeZone.setDefault(fuso);
        }

        // 90 s less up to 999 ms dropped in formatting gives 89 to 90 s; the delta of 1 accepts
        // either count.
        assertEquals(89, prefs.getLong("SEGUNDOS_DIFERENCA_SERVIDOR", 0), 1);
        assertEquals(-3, prefs.getInt("FUSO_HORARIO_SERVIDOR", 0));
        // TS_GPS and TS_GPS_EmViagem were sent as 0 and read back as the default, while the
        // nonzero 30 below is kept as sent.
        assertEquals(AppConfig.Defaults.TS_GPS, prefs.getInt("TS_GPS", 0));
        assertEquals(AppConfig.Defaults.TS_GPS, prefs.getInt("TS_GPS_EM_VIAGEM", 0));
        assertEquals(30, prefs.getInt("TS_GPS_DISPONIVEL_PRESTADOR", 0));
        // O finalizar offline só vale para servidores de nível até 225 (o desta biblioteca)
        assertFalse(prefs.getBoolean("UTILIZA_FINALIZAR_OFFLINE", true));
        // As chaves com espaço são as que o chat e as avaliações leem
        assertTrue(prefs.getBoolean(" UTILIZA_AUDIO_CHAT", false));
        // Here and in the two flag checks above, the default passed differs from the expected
        // value, so each assertion fails if the key was never written.
        assertEquals(3, prefs.getInt(" VISIBILIDADE_AVALIACOES_PRESTADOR", 0));
        assertEquals("http://127.0.0.1:1/adm/", prefs.getString("ADM_URL", null));
    }

    @Test
    public void aNewWebApiUrlIsUsedAndLeavingMaintenanceRechecksIt() {
        // Starting from a different URL makes the change visible.
        AppConfig.Defaults.setServerUrlWebservices("http://127.0.0.1:1/manutencao/");
        ConfigSistema.decodeJson("{\"WebApiURL\":\"http://127.0.0.1:1/api/\"}").saveConfig(app, false);

        assertEquals("http://127.0.0.1:1/api/", AppConfig.Defaults.getServerUrlWebservices());
        assertEquals("http://127.0.0.1:1/api/", prefs.getString("WEBAPI_URL", null));
        // With false as the second argument, the change of URL also starts
        // ManutencaoStatusService; this call takes that start off the shadow's queue.
        assertEquals(ManutencaoStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Da própria web API: troca o endereço, sem nova verificação; sem endereço, mantém o atual
        AppConfig.Defaults.setServerUrlWebservices("http://127.0.0.1:1/manutencao/");
        ConfigSistema.decodeJson("{\"WebApiURL\":\"http://127.0.0.1:1/api/\"}").saveConfig(app, true);
        assertEquals("http://127.0.0.1:1/api/", AppConfig.Defaults.getServerUrlWebservices());
        // A WebApiURL of only a space does not replace the current URL.
        ConfigSistema.decodeJson("{\"WebApiURL\":\" \"}").saveConfig(app, false);
        assertEquals("http://127.0.0.1:1/api/", AppConfig.Defaults.getServerUrlWebservices());
        // The queue was emptied at the check above, so null proves neither later call started the
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
