/*
 * Checks that WebViewActivity loads the URL it is given and exposes a JavaScript bridge named
 * Android only when it is opened through AppUtil.intentWebViewForResult. The first test calls the
 * bridge's retornar method by reflection, as page script would, and expects the activity to finish
 * with RESULT_OK and the string in EXTRA_KEY_RESULT. The second passes only an EXTRA_URL and
 * expects no bridge.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void theCardFormPageReturnsItsTokenToTheCaller() throws Exception {
        Activity chamador = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:8080/Cartao/FormTokenMercadoPago?tipoEntidadeID=a&usuarioID=b";
        // chamador is used only to build the intent; the WebView screen is then built from that
        // intent directly.
        Intent intent = AppUtil.intentWebViewForResult(chamador, url, true, null);

        WebViewActivity tela = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = tela.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // A página chama Android.retornar(token) no JavaScript.
        Object ponte = shadowOf(webView).getJavascriptInterface("Android");
        // getMethod finds only public methods, and setAccessible lets the call succeed even when
        // the bridge class itself is not public.
        Method retornar = ponte.getClass().getMethod("retornar", String.class);
        retornar.setAccessible(true);
        retornar.invoke(ponte, "{\"token\":\"tok-123\"}");
        // Idling runs anything the bridge posted to the main thread before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("{\"token\":\"tok-123\"}", shadowOf(tela).getResultIntent().getStringExtra("EXTRA_KEY_RESULT"));
    }

    @Test
    public void aPlainPageHasNoBridge() {
        WebViewActivity tela = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("EXTRA_URL", "http://127.0.0.1:8080/adm/TermoUso")).setup().get();
        WebView webView = tela.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8080/adm/TermoUso", shadowOf(webView).getLastLoadedUrl());
        // With only EXTRA_URL on the intent, no bridge is registered.
        assertNull(shadowOf(webView).getJavascriptInterface("Android"));
    }
}
