/*
 * Single access point for the default SharedPreferences file, where values such as USUARIO_ID and
 * WEBAPI_URL are read and written.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {

    /** The app-wide preferences: the default file, the one that ConfigActivity's settings write. */
    public static SharedPreferences getAppSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
