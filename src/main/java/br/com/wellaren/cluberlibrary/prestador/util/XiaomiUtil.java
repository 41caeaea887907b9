/*
 * Reports whether Build.MANUFACTURER equals "xiaomi" ignoring case; a null manufacturer gives
 * false, since the literal is the receiver.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.os.Build;

public class XiaomiUtil {

    /** Aparelhos Xiaomi (MIUI) precisam de ajustes de inicialização automática para o app. */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
