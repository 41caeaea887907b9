package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import webapi.WebApiStandIn;

/** Apoio dos testes das telas: abrir com os extras do chamador, confirmar diálogos, ler a tela de erro/vazio. */
class TelaTeste {

    static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent.setClass(RuntimeEnvironment.getApplication(), tela)).setup().get();
    }

    /** Toca o botão positivo do último diálogo (android.app ou appcompat). */
    static void confirmar() {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** O objSolicitacao da solicitação no estado do stand-in (use dentro de synchronized (WebApiStandIn.estado())). */
    static JsonObject solicitacao(long id) {
        return registro(id).getAsJsonObject("objSolicitacao");
    }

    /** Um campo (número) do destino da solicitação, no estado do stand-in; 0 se não há. */
    static long destino(long id, long destinoID, String campo) {
        synchronized (WebApiStandIn.estado()) {
            for (JsonElement d : registro(id).getAsJsonArray("lstDestino")) {
                if (d.getAsJsonObject().get("DestinoID").getAsLong() == destinoID) {
                    JsonElement v = d.getAsJsonObject().get(campo);
                    return v == null || v.isJsonNull() ? 0 : v.getAsJsonPrimitive().isBoolean() ? (v.getAsBoolean() ? 1 : 0) : v.getAsLong();
                }
            }
        }
        throw new AssertionError("Destino " + destinoID + " não está no stand-in");
    }

    private static JsonObject registro(long id) {
        for (JsonElement e : WebApiStandIn.estado().getAsJsonArray("Solicitacao")) {
            if (e.getAsJsonObject().getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("Solicitação " + id + " não está no stand-in");
    }

    /** O texto da tela de erro/vazio (ErrorView: imagem, título, subtítulo). */
    static String mensagem(Activity tela) {
        return ((TextView) ((ViewGroup) tela.findViewById(R.id.error_view)).getChildAt(2)).getText().toString();
    }

    /** Escolhe a data no DateEditText como o usuário: toca o campo e confirma o calendário. */
    static void escolherData(Activity tela, int id, int ano, int mes, int dia) {
        View campo = tela.findViewById(id);
        // o DateEditText liga o toque ao se desenhar
        campo.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        campo.performClick();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(ano, mes, dia);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toca o botão de previsão, informa os minutos e espera o aviso de enviada. */
    static void informarPrevisao(AppCompatActivity tela, int botao, String minutos) throws InterruptedException {
        tela.findViewById(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enviarPrevisao(tela, minutos);
        TesteApp.esperar(() -> tela.getString(R.string.msg_previsao_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Informa os minutos no diálogo de previsão aberto e toca enviar. */
    static void enviarPrevisao(AppCompatActivity tela, String minutos) {
        Dialog dialog = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("PrevisaoDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.previsao_edit_minutos)).setText(minutos);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
