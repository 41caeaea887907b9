/*
 * Runs the whole sign-up chain, building each screen from the intent that the previous one
 * started. The steps are basic data, photo, address (skipped through the menu), vehicle, documents
 * and bank account, and the chain ends at NavigationActivity. Every hand-off goes through abrir,
 * which checks the target class and the EXTRA_FLAG_CADASTRO flag before building the activity. The
 * provider id returned by the first step is kept and compared at the end with USUARIO_ID in
 * preferences, which proves the last step logged in that same provider.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import webapi.WebApiStandIn;

/** O cadastro inteiro: dados, foto, endereço (pulado), veículo, documentos e conta bancária, até o login. */
@RunWith(RobolectricTestRunner.class)
public class CadastroCompletoTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Fails as soon as a step starts the wrong activity or drops the sign-up flag, so a broken
     * hand-off is reported at the step where it happened and not at a later one.
     */
    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXTRA_FLAG_CADASTRO", false));
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    @Test
    public void signUpRunsEveryStepAndLogsIn() throws Exception {
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class).setup().get();
        TesteApp.digitar(cadastro, R.id.cadastro_edit_nome, "Bruno Novo");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_email, "bruno@exemplo.com");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_telefone, "11987651234");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_documento, "52998224725");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_senha, "segredo1");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_senha_confirmar, "segredo1");
        cadastro.findViewById(R.id.cadastro_btn).performClick();

        Intent it = TesteApp.esperarProximaTela(cadastro);
        // Kept so the final assertion can compare it with the id that the closing login stores.
        long prestadorID = ((LoginPrestador) it.getSerializableExtra(LoginPrestador.EXTRA_KEY)).getPrestador().getPrestadorID();
        assertTrue(prestadorID > 0);

        CadastroFotoActivity foto = abrir(CadastroFotoActivity.class, it);
        foto.findViewById(R.id.cadastro_foto_btn_escolher).performClick();
        // The image result is supplied only after the choose button was clicked, the same order
        // CadastroFotoActivityTest uses.
        ContaTeste.escolherImagem(foto);
        foto.findViewById(R.id.cadastro_foto_btn).performClick();

        CadastroEnderecoActivity endereco = abrir(CadastroEnderecoActivity.class, TesteApp.esperarProximaTela(foto));
        // Skipping the address still has to lead to the vehicle step, which the next abrir checks.
        shadowOf(endereco).clickMenuItem(R.id.menu_cadastros_pular);

        VeiculoActivity veiculo = abrir(VeiculoActivity.class, TesteApp.esperarProximaTela(endereco));
        final ClickToSelectEditText<?> tipo = veiculo.findViewById(R.id.veiculo_edit_tipo);
        // The vehicle type list loads asynchronously, so the test waits for the items before it
        // selects the item with id 1.
        TesteApp.esperar(() -> tipo.getItems() != null);
        tipo.setSelectedItem(1L);
        TesteApp.digitar(veiculo, R.id.veiculo_edit_marca, "Fiat");
        TesteApp.digitar(veiculo, R.id.veiculo_edit_modelo, "Mobi");
        TesteApp.digitar(veiculo, R.id.veiculo_edit_placa, "XYZ9A87");
        TesteApp.digitar(veiculo, R.id.veiculo_edit_renavam, "98765432100");
        TesteApp.digitar(veiculo, R.id.veiculo_edit_cor, "Branco");
        TesteApp.digitar(veiculo, R.id.veiculo_edit_ano, "2021");
        veiculo.findViewById(R.id.veiculo_btn).performClick();

        DocumentoActivity documento = abrir(DocumentoActivity.class, TesteApp.esperarProximaTela(veiculo));
        final RecyclerView lista = documento.findViewById(R.id.documento_recyclerView);
        // The test waits only for the documents adapter and then submits without adding any
        // document, and the next screen must still be the bank account.
        TesteApp.esperar(() -> lista.getAdapter() != null);
        documento.findViewById(R.id.documento_btn).performClick();

        ContaBancariaActivity conta = abrir(ContaBancariaActivity.class, TesteApp.esperarProximaTela(documento));
        // Waits for the screen's initial load to end before typing, so the loading cannot
        // overwrite the typed fields.
        TesteApp.esperar(() -> !conta.isShowingProgressDialog());
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_banco, "341");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_agencia, "1234");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_conta, "56789-0");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_titular, "Bruno Novo");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_documento, "52998224725");
        conta.findViewById(R.id.conta_bancaria_btn).performClick();

        // A última etapa faz o login: a tela principal, com o prestador guardado.
        Intent principal = TesteApp.esperarProximaTela(conta);
        assertEquals(NavigationActivity.class.getName(), principal.getComponent().getClassName());
        // 0 is the fallback value, so a login that stored nothing fails against the positive id
        // saved from the first step.
        assertEquals(prestadorID, SharedPreferencesUtil.getAppSharedPreferences(conta).getLong("USUARIO_ID", 0));
    }
}
