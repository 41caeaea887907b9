/*
 * Exercises three payment-method screens under Robolectric, with the WebApiStandIn server started
 * before each test and stopped after it. Each test opens an activity, waits for its RecyclerView
 * adapter to appear, and then drives the adapter or a button. It then checks either what was
 * saved, by reopening the screen, or the result intent the activity hands back to its caller.
 * setUp commits USUARIO_ID 1 to the app preferences the screens read, and tearDown stops the
 * server so its state does not carry into the next test.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** As telas de forma de pagamento contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormaPagamentoTelasTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        // commit() writes synchronously, so the user id is already in place when each test builds
        // its first activity.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * The screens load their lists asynchronously, so reading the adapter right after setup()
     * could return null. The method waits until an adapter is attached and then casts it, which is
     * the unchecked cast the annotation silences.
     */
    @SuppressWarnings("unchecked")
    private static GenericAdapter<Object, ?> esperarLista(Activity activity, int recyclerViewId) throws InterruptedException {
        final RecyclerView lista = activity.findViewById(recyclerViewId);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return (GenericAdapter<Object, ?>) lista.getAdapter();
    }

    @Test
    public void configSalvaAsFormasQueOPrestadorAceita() throws Exception {
        FormaPagamentoConfigActivity tela = Robolectric.buildActivity(FormaPagamentoConfigActivity.class).setup().get();
        GenericAdapter<Object, ?> adapter = esperarLista(tela, R.id.forma_pagamento_config_recyclerView);
        // The loop finds the first config the provider may disable. If there is none, it runs past
        // the end of the list and the test fails with IndexOutOfBoundsException instead of an
        // assertion.
        int i = 0;
        while (!((FormaPagamentoConfig) adapter.getList().get(i)).isPermitePrestadorDesabilitar()) i++;
        FormaPagamentoConfig item = (FormaPagamentoConfig) adapter.getList().get(i);
        // antes keeps the old flag so the final assertion can prove it flipped. The toggle changes
        // the listed object in place and does not go through a view.
        boolean antes = item.isHabilitadoPrestador();
        item.toggleHabilitadoPrestador();

        tela.findViewById(R.id.forma_pagamento_config_btn_salvar).performClick();
        final RecyclerView recyclerView = tela.findViewById(R.id.forma_pagamento_config_recyclerView);
        // Saving counts as done only when the list shows a different adapter instance. Waiting for
        // a non-null adapter alone would pass at once, because the old adapter is still attached.
        TesteApp.esperar(() -> recyclerView.getAdapter() != adapter && recyclerView.getAdapter() != null);

        // Aberta de novo, a tela mostra o que foi salvo
        FormaPagamentoConfigActivity deNovo = Robolectric.buildActivity(FormaPagamentoConfigActivity.class).setup().get();
        List<Object> salvo = esperarLista(deNovo, R.id.forma_pagamento_config_recyclerView).getList();
        // The same index i is used on the reopened list, so this relies on the configs coming back
        // in the same order.
        assertNotEquals(antes, ((FormaPagamentoConfig) salvo.get(i)).isHabilitadoPrestador());
    }

    @Test
    public void escolheAFormaDePagamentoDaCorrida() throws Exception {
        // Como a MacanetaActivity abre a tela
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormaPagamentoActivity.class)
                .putExtra("EXTRA_SOLICITACAO", true).putExtra("EXTRA_SERVICO_ITEM_ID", 1L);
        FormaPagamentoActivity tela = Robolectric.buildActivity(FormaPagamentoActivity.class, intent).setup().get();
        GenericAdapter<Object, ?> adapter = esperarLista(tela, R.id.lista_simples_recyclerView);
        FormaPagamento escolhida = (FormaPagamento) adapter.getList().get(0);

        // A click on position 0 must finish the screen with RESULT_OK and the chosen method under
        // FormaPagamento.EXTRA_KEY. The two are compared by TipoPagamentoID, not by object
        // identity.
        adapter.onClick(tela.findViewById(R.id.lista_simples_recyclerView), 0);

        ShadowActivity shadow = shadowOf(tela);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        FormaPagamento devolvida = (FormaPagamento) shadow.getResultIntent().getSerializableExtra(FormaPagamento.EXTRA_KEY);
        assertEquals(escolhida.getTipoPagamentoID(), devolvida.getTipoPagamentoID());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void acertoEscolheUmCartaoECadastraOutro() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormaPagamentoAcertoActivity.class).putExtra("EXTRA_PARCERIA", true);
        FormaPagamentoAcertoActivity tela = Robolectric.buildActivity(FormaPagamentoAcertoActivity.class, intent).setup().get();
        GenericAdapter<Object, ?> adapter = esperarLista(tela, R.id.lista_simples_recyclerView);
        List<Object> itens = adapter.getList();
        ShadowActivity shadow = shadowOf(tela);

        // O Pix que aguarda pagamento abre na PixActivity
        assertTrue(itens.get(0) instanceof GenericObject);
        // Position 0 must be a GenericObject row. Clicking it starts PixActivity for a result,
        // carrying a Pix under Pix.EXTRA_KEY that must report isValido().
        adapter.onClick(tela.findViewById(R.id.lista_simples_recyclerView), 0);
        Intent pix = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PixActivity.class.getName(), pix.getComponent().getClassName());
        assertTrue(((Pix) pix.getSerializableExtra(Pix.EXTRA_KEY)).isValido());

        // O botão de cartão de crédito abre o cadastro de cartão
        int botaoCredito = itens.size() - 2;
        // The credit-card button is taken to be the second-to-last row; with 6 rows, for example,
        // it is position 4. Its click opens CartaoCadastroActivity with card type "C".
        adapter.onClick(tela.findViewById(R.id.lista_simples_recyclerView), botaoCredito);
        Intent cadastro = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CartaoCadastroActivity.class.getName(), cadastro.getComponent().getClassName());
        assertEquals("C", cadastro.getStringExtra(CartaoCadastroActivity.EXTRA_TIPO_CARTAO));

        // Um cartão aprovado volta para quem abriu a tela
        int cartao = 0;
        while (!(itens.get(cartao) instanceof FormaPagamentoAcerto) || !((FormaPagamentoAcerto) itens.get(cartao)).isCartao()) cartao++;
        // This is the first FormaPagamentoAcerto that is a card, found by the loop above, which
        // throws IndexOutOfBoundsException if no card is listed. Clicking it sets RESULT_OK, and
        // the returned card ID must match the listed one.
        adapter.onClick(tela.findViewById(R.id.lista_simples_recyclerView), cartao);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        FormaPagamentoAcerto devolvida = (FormaPagamentoAcerto) shadow.getResultIntent().getSerializableExtra(FormaPagamentoAcerto.EXTRA_KEY);
        assertEquals(((FormaPagamentoAcerto) itens.get(cartao)).getCartao().getCartaoID(), devolvida.getCartao().getCartaoID());
        // A positive TipoPagamentoAcertoID shows that the returned object carries a payment type
        // as well as the card.
        assertTrue(devolvida.getTipoPagamentoAcertoID() > 0);
    }
}
