/*
 * Tests the dashboard's weekly detail with finished rides in two different weeks. setUp moves ride
 * 105's end time to fourteen days ago inside the server state, so the data covers two weeks. It
 * then opens the screen and waits for the ViewPager adapter that arrives after loading. The tests
 * check that the screen opens on the latest page and that the arrows move between pages, each
 * arrow hiding at its end.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import webapi.WebApiStandIn;

/** O detalhe semanal do painel, aberto pelo botão do painel: corridas finalizadas ontem e há duas semanas. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDetalheTabActivityTest {

    private DashboardDetalheTabActivity tela;
    private ViewPager semanas;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        // The state object is edited under its own lock so the change does not race with the
        // server thread reading it.
        synchronized (WebApiStandIn.estado()) {
            // LocalDate.toString gives the ISO date, and a fixed time with a -03:00 offset is
            // appended. This keeps the ride two weeks back whatever day the test runs.
            TelaTeste.solicitacao(105).addProperty("DataHoraFim", LocalDate.now().minusDays(14) + "T10:00:00-03:00");
        }
        tela = TelaTeste.abrir(DashboardDetalheTabActivity.class, new Intent());
        semanas = tela.findViewById(R.id.dashboard_detalhe_viewpager);
        // The adapter is set only after the data arrives, so its presence means the pages are
        // built.
        TesteApp.esperar(() -> semanas.getAdapter() != null);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void abreNaSemanaMaisRecente() {
        // Two weeks give two pages. Index 1 is the most recent, and there the right arrow is gone
        // because there is nothing after it.
        assertEquals(2, semanas.getAdapter().getCount());
        assertEquals(1, semanas.getCurrentItem());
        assertEquals(View.GONE, tela.findViewById(R.id.dashboard_detalhe_btn_view_right).getVisibility());
    }

    @Test
    public void asSetasPassamDeSemana() {
        tela.findViewById(R.id.dashboard_detalhe_btn_view_left).performClick();
        // On page 0 the left arrow hides, and the right arrow brings the pager back to 1.
        assertEquals(0, semanas.getCurrentItem());
        assertEquals(View.GONE, tela.findViewById(R.id.dashboard_detalhe_btn_view_left).getVisibility());

        tela.findViewById(R.id.dashboard_detalhe_btn_view_right).performClick();
        assertEquals(1, semanas.getCurrentItem());
    }
}
