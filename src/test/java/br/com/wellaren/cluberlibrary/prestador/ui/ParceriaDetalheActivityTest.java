/*
 * Checks that ParceriaDetalheActivity shows a partner received in its intent and completes it from
 * the server. The Parceiro is taken from the list endpoint's JSON through Gson, as the search
 * screen passes it on. The name appears at once, while type and city arrive with the detail
 * request, so the test waits on the type field. WebApiTeste starts the web API before each test,
 * and WebApiStandIn stops it afterwards.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Parceiro;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ParceriaDetalheActivityTest {


    @Before
    public void setUp() {
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void mostraOParceiroDaListaComODetalheDoServidor() throws Exception {
        // o parceiro como a busca o recebe da lista e o passa
        Parceiro parceiro = new Gson().fromJson(WebApiTeste.chamar("GET",
                "Parceiro/ListaParceiro?prestadorID=1&cidadeID=0&tipoParceiroID=0&nome=Posto").getJSONArray("Parceiro").get(0).toString(), Parceiro.class);
        // The partner goes into the intent under Parceiro.EXTRA_KEY, the key the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParceriaDetalheActivity.class).putExtra(Parceiro.EXTRA_KEY, parceiro);
        final ParceriaDetalheActivity tela = Robolectric.buildActivity(ParceriaDetalheActivity.class, intent).setup().get();

        assertEquals("Posto Bela Vista", ((TextView) tela.findViewById(R.id.parceria_detalhe_text_nome)).getText().toString());
        final TextView textTipo = tela.findViewById(R.id.parceria_detalhe_text_tipo);
        // Polls because the type is filled only after the detail request returns; the city is
        // checked after this wait for the same reason.
        TesteApp.esperar(() -> textTipo.getText().length() > 0);

        assertEquals("Posto de combustível", textTipo.getText().toString());
        assertEquals("São Paulo", ((TextView) tela.findViewById(R.id.parceria_detalhe_text_cidade)).getText().toString());
    }
}
