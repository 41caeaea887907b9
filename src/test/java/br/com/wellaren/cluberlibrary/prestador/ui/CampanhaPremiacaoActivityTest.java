/*
 * Checks that the award campaign screen lists only current campaigns: with the data WebApiTeste
 * sets up, exactly one item titled Desafio da semana must appear. The screen is opened with
 * TelaTeste.abrir, and the test waits for the adapter and lets layout run before it reads the row.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import webapi.WebApiStandIn;

/** As campanhas de premiação, abertas pelo item da barra da tela principal. */
@RunWith(RobolectricTestRunner.class)
public class CampanhaPremiacaoActivityTest {

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void listaSoAsCampanhasVigentes() throws Exception {
        CampanhaPremiacaoActivity tela = TelaTeste.abrir(CampanhaPremiacaoActivity.class, new Intent());
        RecyclerView lista = tela.findViewById(R.id.campanha_premiacao_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        // Lets RecyclerView lay out its rows so the view holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Exactly one item means every campaign outside its period was left out.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Desafio da semana", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_campanha_premiacao_text_titulo)).getText().toString());
    }
}
