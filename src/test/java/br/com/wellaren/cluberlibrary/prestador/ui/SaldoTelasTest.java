/*
 * Robolectric tests for the balance screens opened from the dashboard, run against the
 * WebApiStandIn JSON state for prestador 1. Screens that need the dashboard get it through
 * abrirDoPainel, which first fetches it from the API. Payment and period choices go through
 * escolherForma and escolherPeriodo. These build the chooser activity from the Intent the screen
 * started, click an item and hand its result back with receiveResult, as the system would. A
 * payment then passes through confirmar, sometimes through a web form answered by
 * responderFormulario, and ends with esperarMensagem reading the answer dialog. The checks look at
 * that dialog text, the result code and the balance left in the state.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.adapter.SaldoHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.adapter.ValorRecargaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardPeriodicidadePrePago;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.classe.SaldoHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.DateEditText;
import webapi.WebApiStandIn;

/**
 * As telas de saldo que o painel abre (recarga, acerto, período pré-pago, extrato) contra o
 * stand-in: o prestador 1 tem saldo de R$ 50, o cartão 1 (válido) e o 2 (token vencido).
 */
@RunWith(RobolectricTestRunner.class)
public class SaldoTelasTest {

    /**
     * Same setup as the other screen tests: the API is up and prestador 1 is stored as the user
     * before any screen is built.
     */
    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        // Stops the API started in setUp after every test.
        WebApiStandIn.stop();
    }

    /**
     * Returns the live record, so addProperty on it changes what the API serves next. It takes no
     * lock itself, so callers that change or read state wrap it in a synchronized block on the
     * state.
     */
    private static JsonObject registro(String lista, int i) {
        return WebApiStandIn.estado().getAsJsonArray(lista).get(i).getAsJsonObject();
    }

    /**
     * Reads prestador 1's balance under the state's lock. The balance starts at 50, and the
     * payment tests check it after the answer dialog appears.
     */
    private static double saldo() {
        synchronized (WebApiStandIn.estado()) {
            return registro("Prestador", 0).get("Saldo").getAsDouble();
        }
    }

    /** Como o painel abre a tela: com o Dashboard que ele carregou. */
    private static <T extends Activity> T abrirDoPainel(Class<T> tela) throws Exception {
        // Fetches the dashboard after any state changes the test made, so the screen starts from
        // the changed values, then passes it in the Intent as the dashboard would.
        Dashboard painel = Dashboard.decodeJson(WebApiTeste.chamar("GET", "Prestador/Dashboard?prestadorID=1").getString("Dashboard"));
        return Robolectric.buildActivity(tela, new Intent(RuntimeEnvironment.getApplication(), tela).putExtra(Dashboard.EXTRA_KEY, painel)).setup().get();
    }

    /** Toca o botão, escolhe na FormaPagamentoAcertoActivity a forma que casa e devolve à tela o resultado dela. */
    @SuppressWarnings("unchecked")
    private static void escolherForma(Activity tela, int botao, Predicate<FormaPagamentoAcerto> qual) throws Exception {
        // The screen starts the chooser for a result. Both the for-result record and the plain
        // started-activity record are taken off the queue, so a later check of the next started
        // screen sees only screens started after this one.
        tela.findViewById(botao).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).getNextStartedActivity();
        // The chooser must be asked for partnership payment forms.
        assertTrue(pedido.intent.getBooleanExtra("EXTRA_PARCERIA", false));
        FormaPagamentoAcertoActivity formas = Robolectric.buildActivity(FormaPagamentoAcertoActivity.class, pedido.intent).setup().get();
        RecyclerView lista = formas.findViewById(R.id.lista_simples_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        // The chooser's list holds other items besides forms. The loop skips those and stops at
        // the first form the predicate accepts; if none matches, it runs past the end of the list.
        List<Object> itens = ((GenericAdapter<Object, ?>) lista.getAdapter()).getList();
        int i = 0;
        while (!(itens.get(i) instanceof FormaPagamentoAcerto) || !qual.test((FormaPagamentoAcerto) itens.get(i))) i++;
        ((GenericAdapter<Object, ?>) lista.getAdapter()).onClick(lista, i);
        // Clicking sets the chooser's result, and receiveResult delivers it to the screen as the
        // system would. The screen then shows the chosen form's description on the button it was
        // opened from.
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(formas).getResultCode(), shadowOf(formas).getResultIntent());
        assertEquals(((FormaPagamentoAcerto) itens.get(i)).getDescricao(), ((TextView) tela.findViewById(botao)).getText().toString());
    }

    private static Predicate<FormaPagamentoAcerto> cartao(long id) {
        // Matches a card form by its card ID: card 1 pays directly, while card 2 goes through the
        // web form before paying.
        return f -> f.isCartao() && f.getCartao().getCartaoID() == id;
    }

    /**
     * Accepts any form that is not a card; the tests use it to choose Pix.
     */
    private static final Predicate<FormaPagamentoAcerto> PIX = f -> !f.isCartao();

    /**
     * The last confirmation dialog tapped, kept so that esperarMensagem can tell the answer dialog
     * apart from it.
     */
    private Dialog confirmacao;

    /** Toca em Confirmar no diálogo aberto. */
    private void confirmar() {
        // button1 is the positive button. The latest dialog must be the confirmation opened by the
        // OK tap that came just before.
        confirmacao = ShadowDialog.getLatestDialog();
        confirmacao.findViewById(android.R.id.button1).performClick();
    }

    /** Espera a resposta e devolve a mensagem do diálogo que a tela mostrou. */
    private String esperarMensagem() throws InterruptedException {
        // The answer must be a dialog newer than the confirmation, not the ProgressDialog shown
        // while the request runs, and it must be showing; only then is its message read.
        TesteApp.esperar(() -> ShadowDialog.getLatestDialog() != confirmacao && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Responde ao formulário web que a tela abriu (cartão ou impressão do aparelho) como a WebViewActivity responde. */
    private static String responderFormulario(Activity tela, String resultado) throws InterruptedException {
        // Waits for the screen to start its next activity and keeps that Intent to return its
        // class name.
        Intent formulario = TesteApp.esperarProximaTela(tela);
        // The same start is also recorded for result, and its request Intent is used to hand back
        // RESULT_OK with the form's value under EXTRA_KEY_RESULT.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra(WebViewActivity.EXTRA_KEY_RESULT, resultado));
        return formulario.getComponent().getClassName();
    }

    // ********** SaldoAdicionarActivity (o painel a abre sem extras)

    private static ValorRecargaAdapter valores(Activity tela) throws InterruptedException {
        // The values come from the API, so the adapter exists only after they load.
        RecyclerView lista = tela.findViewById(R.id.saldo_adicionar_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return (ValorRecargaAdapter) lista.getAdapter();
    }

    @Test
    public void recargaListaOsValores() throws Exception {
        ValorRecargaAdapter adapter = valores(Robolectric.buildActivity(SaldoAdicionarActivity.class).setup().get());
        // There are three recharge values, and the second one credits R$ 50.
        assertEquals(3, adapter.getList().size());
        assertEquals(50.0, adapter.getList().get(1).getValorCredito(), 0.001);
    }

    @Test
    public void recargaExigeFormaEValor() throws Exception {
        SaldoAdicionarActivity tela = Robolectric.buildActivity(SaldoAdicionarActivity.class).setup().get();
        valores(tela);
        // With nothing chosen, the payment form is checked first. Once a form is chosen, the
        // missing value is reported next.
        tela.findViewById(R.id.saldo_adicionar_btn_ok).performClick();
        assertEquals(tela.getString(R.string.msg_saldo_adicionar_forma_pagamento_nao_selecionado), ShadowToast.getTextOfLatestToast());
        escolherForma(tela, R.id.saldo_adicionar_btn_forma_pagamento, PIX);
        tela.findViewById(R.id.saldo_adicionar_btn_ok).performClick();
        assertEquals(tela.getString(R.string.msg_saldo_adicionar_valor_nao_selecionado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recargaPorPixAbreOPixGerado() throws Exception {
        SaldoAdicionarActivity tela = Robolectric.buildActivity(SaldoAdicionarActivity.class).setup().get();
        // Selects the second value, the one that credits R$ 50.
        valores(tela).selectView(1);
        escolherForma(tela, R.id.saldo_adicionar_btn_forma_pagamento, PIX);
        tela.findViewById(R.id.saldo_adicionar_btn_ok).performClick();
        confirmar();

        Intent pix = TesteApp.esperarProximaTela(tela);
        assertEquals(PixActivity.class.getName(), pix.getComponent().getClassName());
        // R$ 50 de crédito com R$ 2,50 de desconto
        assertEquals(47.5, ((Pix) pix.getSerializableExtra(Pix.EXTRA_KEY)).getValor(), 0.001);
        // After opening the Pix screen, the recharge screen finishes itself.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void recargaComCartaoARenovarPassaPeloFormularioERepete() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Changes gateway record 0 before the screen opens; with this change, paying with card
            // 2 sends the screen through the web form.
            registro("Gateway", 0).addProperty("TokenGatewayGatewayID", 8);
        }
        SaldoAdicionarActivity tela = Robolectric.buildActivity(SaldoAdicionarActivity.class).setup().get();
        // Value 0 credits R$ 20. After the form returns a new token and the recharge runs again,
        // the balance goes from 50 to 70 and the message shows 20,00.
        valores(tela).selectView(0);
        escolherForma(tela, R.id.saldo_adicionar_btn_forma_pagamento, cartao(2));
        tela.findViewById(R.id.saldo_adicionar_btn_ok).performClick();
        confirmar();

        // O cartão 2 precisa de um token novo: o formulário do gateway o devolve, a tela o renova e repete a recarga
        assertEquals(WebViewActivity.class.getName(), responderFormulario(tela, "token-novo"));
        assertTrue(esperarMensagem().contains("20,00"));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(70.0, saldo(), 0.001);
    }

    // ********** SaldoAcertoActivity (pós-pago devendo R$ 40)

    private static void posPagoDevendo40() {
        // Sets TipoAcertoID 2 and a due date on dashboard record 0, and a balance of -40 on the
        // prestador. This must run before abrirDoPainel so the fetched dashboard carries these
        // values.
        synchronized (WebApiStandIn.estado()) {
            JsonObject painel = registro("Dashboard", 0);
            painel.addProperty("TipoAcertoID", 2);
            painel.addProperty("PosPago_DataVencimento", "2030-01-10T00:00:00-03:00");
            registro("Prestador", 0).addProperty("Saldo", -40.0);
        }
    }

    @Test
    public void acertoMostraOValorDevido() throws Exception {
        posPagoDevendo40();
        SaldoAcertoActivity tela = abrirDoPainel(SaldoAcertoActivity.class);
        // The debt is shown as a positive 40 from the balance of -40, formatted with the app's
        // value and currency strings.
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 40.0),
                ((TextView) tela.findViewById(R.id.saldo_acerto_text_valor)).getText().toString());
        // The expected text is built with AppUtil.formatDate, the same formatter the screen uses,
        // so the check does not depend on the date format of the locale.
        Calendar vencimento = Calendar.getInstance();
        vencimento.set(2030, Calendar.JANUARY, 10);
        assertEquals(AppUtil.formatDate(vencimento.getTime()), ((TextView) tela.findViewById(R.id.saldo_acerto_text_vencimento)).getText().toString());
    }

    @Test
    public void acertoPagoNoCartao() throws Exception {
        posPagoDevendo40();
        SaldoAcertoActivity tela = abrirDoPainel(SaldoAcertoActivity.class);
        // Card 1 needs no web form, so the answer dialog follows the confirmation directly.
        escolherForma(tela, R.id.saldo_acerto_btn_forma_pagamento, cartao(1));
        tela.findViewById(R.id.saldo_acerto_btn_ok).performClick();
        confirmar();

        assertTrue(esperarMensagem().contains("40,00"));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // Paying the 40 owed brings the balance from -40 to 0.
        assertEquals(0.0, saldo(), 0.001);
    }

    @Test
    public void acertoPedeAImpressaoDoAparelhoERepete() throws Exception {
        posPagoDevendo40();
        synchronized (WebApiStandIn.estado()) {
            // With ExigeFingerprint set on the gateway, the screen first opens the web form for
            // the device print, then repeats the payment with the value the form returns.
            registro("Gateway", 0).addProperty("ExigeFingerprint", true);
        }
        SaldoAcertoActivity tela = abrirDoPainel(SaldoAcertoActivity.class);
        escolherForma(tela, R.id.saldo_acerto_btn_forma_pagamento, cartao(1));
        tela.findViewById(R.id.saldo_acerto_btn_ok).performClick();
        confirmar();

        assertEquals(WebViewActivity.class.getName(), responderFormulario(tela, "aparelho-123"));
        assertTrue(esperarMensagem().contains("40,00"));
        assertEquals(0.0, saldo(), 0.001);
    }

    // ********** PrePagoPeriodoAdicionarActivity

    @Test
    public void periodoMostraOResumoComOPeriodoAtual() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Gives the dashboard a current period, so the screen preselects that period and shows
            // the due-date row.
            registro("Dashboard", 0).addProperty("PrePagoPeriodo_PeriodicidadePrePagoID", 1);
        }
        PrePagoPeriodoAdicionarActivity tela = abrirDoPainel(PrePagoPeriodoAdicionarActivity.class);
        // Period 1 is shown as Semanal with a value of 30, next to the balance of 50.
        assertEquals("Semanal", ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_btn_periodos)).getText().toString());
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 30.0),
                ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_text_valor)).getText().toString());
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 50.0),
                ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_text_valor_saldo)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.prepago_periodo_adicionar_row_vencimento).getVisibility());
    }

    /** Toca em períodos e escolhe, na DashboardPeriodicidadePrePagoActivity, o de descrição dada. */
    @SuppressWarnings("unchecked")
    private static void escolherPeriodo(Activity tela, String descricao) {
        // Same flow as escolherForma, except that the period list is read right after setup
        // without waiting and the items are matched by their period description.
        tela.findViewById(R.id.prepago_periodo_adicionar_btn_periodos).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).getNextStartedActivity();
        DashboardPeriodicidadePrePagoActivity periodos = Robolectric.buildActivity(DashboardPeriodicidadePrePagoActivity.class, pedido.intent).setup().get();
        RecyclerView lista = periodos.findViewById(R.id.dashboard_periodicidade_pre_pago_recyclerView);
        GenericAdapter<Object, ?> adapter = (GenericAdapter<Object, ?>) lista.getAdapter();
        int i = 0;
        while (!(adapter.getList().get(i) instanceof DashboardPeriodicidadePrePago)
                || !descricao.equals(((DashboardPeriodicidadePrePago) adapter.getList().get(i)).getObjPeriodicidadePrePago().getPeriodicidadePrePagoDesc())) i++;
        adapter.onClick(lista, i);
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(periodos).getResultCode(), shadowOf(periodos).getResultIntent());
    }

    @Test
    public void periodoEscolhido() throws Exception {
        PrePagoPeriodoAdicionarActivity tela = abrirDoPainel(PrePagoPeriodoAdicionarActivity.class);
        // Without a current period on the dashboard, the period row stays hidden until a period is
        // chosen.
        assertEquals(View.GONE, tela.findViewById(R.id.prepago_periodo_adicionar_row_periodo).getVisibility());
        // Choosing Mensal shows its value of 100.
        escolherPeriodo(tela, "Mensal");
        assertEquals("Mensal", ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_btn_periodos)).getText().toString());
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 100.0),
                ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_text_valor)).getText().toString());
    }

    @Test
    public void periodoPagoPorPixAbreOPixGerado() throws Exception {
        PrePagoPeriodoAdicionarActivity tela = abrirDoPainel(PrePagoPeriodoAdicionarActivity.class);
        escolherPeriodo(tela, "Mensal");
        escolherForma(tela, R.id.prepago_periodo_adicionar_btn_forma_pagamento, PIX);
        tela.findViewById(R.id.prepago_periodo_adicionar_btn_ok).performClick();
        confirmar();

        Intent pix = TesteApp.esperarProximaTela(tela);
        assertEquals(PixActivity.class.getName(), pix.getComponent().getClassName());
        // The Pix covers the full 100 of the monthly period. Unlike the recharge, this screen sets
        // RESULT_OK after opening the Pix.
        assertEquals(100.0, ((Pix) pix.getSerializableExtra(Pix.EXTRA_KEY)).getValor(), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void periodoComSaldoMudadoMostraOPainelNovo() throws Exception {
        PrePagoPeriodoAdicionarActivity tela = abrirDoPainel(PrePagoPeriodoAdicionarActivity.class);
        escolherPeriodo(tela, "Semanal");
        escolherForma(tela, R.id.prepago_periodo_adicionar_btn_forma_pagamento, cartao(1));
        synchronized (WebApiStandIn.estado()) {
            // The balance is changed after the screen loaded the dashboard with 50, so the values
            // the screen holds are out of date when OK is pressed.
            registro("Prestador", 0).addProperty("Saldo", -10.0);
        }
        tela.findViewById(R.id.prepago_periodo_adicionar_btn_ok).performClick();
        confirmar();

        // O servidor recusa e manda o painel atualizado junto com o erro
        assertEquals("Seu saldo mudou: confira os valores", esperarMensagem());
        // The screen replaces its dashboard with the one sent along with the error and shows the
        // new balance of -10.
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), -10.0),
                ((TextView) tela.findViewById(R.id.prepago_periodo_adicionar_text_valor_saldo)).getText().toString());
        // The result is RESULT_OK even though no payment was made.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    // ********** SaldoHistoricoActivity (o painel a abre sem extras)

    private static List<Long> extrato(Activity tela) throws InterruptedException {
        // Waits for the adapter and for the progress indicator to hide, so a reload after a new
        // filter is not read halfway through. Returns the record IDs in list order.
        RecyclerView lista = tela.findViewById(R.id.saldo_historico_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null && !tela.findViewById(R.id.saldo_historico_progress).isShown());
        return ((SaldoHistoricoAdapter) lista.getAdapter()).getList().stream().map(SaldoHistorico::getSaldoHistoricoID).collect(Collectors.toList());
    }

    @Test
    public void extratoDosUltimosSeteDias() throws Exception {
        // With no filter chosen the screen asks for the last seven days. All four records fall
        // inside that range and come newest first.
        assertEquals(List.of(4L, 3L, 2L, 1L), extrato(Robolectric.buildActivity(SaldoHistoricoActivity.class).setup().get()));
    }

    /** Escolhe a data no seletor que o campo abre, como o usuário. */
    private static void escolherData(DateEditText campo, int diasAtras) {
        campo.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        campo.performClick();
        // The chosen day is today minus diasAtras. It is set in the dialog the click opened and
        // confirmed with the dialog's positive button.
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, -diasAtras);
        DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
        seletor.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        seletor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the choice posted on the main looper, so the screen has reacted
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void extratoDeOutroPeriodo() throws Exception {
        SaldoHistoricoActivity tela = Robolectric.buildActivity(SaldoHistoricoActivity.class).setup().get();
        extrato(tela);
        // A start date two days back leaves only records 4 and 3.
        escolherData(tela.findViewById(R.id.saldo_historico_edit_filtro_data_inicio), 2);
        assertEquals(List.of(4L, 3L), extrato(tela));

        // Início depois do fim: nada é pedido e a tela avisa
        escolherData(tela.findViewById(R.id.saldo_historico_edit_filtro_data_fim), 5);
        // An end date five days back falls before the start date two days back, so the screen
        // shows the error view and the list has no adapter.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.error_view).getVisibility());
        assertEquals(null, ((RecyclerView) tela.findViewById(R.id.saldo_historico_recyclerView)).getAdapter());
    }

    @Test
    public void extratoCarregaAProximaPaginaAoRolar() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Adds 60 copies of record 3 at indices 4 to 63 and gives them IDs 5 to 64, above the
            // four existing IDs. The copies keep record 3's other fields.
            for (int i = 0; i < 60; i++)
                WebApiStandIn.estado().getAsJsonArray("SaldoHistorico").add(registro("SaldoHistorico", 3).deepCopy());
            for (int i = 4; i < 64; i++)
                registro("SaldoHistorico", i).addProperty("SaldoHistoricoID", i + 1);
        }
        SaldoHistoricoActivity tela = Robolectric.buildActivity(SaldoHistoricoActivity.class).setup().get();
        // The first page holds 50 of the 64 records.
        assertEquals(50, extrato(tela).size());
        RecyclerView lista = tela.findViewById(R.id.saldo_historico_recyclerView);
        // Scrolling to the last loaded position makes the screen ask for the next page, which
        // brings the remaining 14 records.
        lista.scrollToPosition(49);
        TesteApp.esperar(() -> lista.getAdapter().getItemCount() == 64);
        // The list stays newest first across both pages, so the oldest record, ID 1, ends at the
        // last position, 63.
        assertEquals(Long.valueOf(1), extrato(tela).get(63));
    }
}
