/*
 * Helpers shared by the account-screen tests. The first builds a LoginPrestador for a registration
 * in progress from hand-written JSON, marking the chosen steps as done. The second plays the
 * user's answer to an image chooser that the screen under test has already started.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;

import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;

/** Apoio dos testes das telas da conta, que rodam contra o stand-in da web API. */
class ContaTeste {

    /** O login de um cadastro em andamento, com as etapas dadas já feitas. */
    static LoginPrestador login(long prestadorID, boolean temFoto, boolean temEndereco, boolean temVeiculo, boolean temDocumento) {
        // Gson maps the keys onto LoginPrestador. The booleans are concatenated as true/false
        // literals, so login(1, true, false, false, false) yields TemFoto true and TemEndereco
        // false. TemConta is always false.
        return new Gson().fromJson("{\"objPrestador\":{\"PrestadorID\":" + prestadorID + ",\"PrestadorNome\":\"Ana\",\"Senha\":\"x\"},"
                + "\"TemFoto\":" + temFoto + ",\"TemEndereco\":" + temEndereco + ",\"TemVeiculo\":" + temVeiculo
                + ",\"TemDocumento\":" + temDocumento + ",\"TemConta\":false}", LoginPrestador.class);
    }

    /** Responde à escolha de imagem que a tela abriu (ACTION_GET_CONTENT) com uma imagem PNG. */
    static void escolherImagem(Activity activity) {
        // A blank 40x30 bitmap is encoded as PNG so the screen receives real image bytes that a
        // bitmap decoder can read.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] png = out.toByteArray();

        // nanoTime makes the Uri differ on each call, so two images chosen in one test get
        // separate registrations in the shadow content resolver.
        Uri uri = Uri.parse("content://imagens/" + System.nanoTime());
        // The supplier builds a new stream each time, so the screen can open the same Uri more
        // than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));

        ShadowActivity.IntentForResult escolha = shadowOf(activity).getNextStartedActivityForResult();
        // Precondition: the screen must already have started a chooser. Otherwise this fails
        // before any result is delivered.
        assertTrue(Intent.ACTION_CHOOSER.equals(escolha.intent.getAction()));
        // Tira o seletor também da fila das telas abertas (esperarProximaTela).
        shadowOf(activity).getNextStartedActivity();
        // Delivers RESULT_OK with the Uri as the result data, which is the shape a picker returns,
        // to the same request that was started.
        shadowOf(activity).receiveResult(escolha.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
