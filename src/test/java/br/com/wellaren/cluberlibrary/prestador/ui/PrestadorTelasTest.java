/*
 * Robolectric tests drive four prestador screens through their real widgets and check two things:
 * the result Intent each screen hands back, and the JSON state held by WebApiStandIn, which the
 * screens' requests change. Each test starts the API in setUp, stores user 1 in the app
 * preferences so the screens act for prestador 1, and stops the API in tearDown. Screens are built
 * with abrir, which points the given Intent at the activity and runs it to the resumed state.
 * Loading and saving do not finish at once, so tests wait with TesteApp.esperar on a view or
 * finishing condition before asserting. Reads and writes of the shared state are made inside
 * synchronized blocks on the state object.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.adapter.ServicoItemConfigAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChatTemplate;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoParceiro;
import br.com.wellaren.cluberlibrary.prestador.classe.Veiculo;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import webapi.WebApiStandIn;

/** Telas do prestador: mensagens prontas do chat, filtro de parceiros, serviços aceitos e veículo, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrestadorTelasTest {

    /**
     * Runs before every test because screens request data as soon as they are set up, so the API
     * must already be up. USUARIO_ID 1 is written with commit so it is stored before the first
     * screen reads it, and the PrestadorID 1 checks below rely on it.
     */
    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        // Paired with iniciarWebApi in setUp, so the API is started and stopped once for each
        // test.
        WebApiStandIn.stop();
    }

    /**
     * Builds the activity with the given Intent and carries it through setup(), which runs create,
     * start and resume. setClass changes and returns the same Intent, so callers build only the
     * extras.
     */
    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent.setClass(RuntimeEnvironment.getApplication(), tela)).setup().get();
    }

    /**
     * Returns the live array for one record type, not a copy, so adding to or removing from it
     * changes what the next request sees; callers hold the state's lock around it.
     */
    private static JsonArray lista(String nome) {
        return WebApiStandIn.estado().getAsJsonArray(nome);
    }

    /**
     * Works for any TextView subclass, edit fields included, and returns the current text as a
     * String.
     */
    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    // ********** MensagemChatTemplateActivity (o chat a abre para incluir ou alterar, e lê o resultado)

    @Test
    public void mensagemProntaIncluida() throws Exception {
        // Opened only with the target entity type, as for a new message. The first OK with the
        // field still empty must not close the screen; it only shows the empty-data toast.
        MensagemChatTemplateActivity tela = abrir(MensagemChatTemplateActivity.class, new Intent().putExtra("EXTRA_PARA_TIPO_ENTIDADE_ID", 1));
        tela.findViewById(R.id.mensagem_chat_template_btn_ok).performClick();
        assertEquals(tela.getString(R.string.msg_mensagem_chat_template_dados_vazio), ShadowToast.getTextOfLatestToast());

        // Leading and trailing spaces are typed on purpose: both the returned message and the
        // saved record carry the trimmed text.
        TesteApp.digitar(tela, R.id.mensagem_chat_template_edit_msg, " Chego em 2 minutos ");
        tela.findViewById(R.id.mensagem_chat_template_btn_ok).performClick();
        // Saving waits for the API, and the screen finishes only after the answer, so the result
        // Intent is read after this wait.
        TesteApp.esperar(tela::isFinishing);

        Intent resultado = shadowOf(tela).getResultIntent();
        // A new message comes back with position -1, which tells the caller to add it instead of
        // replacing an entry. The default of 0 makes a missing extra fail the check.
        assertEquals(-1, resultado.getIntExtra(MensagemChatTemplateActivity.EXTRA_POSITION, 0));
        MensagemChatTemplate nova = (MensagemChatTemplate) resultado.getSerializableExtra(MensagemChatTemplate.EXTRA_KEY);
        assertEquals("Chego em 2 minutos", nova.getMensagem());
        synchronized (WebApiStandIn.estado()) {
            // The list holds four messages before the test, so the inserted one lands at index 4.
            // Its ID must match the one returned to the caller, the owner comes from USUARIO_ID
            // and the target type from the extra.
            JsonObject salva = lista("MensagemChatTemplate").get(4).getAsJsonObject();
            assertEquals(nova.getMensagemChatTemplateID(), salva.get("MensagemChatTemplateID").getAsLong());
            assertEquals(1, salva.get("PrestadorID").getAsLong());
            assertEquals(1, salva.get("ParaTipoEntidadeID").getAsLong());
        }
    }

    @Test
    public void mensagemProntaAlterada() throws Exception {
        // Record 2 is read straight from the state with Gson and passed as the message to edit,
        // together with its list position 2.
        MensagemChatTemplate propria = new Gson().fromJson(lista("MensagemChatTemplate").get(2), MensagemChatTemplate.class);
        MensagemChatTemplateActivity tela = abrir(MensagemChatTemplateActivity.class, new Intent()
                .putExtra(MensagemChatTemplate.EXTRA_KEY, propria).putExtra("EXTRA_POSITION", 2));
        // The field is filled from the passed message before any typing.
        assertEquals(propria.getMensagem(), texto(tela, R.id.mensagem_chat_template_edit_msg));

        TesteApp.digitar(tela, R.id.mensagem_chat_template_edit_msg, "Trânsito lento, chego em 10 minutos");
        tela.findViewById(R.id.mensagem_chat_template_btn_ok).performClick();
        TesteApp.esperar(tela::isFinishing);

        // The position given on entry is returned unchanged; the default of -1 makes a missing
        // extra fail. The record at that index is updated in place, and no new one is added.
        assertEquals(2, shadowOf(tela).getResultIntent().getIntExtra(MensagemChatTemplateActivity.EXTRA_POSITION, -1));
        synchronized (WebApiStandIn.estado()) {
            assertEquals("Trânsito lento, chego em 10 minutos", lista("MensagemChatTemplate").get(2).getAsJsonObject().get("Mensagem").getAsString());
        }
    }

    @Test
    public void mensagemProntaCancelada() {
        // Cancel finishes at once, without waiting for any request, and leaves RESULT_CANCELED
        // even though text was typed.
        MensagemChatTemplateActivity tela = abrir(MensagemChatTemplateActivity.class, new Intent().putExtra("EXTRA_PARA_TIPO_ENTIDADE_ID", 1));
        TesteApp.digitar(tela, R.id.mensagem_chat_template_edit_msg, "Rascunho");
        tela.findViewById(R.id.mensagem_chat_template_btn_cancelar).performClick();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
    }

    // ********** ParceriaFiltroActivity (a busca de parceiros a abre com o filtro atual)

    @SuppressWarnings("unchecked")
    private static ParceriaFiltroActivity abrirFiltro() throws Exception {
        // Opens the filter as the partner search does: the first city from Parceiro/Cidades, an
        // explicit null partner type and a name. It returns only after the partner types have
        // loaded, so callers can use both selectors.
        Cidade saoPaulo = new Gson().fromJson(WebApiTeste.chamar("GET", "Parceiro/Cidades").getJSONArray("Cidade").get(0).toString(), Cidade.class);
        ParceriaFiltroActivity tela = abrir(ParceriaFiltroActivity.class, new Intent().putExtra(Cidade.EXTRA_KEY, saoPaulo)
                .putExtra(TipoParceiro.EXTRA_KEY, (TipoParceiro) null).putExtra(ParceriaFiltroActivity.EXTRA_PARCEIRO_NOME, "Posto"));
        ClickToSelectEditText<TipoParceiro> tipo = tela.findViewById(R.id.parceria_filtro_edit_tipo_parceiro);
        // A non-null item list on the type field shows its options have loaded before the test
        // touches it.
        TesteApp.esperar(() -> tipo.getItems() != null);
        return tela;
    }

    @Test
    public void filtroCarregaAsOpcoesEMostraOFiltroAtual() throws Exception {
        ParceriaFiltroActivity tela = abrirFiltro();
        ClickToSelectEditText<Cidade> cidade = tela.findViewById(R.id.parceria_filtro_edit_cidade);
        // Só as cidades com parceiros: São Paulo e Rio de Janeiro
        assertEquals(2, cidade.getItems().size());
        // The city passed in is shown as the selection and the name extra fills the name field.
        assertEquals("São Paulo", cidade.getText().toString());
        assertEquals(2, ((ClickToSelectEditText<?>) tela.findViewById(R.id.parceria_filtro_edit_tipo_parceiro)).getItems().size());
        assertEquals("Posto", texto(tela, R.id.parceria_filtro_edit_nome));
    }

    @Test
    public void filtroAplicado() throws Exception {
        ParceriaFiltroActivity tela = abrirFiltro();
        // Escolhe o tipo na lista que o campo abre
        tela.findViewById(R.id.parceria_filtro_edit_tipo_parceiro).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Applying keeps the city from the Intent (ID 1) and the name from the Intent, and adds
        // the type chosen in the dialog.
        tela.findViewById(R.id.parceria_filtro_btn).performClick();

        Intent filtro = shadowOf(tela).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(1, ((Cidade) filtro.getSerializableExtra(Cidade.EXTRA_KEY)).getCidadeID());
        assertEquals(2, ((TipoParceiro) filtro.getSerializableExtra(TipoParceiro.EXTRA_KEY)).getTipoParceiroID());
        assertEquals("Posto", filtro.getStringExtra(ParceriaFiltroActivity.EXTRA_PARCEIRO_NOME));
    }

    @Test
    public void filtroLimpo() throws Exception {
        ParceriaFiltroActivity tela = abrirFiltro();
        // Clearing also returns RESULT_OK, not a cancel. The caller gets a null city, a null type
        // and an empty name instead of the previous filter, and the screen finishes.
        tela.findViewById(R.id.parceria_filtro_btn_limpar).performClick();
        Intent filtro = shadowOf(tela).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertNull(filtro.getSerializableExtra(Cidade.EXTRA_KEY));
        assertNull(filtro.getSerializableExtra(TipoParceiro.EXTRA_KEY));
        assertEquals("", filtro.getStringExtra(ParceriaFiltroActivity.EXTRA_PARCEIRO_NOME));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void filtroTentaDeNovoOsTiposEMostraOFormulario() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // A bare string where a TipoParceiro object is expected makes loading the types fail,
            // so the screen shows its error view instead of the form.
            lista("TipoParceiro").add(new JsonPrimitive("registro quebrado"));
        }
        // Opened with no extras, because only the loading and the retry matter here.
        ParceriaFiltroActivity tela = abrir(ParceriaFiltroActivity.class, new Intent());
        TesteApp.esperar(() -> tela.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);

        synchronized (WebApiStandIn.estado()) {
            // The list had two types, so the appended bad entry is at index 2; removing it lets
            // the retry succeed.
            lista("TipoParceiro").remove(2);
        }
        // O botão "tentar de novo" da ErrorView (imagem, título, subtítulo, botão)
        ((ViewGroup) tela.findViewById(R.id.error_view)).getChildAt(3).performClick();
        // After the retry the types load, and the screen swaps the error view back for the data
        // view.
        ClickToSelectEditText<?> tipo = tela.findViewById(R.id.parceria_filtro_edit_tipo_parceiro);
        TesteApp.esperar(() -> tipo.getItems() != null);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.view_data).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.error_view).getVisibility());
    }

    // ********** ServicoItemConfigActivity (o menu a abre sem extras)

    private static ServicoItemConfigAdapter servicos(Activity tela) throws InterruptedException {
        // Returns the adapter only once the screen has set it, which happens after the services
        // load. A later call returns whatever adapter is current at that time.
        RecyclerView lista = tela.findViewById(R.id.servico_item_config_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return (ServicoItemConfigAdapter) lista.getAdapter();
    }

    @Test
    public void servicosDoPrestador() throws Exception {
        // Prestador 1 has four service items: the first is enabled for the prestador and the
        // second is not.
        ServicoItemConfigAdapter adapter = servicos(Robolectric.buildActivity(ServicoItemConfigActivity.class).setup().get());
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.getList().get(0).isHabilitadoPrestador());
        assertFalse(adapter.getList().get(1).isHabilitadoPrestador());
    }

    @Test
    public void servicosSalvos() throws Exception {
        ServicoItemConfigActivity tela = Robolectric.buildActivity(ServicoItemConfigActivity.class).setup().get();
        ServicoItemConfigAdapter adapter = servicos(tela);
        // Toggles the disabled second item in the adapter's own list; nothing reaches the API
        // until Save is pressed.
        adapter.getList().get(1).toggleHabilitadoPrestador();
        tela.findViewById(R.id.servico_item_config_btn_salvar).performClick();
        // The success toast marks the end of the save request, so the state is checked only after
        // it appears.
        TesteApp.esperar(() -> tela.getString(R.string.msg_servico_item_config_ok).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(servicos(tela).getList().get(1).isHabilitadoPrestador());
        synchronized (WebApiStandIn.estado()) {
            // Index 1 of PrestadorServicoItem matches the adapter's second item, and the save
            // wrote the toggled flag there.
            assertTrue(lista("PrestadorServicoItem").get(1).getAsJsonObject().get("HabilitadoPrestador").getAsBoolean());
        }
    }

    // ********** VeiculoActivity fora do cadastro (a lista de veículos a abre; o cadastro já tem o seu teste)

    @Test
    public void veiculoAlterado() throws Exception {
        // The vehicle is taken from the API and turned into a Veiculo with Gson, as the vehicle
        // list would pass it.
        Veiculo veiculo = new Gson().fromJson(WebApiTeste.chamar("GET", "Veiculo?prestadorID=1").getJSONArray("Veiculo").get(0).toString(), Veiculo.class);
        // Girada enquanto os tipos carregam, a tela os pede de novo.
        VeiculoActivity tela = Robolectric.buildActivity(VeiculoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VeiculoActivity.class)
                .putExtra(Veiculo.EXTRA_KEY, veiculo)).setup().recreate().get();
        ClickToSelectEditText<?> tipo = tela.findViewById(R.id.veiculo_edit_tipo);
        // A selected type shows that the types loaded again after the recreate and that the
        // vehicle's own type was matched among them.
        TesteApp.esperar(() -> tipo.getSelectedItem() != null);
        // The fields are filled from the vehicle passed in.
        assertEquals("Uno", texto(tela, R.id.veiculo_edit_modelo));

        TesteApp.digitar(tela, R.id.veiculo_edit_cor, "Preto");
        tela.findViewById(R.id.veiculo_btn).performClick();
        // Saving finishes the screen only after the API answers.
        TesteApp.esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(tela.getString(R.string.msg_veiculo_upd_ok), ShadowToast.getTextOfLatestToast());
        synchronized (WebApiStandIn.estado()) {
            // There is still one vehicle: an existing vehicle is updated in place, not added
            // again.
            assertEquals(1, lista("Veiculo").size());
            assertEquals("Preto", lista("Veiculo").get(0).getAsJsonObject().get("Cor").getAsString());
        }
    }

    @Test
    public void veiculoNovoExigeOsCampos() throws Exception {
        // With no Veiculo extra the screen treats the vehicle as new. It waits for the types to
        // load before pressing save.
        VeiculoActivity tela = abrir(VeiculoActivity.class, new Intent());
        ClickToSelectEditText<?> tipo = tela.findViewById(R.id.veiculo_edit_tipo);
        TesteApp.esperar(() -> tipo.getItems() != null);
        TesteApp.digitar(tela, R.id.veiculo_edit_marca, "Fiat");
        // Only the brand is filled, and validation marks every empty required field at once, not
        // just the first.
        tela.findViewById(R.id.veiculo_btn).performClick();

        assertNull(((TextInputLayout) tela.findViewById(R.id.veiculo_textInput_marca)).getError());
        assertEquals(tela.getString(R.string.msg_veiculo_modelo_vazio), ((TextInputLayout) tela.findViewById(R.id.veiculo_textInput_modelo)).getError());
        assertEquals(tela.getString(R.string.msg_veiculo_tipo_vazio), ((TextInputLayout) tela.findViewById(R.id.veiculo_textInput_tipo)).getError());
        // The progress dialog never shows, so validation stopped the save before it started.
        assertFalse(tela.isShowingProgressDialog());
    }
}
