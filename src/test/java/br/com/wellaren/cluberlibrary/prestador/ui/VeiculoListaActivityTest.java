/*
 * Checks the vehicle list screen against WebApiStandIn with user 1 logged in. The list fills with
 * the provider's vehicles followed by a trailing add-button item. Clicking a vehicle opens
 * VeiculoActivity for result carrying that vehicle, and clicking the button opens it with no
 * vehicle extra. Each test starts the server in setUp and stops it in tearDown, so no state
 * carries over between tests.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.VeiculoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Veiculo;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class VeiculoListaActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        // commit rather than apply writes the value synchronously, so the user id is stored before
        // the activity is built.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void listsTheProvidersVehiclesAndOpensOneOrANewOne() throws Exception {
        VeiculoListaActivity tela = Robolectric.buildActivity(VeiculoListaActivity.class).setup().get();
        final RecyclerView lista = tela.findViewById(R.id.veiculo_lista_recyclerView);
        // The adapter is absent right after setup, so this waits for the load to finish.
        TesteApp.esperar(() -> lista.getAdapter() != null);

        VeiculoAdapter adapter = (VeiculoAdapter) lista.getAdapter();
        List<Object> itens = adapter.getList();
        assertTrue(itens.get(0) instanceof Veiculo);
        // The later click on position size()-1 depends on the add button being the last item.
        assertTrue(((GenericObject) itens.get(itens.size() - 1)).isButtonAdd());

        // Position 0 is the first vehicle, so the started intent must carry the same VeiculoID.
        adapter.onClick(null, 0);
        Intent editar = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(VeiculoActivity.class.getName(), editar.getComponent().getClassName());
        assertEquals(((Veiculo) itens.get(0)).getVeiculoID(), ((Veiculo) editar.getSerializableExtra(Veiculo.EXTRA_KEY)).getVeiculoID());

        adapter.onClick(null, itens.size() - 1);
        Intent novo = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(VeiculoActivity.class.getName(), novo.getComponent().getClassName());
        // A new vehicle differs from an edit only by the missing extra.
        assertFalse(novo.hasExtra(Veiculo.EXTRA_KEY));
    }
}
