package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import webapi.WebApiStandIn;

/** A corrida de rua (maçaneta), aberta como o MapsFragment abre, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MacanetaActivityTest {

    private SharedPreferences prefs;
    private MacanetaActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private void abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacanetaActivity.class)
                .putExtra("EXTRA_LATITUDE", -23.5614).putExtra("EXTRA_LONGITUDE", -46.6559);
        tela = Robolectric.buildActivity(MacanetaActivity.class, intent).setup().get();
    }

    private static Geocode lugar(String endereco, double lat, double lng) {
        return new Geocode("", endereco, "", "São Paulo", "SP", "BR", "01310200", lat, lng, endereco, endereco, "lugar-" + lat, 1);
    }

    /** Responde à DestinoActivity com a origem na Paulista e o destino no Ibirapuera; devolve a lista de serviços. */
    private GenericAdapter<?, ?> escolherEnderecos() throws InterruptedException {
        ShadowActivity.IntentForResult destino = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(DestinoActivity.class.getName(), destino.intent.getComponent().getClassName());
        assertEquals(MacanetaActivity.REQUEST_ENDERECO, destino.requestCode);
        Intent resultado = new Intent().putExtra(Geocode.EXTRA_KEY, lugar("Av. Paulista, 1578", -23.561414, -46.655881))
                .putExtra("EXTRA_DESTINOS", new ArrayList<>(Arrays.asList(lugar("Parque Ibirapuera", -23.587416, -46.657634))));
        shadowOf(tela).receiveResult(destino.intent, Activity.RESULT_OK, resultado);
        final RecyclerView lista = tela.findViewById(R.id.macaneta_recyclerView_servico);
        esperar(() -> lista.getAdapter() != null);
        return (GenericAdapter<?, ?>) lista.getAdapter();
    }

    /** Escolhe o serviço de nome dado e espera o valor. */
    private void escolherServico(GenericAdapter<?, ?> servicos, String nome) {
        int i = 0;
        while (!nome.equals(((br.com.wellaren.cluberlibrary.prestador.classe.ServicoItem) servicos.getList().get(i)).getServicoNome())) i++;
        servicos.onClick(tela.findViewById(R.id.macaneta_recyclerView_servico), i);
    }

    private String valor() {
        return ((TextView) tela.findViewById(R.id.macaneta_text_servico_valor)).getText().toString();
    }

    @Test
    public void avisoDaNovidadeLevaAosEnderecos() {
        abrir();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.macaneta_layout_aviso).getVisibility());
        tela.findViewById(R.id.macaneta_aviso_check_nao_exibir).performClick();
        tela.findViewById(R.id.macaneta_aviso_btn_avancar).performClick();

        assertTrue(prefs.getBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", false));
        Intent destino = shadowOf(tela).getNextStartedActivity();
        assertEquals(DestinoActivity.class.getName(), destino.getComponent().getClassName());
        assertEquals(-23.5614, destino.getDoubleExtra("EXTRA_LATITUDE", 0), 1e-6);
    }

    @Test
    public void criaACorridaNaRua() throws Exception {
        prefs.edit().putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true).commit();
        abrir();
        GenericAdapter<?, ?> servicos = escolherEnderecos();
        assertEquals(3, servicos.getItemCount());

        escolherServico(servicos, "Carro");
        esperar(() -> !valor().isEmpty());
        System.out.println("VALOR " + valor());

        tela.findViewById(R.id.macaneta_btn_forma_pagamento).performClick();
        ShadowActivity.IntentForResult forma = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(FormaPagamentoActivity.class.getName(), forma.intent.getComponent().getClassName());
        FormaPagamento dinheiro = new Gson().fromJson("{\"TipoPagamentoID\":1,\"TipoPagamentoDesc\":\"Dinheiro\"}", FormaPagamento.class);
        shadowOf(tela).receiveResult(forma.intent, Activity.RESULT_OK, new Intent().putExtra(FormaPagamento.EXTRA_KEY, dinheiro));
        tela.findViewById(R.id.macaneta_btn_confirmar).performClick();
        esperar(tela::isFinishing);

        long id = prefs.getLong("ATIVO_SOLICITACAO_ID", 0);
        assertTrue(id > 108);
        synchronized (WebApiStandIn.estado()) {
            System.out.println(WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(8));
        }
    }
}
