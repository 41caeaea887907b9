package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;

import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import br.com.wellaren.cluberlibrary.prestador.AppApplication;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import webapi.WebApiStandIn;

/** Apoio dos testes das telas da conta, que rodam contra o stand-in da web API. */
class ContaTeste {

    /** Sobe o stand-in e aponta o app para ele. */
    static void iniciarWebApi() throws Exception {
        WebApiStandIn.start();
        AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());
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

    /** Espera a tela abrir outra e devolve o Intent dela. */
    static Intent esperarProximaTela(Activity activity) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(activity);
        esperar(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** O login de um cadastro em andamento, com as etapas dadas já feitas. */
    static LoginPrestador login(long prestadorID, boolean temFoto, boolean temEndereco, boolean temVeiculo, boolean temDocumento) {
        return new Gson().fromJson("{\"objPrestador\":{\"PrestadorID\":" + prestadorID + ",\"PrestadorNome\":\"Ana\",\"Senha\":\"x\"},"
                + "\"TemFoto\":" + temFoto + ",\"TemEndereco\":" + temEndereco + ",\"TemVeiculo\":" + temVeiculo
                + ",\"TemDocumento\":" + temDocumento + ",\"TemConta\":false}", LoginPrestador.class);
    }

    static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Responde à escolha de imagem que a tela abriu (ACTION_GET_CONTENT) com uma imagem PNG. */
    static void escolherImagem(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] png = out.toByteArray();

        Uri uri = Uri.parse("content://imagens/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));

        ShadowActivity.IntentForResult escolha = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_CHOOSER.equals(escolha.intent.getAction()));
        // Tira o seletor também da fila das telas abertas (esperarProximaTela).
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(escolha.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
