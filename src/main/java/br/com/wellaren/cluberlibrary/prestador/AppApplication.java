/*
 * Keeps the running application object reachable through a static accessor that is set in
 * onCreate, and registers a lifecycle handler for every activity. It also chooses the web service
 * base URL: a non-empty "WEBAPI_URL" saved in app preferences wins over the URL passed in, and the
 * passed URL is always kept as the backup default.
 */
package br.com.wellaren.cluberlibrary.prestador;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

public class AppApplication extends MultiDexApplication {
    private static final String TAG = "AppApplication";

    private static AppApplication instance;

    /**
     * Returns null until onCreate has run, so callers must not use it before the application is
     * created.
     */
    public static AppApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        instance = this;

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    public void setServerUrlWebservices(String serverUrlWebservices) {
        AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP = serverUrlWebservices;
        SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        String serverUrlWebservicesPrefs = preferences.getString("WEBAPI_URL", null);
        // If the stored value is missing or empty, the argument becomes the active URL as well as
        // the backup.
        AppConfig.Defaults.setServerUrlWebservices( !TextUtils.isEmpty(serverUrlWebservicesPrefs) ? serverUrlWebservicesPrefs : serverUrlWebservices );
    }

}
