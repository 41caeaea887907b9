/*
 * Shows a web page inside the app. onCreate sets up the WebView, and getUrl picks the page from
 * the launching Intent. JavaScript and DOM storage are turned on, and the progress bar is hidden
 * the first time a page finishes loading. When the Intent has EXTRA_WEBAPI set to true, a bridge
 * object is exposed to the page as "Android"; its retornar call moves to the UI thread, sets
 * RESULT_OK with the result and the received EXTRA_OBJECT, and closes the screen. Back presses
 * walk the WebView history before leaving.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

/**
 * Página web dentro do app (AppUtil.openWebView / openWebViewForResult): EXTRA_URL, ou uma página
 * de ajuda do site pelo EXTRA_ACTION (1 = otimização de bateria, 2 = configurações da Xiaomi).
 * Uma página da web API (EXTRA_WEBAPI) devolve o resultado (p.ex. o token do cartão) chamando
 * Android.retornar(resultado) no JavaScript: a tela fecha com RESULT_OK e o resultado em
 * EXTRA_KEY_RESULT, junto do EXTRA_OBJECT recebido.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Key under which retornar stores the page's string in the result Intent that the caller
     * receives.
     */
    public static final String EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT";

    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setDisplayHomeAsUpEnabled(true, true);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_view_progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A WebViewClient that does not override URL handling makes link navigation load inside
        // this WebView instead of going to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing makes the bar visible again, so later navigations load without it.
                progressBar.setVisibility(View.GONE);
            }
        });

        // The bridge is added only when the caller asks for it; without the flag the page has no
        // "Android" object and retornar can never run.
        if (getIntent().getBooleanExtra("EXTRA_WEBAPI", false)) {
            webView.addJavascriptInterface(new WebApiInterface(), "Android");
        }

        // The bridge is registered before this first load, so the first page can already call it.
        webView.loadUrl(getUrl());
    }

    private String getUrl() {
        // EXTRA_ACTION defaults to 0, so a plain launch falls through to EXTRA_URL; actions 1 and
        // 2 ignore EXTRA_URL even if it is present.
        switch (getIntent().getIntExtra("EXTRA_ACTION", 0)) {
            case 1:
                return AppUtil.urlAdmin(this, R.string.url_ajuda_otimizacao_bateria);
            case 2:
                return AppUtil.urlAdmin(this, R.string.url_ajuda_xiaomi);
            default:
                return getIntent().getStringExtra("EXTRA_URL");
        }
    }

    /** Chamado pela página da web API (em outra thread). */
    private class WebApiInterface {

        @JavascriptInterface
        public void retornar(final String resultado) {
            // JavaScript bridge methods are called on a WebView background thread, so setResult
            // and finish are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_KEY_RESULT, resultado);
                    // EXTRA_OBJECT is sent back as received, or null when the launching Intent had
                    // none, so the caller can match the result to what it sent.
                    data.putExtra("EXTRA_OBJECT", getIntent().getSerializableExtra("EXTRA_OBJECT"));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView; only with no history does it
        // close the screen, with the default result because setResult was never called.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
