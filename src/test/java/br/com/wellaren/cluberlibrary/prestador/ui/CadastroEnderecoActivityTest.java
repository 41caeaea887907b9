/*
 * Tests the address step of sign-up in four ways: loading a saved address, filling street and
 * neighbourhood from a CEP lookup, replacing the city list when the state changes, and saving
 * before moving on to the vehicle step. abrir builds the screen with a LoginPrestador from
 * ContaTeste.login and waits until the state list is loaded and no progress dialog is showing.
 * Every test must call abrir first, because texto, campo and escolher all read the tela field it
 * sets. The save test then reads the API state under its lock to check what was stored.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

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
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import webapi.WebApiStandIn;

/** A etapa de endereço do cadastro, aberta como o login e a etapa anterior abrem, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CadastroEnderecoActivityTest {

    /**
     * Set only by abrir; it stays null until then, so the helpers below work only after abrir has
     * run.
     */
    private CadastroEnderecoActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** Como LoginPrestador.nextStep abre a etapa, com a foto já feita; espera os estados. */
    private void abrir(long prestadorID) throws InterruptedException {
        // The intent carries the same extras the previous step sends, so the screen runs in
        // sign-up mode with a prepared login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CadastroEnderecoActivity.class)
                .putExtra("EXTRA_FLAG_CADASTRO", true)
                .putExtra(LoginPrestador.EXTRA_KEY, ContaTeste.login(prestadorID, true, false, false, false));
        tela = Robolectric.buildActivity(CadastroEnderecoActivity.class, intent).setup().get();
        // Both conditions are needed: the state list can arrive while another load still shows a
        // progress dialog, and the tests must not read fields before both have settled.
        esperar(() -> campo(R.id.cadastro_upd_edit_estado).getItems() != null && !tela.isShowingProgressDialog());
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * The wildcard lets one helper return any ClickToSelectEditText, because findViewById infers
     * the assigned type.
     */
    private ClickToSelectEditText<?> campo(int id) {
        return tela.findViewById(id);
    }

    /** Toca no campo de lista e escolhe o item da posição dada. */
    private void escolher(int id, int posicao) {
        tela.findViewById(id).performClick();
        // Relies on the field's click opening an AlertDialog with a list, which is then the most
        // recent dialog that Robolectric records.
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is passed as both position and id, and the view is null; only these values
        // reach the dialog's item listener.
        lista.performItemClick(null, posicao, posicao);
    }

    @Test
    public void carregaOEnderecoSalvo() throws Exception {
        // Provider 1 has an address on record, so every field must load already filled.
        abrir(1);
        assertEquals("Carlos Motorista", texto(R.id.perfil_text_nome));
        assertEquals("Rua Augusta", texto(R.id.cadastro_upd_edit_logradouro));
        assertEquals("1500", texto(R.id.cadastro_upd_edit_numero));
        assertEquals("01304-001", texto(R.id.cadastro_upd_edit_cep));
        // The city field shows the label of the item that matches the saved city, not a raw id.
        assertEquals("São Paulo", campo(R.id.cadastro_upd_edit_cidade).getSelectedItem().getLabel());
    }

    @Test
    public void cepPreencheOEnderecoEOEstadoTrocaAsCidades() throws Exception {
        abrir(2);
        TesteApp.digitar(tela, R.id.cadastro_upd_edit_cep, "01001000");
        // The CEP lookup is asynchronous; the selected city is the last effect the test waits for,
        // and after it the street, neighbourhood and state are read.
        esperar(() -> campo(R.id.cadastro_upd_edit_cidade).getSelectedItem() != null);
        assertEquals("Praça da Sé", texto(R.id.cadastro_upd_edit_logradouro));
        assertEquals("Sé", texto(R.id.cadastro_upd_edit_bairro));
        assertEquals("São Paulo", campo(R.id.cadastro_upd_edit_estado).getSelectedItem().getLabel());

        // Choosing the state at position 1 reloads the cities, and the first city of the new list
        // must belong to that state.
        escolher(R.id.cadastro_upd_edit_estado, 1);
        esperar(() -> campo(R.id.cadastro_upd_edit_cidade).getItems() != null);
        assertEquals("Rio de Janeiro", campo(R.id.cadastro_upd_edit_cidade).getItems().get(0).getLabel());
    }

    @Test
    public void salvaOEnderecoESegueParaOVeiculo() throws Exception {
        abrir(2);
        // Sem os campos obrigatórios nada é enviado
        tela.findViewById(R.id.cadastro_upd_btn).performClick();
        assertEquals(tela.getString(R.string.msg_cadastro_upd_logradouro_vazio),
                ((TextInputLayout) tela.findViewById(R.id.cadastro_upd_textInput_logradouro)).getError().toString());

        TesteApp.digitar(tela, R.id.cadastro_upd_edit_logradouro, "Rua das Flores");
        TesteApp.digitar(tela, R.id.cadastro_upd_edit_numero, "10");
        TesteApp.digitar(tela, R.id.cadastro_upd_edit_bairro, "Centro");
        escolher(R.id.cadastro_upd_edit_estado, 0);
        esperar(() -> campo(R.id.cadastro_upd_edit_cidade).getItems() != null);
        escolher(R.id.cadastro_upd_edit_cidade, 1);
        // The lookup for this CEP fails with the default error toast, so the fields typed by hand
        // must remain and be saved along with the typed CEP.
        TesteApp.digitar(tela, R.id.cadastro_upd_edit_cep, "13010000");
        esperar(() -> !tela.isShowingProgressDialog());
        assertEquals(tela.getString(R.string.msg_cadastro_upd_cep_erro_default), ShadowToast.getTextOfLatestToast());
        tela.findViewById(R.id.cadastro_upd_btn).performClick();

        Intent veiculo = TesteApp.esperarProximaTela(tela);
        assertEquals(VeiculoActivity.class.getName(), veiculo.getComponent().getClassName());
        assertTrue(((LoginPrestador) veiculo.getSerializableExtra(LoginPrestador.EXTRA_KEY)).isTemEndereco());
        // Reads under the lock on the state object so the read does not interleave with the API's
        // writes to it.
        synchronized (WebApiStandIn.estado()) {
            // Index 1 of the Prestador array holds provider 2. CidadeID 2 follows from picking
            // position 1 in the city list.
            JsonObject endereco = WebApiStandIn.estado().getAsJsonArray("Prestador").get(1).getAsJsonObject().getAsJsonObject("Endereco");
            assertEquals("Rua das Flores", endereco.get("Logradouro").getAsString());
            assertEquals(2, endereco.get("CidadeID").getAsLong());
            assertEquals("13010000", endereco.get("CEP").getAsString());
        }
    }
}
