package br.com.wellaren.cluberlibrary.prestador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void storedWebApiUrlWinsOverThePassedOneWhichStaysTheBackup() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AppApplication.get());

        app.setServerUrlWebservices("http://127.0.0.1:1/passed/");
        assertEquals("http://127.0.0.1:1/passed/", AppConfig.Defaults.getServerUrlWebservices());

        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putString("WEBAPI_URL", "http://127.0.0.1:2/stored/").commit();
        app.setServerUrlWebservices("http://127.0.0.1:1/passed/");
        assertEquals("http://127.0.0.1:2/stored/", AppConfig.Defaults.getServerUrlWebservices());
        assertEquals("http://127.0.0.1:1/passed/", AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP);
    }
}
