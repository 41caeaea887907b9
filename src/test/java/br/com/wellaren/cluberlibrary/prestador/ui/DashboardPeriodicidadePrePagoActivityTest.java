/*
 * Checks the prepaid-period picker. It loads a real Dashboard from the API and passes it in the
 * intent the way the settlement screen does. It then verifies that tapping a row finishes the
 * screen with RESULT_OK and that row's period.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardPeriodicidadePrePago;
import webapi.WebApiStandIn;

/** Os períodos pré-pagos do painel, abertos pelo acerto do período com o painel que ele carregou. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPeriodicidadePrePagoActivityTest {

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void escolherUmPeriodoDevolveOAoAcerto() throws Exception {
        // Takes the Dashboard field of the API's JSON answer as a string and decodes it, so the
        // screen receives the same object the app builds from that call.
        Dashboard painel = Dashboard.decodeJson(WebApiTeste.chamar("GET", "Prestador/Dashboard?prestadorID=1").getString("Dashboard"));
        DashboardPeriodicidadePrePagoActivity tela = TelaTeste.abrir(DashboardPeriodicidadePrePagoActivity.class,
                new Intent().putExtra(Dashboard.EXTRA_KEY, painel));
        RecyclerView lista = tela.findViewById(R.id.dashboard_periodicidade_pre_pago_recyclerView);
        // The list is filled through posts on the main looper. Idling 100 ms of virtual time runs
        // them before the item count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The Dashboard served here holds two prepaid periods, one row each.
        assertEquals(2, lista.getAdapter().getItemCount());

        // Position 1 is tapped, not 0, so the assertion shows the tapped row is returned and not
        // simply the first.
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        DashboardPeriodicidadePrePago escolhido = (DashboardPeriodicidadePrePago) shadowOf(tela).getResultIntent().getSerializableExtra(DashboardPeriodicidadePrePago.EXTRA_KEY);
        // The periods are compared by PeriodicidadePrePagoID, not by object equality, since the
        // returned one comes out of the result Intent.
        assertEquals(painel.getLstDashboardPeriodicidadePrePago().get(1).getObjPeriodicidadePrePago().getPeriodicidadePrePagoID(),
                escolhido.getObjPeriodicidadePrePago().getPeriodicidadePrePagoID());
    }
}
