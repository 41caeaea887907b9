/*
 * Robolectric tests of two application-wide behaviours: which web API address AppConfig.Defaults
 * reports after setServerUrlWebservices, and the foreground flag MyLifecycleHandler derives from
 * activity starts and stops. Both touch process-wide state, the default preferences and static
 * counters.
 */
package br.com.wellaren.cluberlibrary.prestador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void storedWebApiUrlWinsOverThePassedOneWhichStaysTheBackup() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // The application Robolectric created is the same instance AppApplication.get returns.
        assertSame(app, AppApplication.get());

        app.setServerUrlWebservices("http://127.0.0.1:1/passed/");
        // With no WEBAPI_URL stored, the address passed in is used.
        assertEquals("http://127.0.0.1:1/passed/", AppConfig.Defaults.getServerUrlWebservices());

        // commit writes synchronously, so the next setServerUrlWebservices already sees the stored
        // value.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putString("WEBAPI_URL", "http://127.0.0.1:2/stored/").commit();
        app.setServerUrlWebservices("http://127.0.0.1:1/passed/");
        assertEquals("http://127.0.0.1:2/stored/", AppConfig.Defaults.getServerUrlWebservices());
        // The passed address is not lost: it becomes the backup.
        assertEquals("http://127.0.0.1:1/passed/", AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP);
    }

    @Test
    public void theAppKnowsWhileOneOfItsScreensIsVisible() {
        // Usado pela oferta de corrida e pelo ícone flutuante para abrir a tela ou só notificar
        boolean antes = MyLifecycleHandler.isApplicationInForeground();
        // Starting the activity lifts the started count above the stopped count; the earlier value
        // is kept because the counters are static and may include earlier activities.
        ActivityController<Activity> tela = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(MyLifecycleHandler.isApplicationInForeground());
        tela.stop();
        // After stop the counts return to their earlier relation, whatever it was.
        assertEquals(antes, MyLifecycleHandler.isApplicationInForeground());
    }
}
