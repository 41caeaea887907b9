/*
 * Tests FaleConoscoActivity with nobody logged in, since USUARIO_ID is removed first. setUp opens
 * the screen, enables the GPS provider, feeds one position and waits for the button layout to
 * appear. Only then is the form used. The tests cover sending a complete form, which creates one
 * Atendimento for FilialID 1 and ends with a notice that closes the screen. They also cover an
 * empty subject blocking the send, the WhatsApp button opening a conversation with the typed
 * message, and the contact phone starting the dialer.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * O fale conosco aberto pelo link da tela de login, sem ninguém entrado: o aparelho está na
 * Av. Paulista, e a filial da cidade (São Paulo) dá o telefone e o WhatsApp de contato.
 */
@RunWith(RobolectricTestRunner.class)
public class FaleConoscoActivityTest {

    /**
     * Opened in setUp before the position is fed, so every test works on a screen that already
     * received the fix.
     */
    private FaleConoscoActivity tela;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        Context app = RuntimeEnvironment.getApplication();
        // Removed and committed before the screen opens, so it starts with no user id stored.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().remove("USUARIO_ID").commit();
        tela = TelaTeste.abrir(FaleConoscoActivity.class, new Intent());

        // o primeiro fixo do GPS
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider is enabled before TesteApp.posicao sends the position, so the fix is for an
        // enabled GPS provider.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TesteApp.posicao(-23.561414, -46.655881);
        // The button layout becomes visible only after the position is handled. Waiting here keeps
        // every test from touching the form too early.
        TesteApp.esperar(() -> tela.findViewById(R.id.fale_conosco_btn_layout).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Types into the email, subject and message fields in that order. An empty string leaves a
     * field blank, which semAssuntoNaoEnvia relies on.
     */
    private void preencher(String email, String assunto, String mensagem) {
        TesteApp.digitar(tela, R.id.fale_conosco_edit_email, email);
        TesteApp.digitar(tela, R.id.fale_conosco_edit_assunto, assunto);
        TesteApp.digitar(tela, R.id.fale_conosco_edit_mensagem, mensagem);
    }

    @Test
    public void enviarAbreOAtendimentoNaFilial() throws Exception {
        preencher("ana@exemplo.com", "Cadastro", "Quero ser motorista");
        tela.findViewById(R.id.fale_conosco_btn).performClick();
        // Polls the Atendimento array in the shared state under its monitor until it holds exactly
        // one entry.
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                return WebApiStandIn.estado().getAsJsonArray("Atendimento").size() == 1;
            }
        });
        synchronized (WebApiStandIn.estado()) {
            JsonObject atendimento = WebApiStandIn.estado().getAsJsonArray("Atendimento").get(0).getAsJsonObject();
            assertEquals("Quero ser motorista", atendimento.get("Mensagem").getAsString());
            // FilialID 1 is the branch expected for the position fed in setUp.
            assertEquals(1, atendimento.get("FilialID").getAsLong());
        }

        // o aviso de enviado fecha a tela
        // (o diálogo de progresso também é um AlertDialog: espera o aviso, que vem depois dele)
        TesteApp.esperar(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // TelaTeste.confirmar answers the notice waited for above. The screen must then be
        // finishing right away, with no further wait.
        TelaTeste.confirmar();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semAssuntoNaoEnvia() {
        preencher("ana@exemplo.com", "", "Quero ser motorista");
        tela.findViewById(R.id.fale_conosco_btn).performClick();

        // The error is set on the subject's TextInputLayout, not on the edit text inside it.
        assertEquals(tela.getString(R.string.msg_fale_conosco_assunto_vazio), ((TextInputLayout) tela.findViewById(R.id.fale_conosco_textInput_assunto)).getError());
        // No dialog at all means validation stopped the send before any progress dialog opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whatsappAbreAConversaComAMensagem() {
        preencher("", "", "Oi");
        // The phone typed here is not the one in the expected link: the number comes from the
        // branch's contact data, and only the message "Oi" goes into the text parameter.
        TesteApp.digitar(tela, R.id.fale_conosco_edit_telefone, "11987654321");
        tela.findViewById(R.id.fale_conosco_btn_whatsapp).performClick();

        assertEquals("https://wa.me/+5511940040000/?text=Oi", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void tocarNoTelefoneLigaParaAFilial() {
        // o discador do aparelho
        ResolveInfo discador = new ResolveInfo();
        discador.activityInfo = new ActivityInfo();
        discador.activityInfo.packageName = "discador";
        discador.activityInfo.name = "Discador";
        discador.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers a resolver for ACTION_DIAL with this tel: URI. Robolectric's package manager
        // resolves nothing by default, so without it no activity matches the dial intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01140040000")), discador);
        tela.findViewById(R.id.fale_conosco_text_telefone_contato).performClick();

        Intent ligar = shadowOf(tela).getNextStartedActivity();
        // The dial intent must carry ACTION_DIAL and the branch number as its tel: data.
        assertEquals(Intent.ACTION_DIAL, ligar.getAction());
        assertEquals("tel:01140040000", ligar.getDataString());
    }
}
