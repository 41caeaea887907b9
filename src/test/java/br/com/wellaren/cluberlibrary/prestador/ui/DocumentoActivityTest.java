/*
 * Drives DocumentoActivity through the signup flow with required documents switched on. It opens
 * the screen with a login built by ContaTeste and waits for the document-type list. It then walks
 * the required types in list order. Before any of them is sent, the next button must be refused
 * with a toast naming the first required type and must start no screen. After that, each required
 * type gets an image and the test waits for its success toast. With all required types sent, the
 * same button must lead to ContaBancariaActivity.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.TipoDocumentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoDocumento;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class DocumentoActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void sendsTheRequiredDocumentsBeforeGoingToTheBankAccountStep() throws Exception {
        Intent intent = new Intent()
                .putExtra("EXTRA_FLAG_CADASTRO", true)
                .putExtra(LoginPrestador.EXTRA_KEY, ContaTeste.login(2, true, true, true, false));
        // Written and committed before buildActivity, so the value is already stored when the
        // activity is created and set up.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("DOCUMENTO_PRESTADOR_OBRIGATORIO", true).commit();
        DocumentoActivity documento = Robolectric.buildActivity(DocumentoActivity.class, intent).setup().get();

        final RecyclerView lista = documento.findViewById(R.id.documento_recyclerView);
        // The adapter may still be null when setup() returns, so the test polls until it is
        // attached before casting it and reading its list.
        TesteApp.esperar(() -> lista.getAdapter() != null);
        TipoDocumentoAdapter adapter = (TipoDocumentoAdapter) lista.getAdapter();
        List<TipoDocumento> tipos = adapter.getList();
        assertFalse(tipos.isEmpty());

        // Records whether a required type was seen, and also limits the refusal check to one pass:
        // the first required type, while nothing has been sent yet.
        boolean temObrigatorio = false;
        for (TipoDocumento tipo : tipos) {
            if (!tipo.isObrigatorio())
                continue;
            if (!temObrigatorio) {
                // Falta um obrigatório: não segue.
                documento.findViewById(R.id.documento_btn).performClick();
                // The expected text comes from the same format resource filled with this type's
                // description, so it follows whatever R.string.msg_documento_obrigatorio holds.
                assertEquals(documento.getString(R.string.msg_documento_obrigatorio, tipo.getTipoDocumentoDesc()), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(documento).peekNextStartedActivity());
                temObrigatorio = true;
            }
            // Selects the type by its index in the adapter's own list, passing a null view, and
            // then picks an image; together these start the send for that type.
            adapter.onClick(null, tipos.indexOf(tipo));
            ContaTeste.escolherImagem(documento);
            final String enviado = documento.getString(R.string.msg_documento_ok, tipo.getTipoDocumentoDesc());
            // Waiting for this type's ok toast keeps the next iteration, and the final click, from
            // running before this send has finished.
            TesteApp.esperar(() -> enviado.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue("o stand-in deve ter um tipo de documento obrigatório", temObrigatorio);

        // All required types have been sent by now, so the click that was refused above must now
        // start the next screen.
        documento.findViewById(R.id.documento_btn).performClick();
        Intent conta = TesteApp.esperarProximaTela(documento);
        assertEquals(ContaBancariaActivity.class.getName(), conta.getComponent().getClassName());
    }
}
