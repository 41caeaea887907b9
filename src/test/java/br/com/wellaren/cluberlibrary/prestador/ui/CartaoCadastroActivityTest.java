/*
 * Exercises CartaoCadastroActivity under Robolectric against the shared state held by
 * WebApiStandIn. Every test starts the web API and stores user id 1 before building the screen,
 * and stops it afterwards. The form loads asynchronously, so tests first wait with
 * TesteApp.esperar until the city selector has a selection. They then act as the user would and
 * check the views, the latest toast, the activity result, or the newest entry of the "Cartao"
 * array. The last test makes the first gateway use a token form and registers the card from the
 * token that WebViewActivity returns.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import webapi.WebApiStandIn;

/** O cadastro de cartão com endereço de cobrança, aberto como a FormaPagamentoAcertoActivity abre, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartaoCadastroActivityTest {

    /**
     * Rebuilt by abrir() inside each test, so it is null in setUp and tearDown.
     */
    private CartaoCadastroActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        // commit() writes synchronously, so the id is in the preferences before any activity built
        // later reads it.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private void abrir() {
        // Card type "C" travels as an extra, and cadastraOCartao later expects the same letter in
        // the saved card's TipoCartao.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartaoCadastroActivity.class)
                .putExtra(CartaoCadastroActivity.EXTRA_TIPO_CARTAO, "C");
        // setup() drives the activity through create, start and resume, so views exist on return,
        // but the server-backed fields may still be loading.
        tela = Robolectric.buildActivity(CartaoCadastroActivity.class, intent).setup().get();
    }

    private String texto(int id) {
        // Reads any TextView subclass, including the edit fields, and returns its text as a
        // String.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private ClickToSelectEditText<?> campo(int id) {
        // The generic target type is inferred, and callers only read items and labels or select by
        // id, so the wildcard is enough.
        return tela.findViewById(id);
    }

    /** Preenche a data de nascimento pelo seletor de data, como o usuário. */
    private void escolherNascimento() {
        // Clicking the field opens the date picker, and ShadowDialog.getLatestDialog() hands back
        // that dialog for the next steps.
        tela.findViewById(R.id.cartao_cadastro_edit_data_nascimento).performClick();
        DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 with day 15 is 15 January 1990.
        seletor.updateDate(1990, 0, 15);
        seletor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handling may post to the main looper, so idling runs it before the
        // caller presses save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject ultimoCartao() {
        // Tests lock the object returned by estado() whenever they read or change it, because the
        // web API works on it from other threads.
        synchronized (WebApiStandIn.estado()) {
            JsonArray cartoes = WebApiStandIn.estado().getAsJsonArray("Cartao");
            // The newest card is the last element. deepCopy lets assertions run on a snapshot
            // after the lock is released, and an empty array would make get(-1) throw.
            return cartoes.get(cartoes.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void carregaOFormularioComOEnderecoDoPrestador() throws Exception {
        abrir();
        // The city is the last selector filled from the provider's address, so waiting on it means
        // the initial load has finished.
        esperar(() -> campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem() != null);
        // Two brands come from the seeded state; cadastraOCartao later selects the one with id 1.
        assertEquals(2, campo(R.id.cartao_cadastro_edit_bandeira).getItems().size());
        assertEquals("Rua Augusta", texto(R.id.cartao_cadastro_edit_logradouro));
        assertEquals("01304-001", texto(R.id.cartao_cadastro_edit_cep));
        assertEquals("São Paulo", campo(R.id.cartao_cadastro_edit_estado).getSelectedItem().getLabel());
        assertEquals("São Paulo", campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem().getLabel());
    }

    @Test
    public void cepPreencheOEnderecoDeCobranca() throws Exception {
        abrir();
        esperar(() -> campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem() != null);
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_cep, "01310200");
        // Waiting for both the looked-up street and the closed progress dialog keeps the following
        // assertions from racing the CEP lookup.
        esperar(() -> texto(R.id.cartao_cadastro_edit_logradouro).equals("Avenida Paulista") && !tela.isShowingProgressDialog());
        assertEquals("Bela Vista", texto(R.id.cartao_cadastro_edit_bairro));
        // The lookup fills street, district and city but leaves the house number empty.
        assertEquals("", texto(R.id.cartao_cadastro_edit_numero));
        assertEquals("São Paulo", campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem().getLabel());

        // A second, unknown CEP makes the screen show the not-found toast instead of changing the
        // address.
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_cep, "99999999");
        esperar(() -> tela.getString(R.string.msg_cadastro_upd_cep_nao_encontrado).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cadastraOCartao() throws Exception {
        abrir();
        esperar(() -> campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem() != null);

        // Sem os dados do cartão nada é enviado
        tela.findViewById(R.id.cartao_cadastro_btn).performClick();
        // Pressing save with the card fields empty only shows a toast, and the screen stays open.
        assertEquals(tela.getString(R.string.msg_cartao_cadastro_dados_vazio), ShadowToast.getTextOfLatestToast());

        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_numero_cartao, "4111111111111111");
        // Selects the brand item with id 1L out of the two loaded.
        campo(R.id.cartao_cadastro_edit_bandeira).setSelectedItem(1L);
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_nome, "Carlos Motorista");
        // "1230" is typed as the expiry, and the stored ValidadeMes is "12", so the first two
        // digits become the month.
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_validade, "1230");
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_cvv, "123");
        TesteApp.digitar(tela, R.id.cartao_cadastro_edit_documento, "52998224725");
        escolherNascimento();
        tela.findViewById(R.id.cartao_cadastro_btn).performClick();
        // Saving goes through the server, so the test waits until finish() has been called before
        // reading the result.
        esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        JsonObject cartao = ultimoCartao();
        // The server keeps only the last four digits, shown in masked groups.
        assertEquals("**** **** **** 1111", cartao.get("NumeroCartao").getAsString());
        assertEquals("12", cartao.get("ValidadeMes").getAsString());
        assertEquals("C", cartao.get("TipoCartao").getAsString());
        // No CEP was typed, so the billing address is still the provider's address loaded when the
        // screen opened.
        assertEquals("Rua Augusta", cartao.getAsJsonObject("Endereco").get("Logradouro").getAsString());
    }

    @Test
    public void cartaoPeloFormularioDoGateway() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // The gateway is changed before abrir() so that the screen reads it during its first
            // load.
            WebApiStandIn.estado().getAsJsonArray("Gateway").get(0).getAsJsonObject().addProperty("TokenGatewayGatewayID", 8);
        }
        abrir();
        // The form activity is started only after the gateway data arrives, so the test waits
        // until a started-for-result intent is queued.
        esperar(() -> shadowOf(tela).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult formulario = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), formulario.intent.getComponent().getClassName());
        // The URL points at the web API's token form path, with a query string added by the
        // screen.
        assertTrue(formulario.intent.getStringExtra("EXTRA_URL").startsWith(WebApiStandIn.url() + "Cartao/FormTokenMercadoPago?"));

        // O formulário do gateway devolve o token do cartão
        String token = "{\"id\":\"tok-1\",\"last_four_digits\":\"5678\",\"cardholder\":{\"identification\":{\"type\":\"CPF\",\"number\":\"52998224725\"}}}";
        // Feeding the token back hides the card number input, because the number now comes from
        // the token.
        shadowOf(tela).receiveResult(formulario.intent, Activity.RESULT_OK, new Intent().putExtra(WebViewActivity.EXTRA_KEY_RESULT, token));
        assertEquals(View.GONE, tela.findViewById(R.id.cartao_cadastro_textInput_numero_cartao).getVisibility());
        // The address still loads on its own schedule, so the test waits for the city again before
        // saving.
        esperar(() -> campo(R.id.cartao_cadastro_edit_cidade).getSelectedItem() != null);

        // The birth date is still filled by hand, as the token does not supply it.
        escolherNascimento();
        tela.findViewById(R.id.cartao_cadastro_btn).performClick();
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The masked number ends with the token's last_four_digits, not with typed digits.
        assertEquals("**** **** **** 5678", ultimoCartao().get("NumeroCartao").getAsString());
    }
}
