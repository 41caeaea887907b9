/*
 * Covers saving the bank account from ContaBancariaActivity against WebApiStandIn for user id 1.
 * The test fills and saves a new account, then opens the screen again to see the saved values. It
 * then recreates that screen and saves a changed account number. Finally it checks that the shared
 * "ContaBancaria" array still holds a single entry with the new number, so the recreated screen
 * updated the record instead of adding one.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContaBancariaActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void savesTheBankAccountFromTheDrawer() throws Exception {
        // Built without extras, as the drawer opens it, so the screen loads any existing account
        // itself.
        final ContaBancariaActivity conta = Robolectric.buildActivity(ContaBancariaActivity.class).setup().get();
        // The progress dialog covers the initial load, and typing begins only after it closes so
        // the load cannot overwrite the typed fields.
        TesteApp.esperar(() -> !conta.isShowingProgressDialog());

        TesteApp.digitar(conta, R.id.conta_bancaria_edit_banco, "001");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_agencia, "4321");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_conta, "98765-1");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_titular, "Carlos Motorista");
        TesteApp.digitar(conta, R.id.conta_bancaria_edit_documento, "52998224725");
        conta.findViewById(R.id.conta_bancaria_btn).performClick();

        // Saving goes through the server, so the test waits for finish() before checking the
        // result and the toast.
        TesteApp.esperar(conta::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(conta).getResultCode());
        assertEquals(conta.getString(R.string.msg_conta_bancaria_ok), ShadowToast.getTextOfLatestToast());

        // Aberta de novo, mostra a conta salva; girada a tela, salvar altera essa conta em vez de criar outra.
        ActivityController<ContaBancariaActivity> controller = Robolectric.buildActivity(ContaBancariaActivity.class).setup();
        TesteApp.esperar(() -> !controller.get().isShowingProgressDialog());
        assertEquals("98765-1", ((EditText) controller.get().findViewById(R.id.conta_bancaria_edit_conta)).getText().toString());
        // recreate() simulates rotation on the same controller, and the rebuilt activity must
        // still refer to the account loaded before.
        final ContaBancariaActivity girada = controller.recreate().get();
        TesteApp.digitar(girada, R.id.conta_bancaria_edit_conta, "11111-2");
        girada.findViewById(R.id.conta_bancaria_btn).performClick();
        TesteApp.esperar(girada::isFinishing);
        // The shared state is read under the same lock the web API uses.
        synchronized (WebApiStandIn.estado()) {
            // A size of 1 shows that the second save changed the existing account instead of
            // creating another.
            assertEquals(1, WebApiStandIn.estado().getAsJsonArray("ContaBancaria").size());
            assertEquals("11111-2", WebApiStandIn.estado().getAsJsonArray("ContaBancaria").get(0).getAsJsonObject().get("Conta").getAsString());
        }
    }
}
