package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import br.com.wellaren.cluberlibrary.prestador.AppApplication;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** Apoio dos testes das telas de entrega, gateway, parceria e venda, que rodam contra o stand-in da web API. */
class TelasBTeste {

    /** Sobe o stand-in, aponta o app para ele, entra como o prestador 1 e liga o serviço de GPS das telas. */
    static void iniciar() {
        WebApiStandIn.start();
        AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putLong("USUARIO_ID", 1).commit();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsServiceBind gps = Robolectric.buildService(GpsServiceBind.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class), gps.onBind(new Intent()));
    }

    /** Roda a main thread (onde o Volley entrega as respostas) até a condição valer, por até 15 s. */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("a web API não respondeu a tempo", condicao.getAsBoolean());
    }

    /** Chama uma ação do stand-in direto (o que outra tela ou o mapa faria antes) e devolve a resposta. */
    static JSONObject chamar(String metodo, String acao) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebApiStandIn.url() + acao).openConnection();
        c.setRequestMethod(metodo);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(acao + ": " + corpo, c.getResponseCode() < 400);
            return new JSONObject(corpo);
        }
    }
}
