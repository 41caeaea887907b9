/*
 * Gives the web-API screen tests a running WebApiStandIn and a way to call it directly over HTTP.
 * iniciar must run before any screen is built: it grants location, starts the server through
 * TesteApp and stores provider 1 as the user. chamar then lets a test prepare or read server state
 * the way another screen would, and fails the test on any HTTP error status.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** Apoio dos testes das telas de entrega, gateway, parceria e venda, que rodam contra o stand-in da web API. */
class WebApiTeste {

    /** Sobe o stand-in e aponta o app para ele (TesteApp), entra como o prestador 1 com a localização permitida. */
    static void iniciar() {
        Application app = RuntimeEnvironment.getApplication();
        // antes do serviço de GPS, que TesteApp liga: sem a permissão ele não pede a localização
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TesteApp.iniciarWebApi();
        // commit writes synchronously, so the user id is stored before the caller builds a screen.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putLong("USUARIO_ID", 1).commit();
    }

    /** Chama uma ação do stand-in direto (o que outra tela ou o mapa faria antes) e devolve a resposta. */
    static JSONObject chamar(String metodo, String acao) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebApiStandIn.url() + acao).openConnection();
        c.setRequestMethod(metodo);
        // For codes of 400 and above, getInputStream throws and the body is on the error stream,
        // so the stream is chosen by code so the body can be read either way.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The failure message includes the action and the response body, so a failing call
            // shows the server's error text.
            assertTrue(acao + ": " + corpo, c.getResponseCode() < 400);
            return new JSONObject(corpo);
        }
    }
}
