/*
 * Shows the fare breakdown of a finished trip for the provider, read from a SolicitacaoPrestador
 * that arrives as a serializable intent extra. onCreate inflates the layout, binds every row
 * container and value TextView to a field, and only then calls carregarDados, which reads or
 * writes each of those fields. carregarDados first decides row visibility. Agreed-price and
 * minimum-fare trips hide the itemized components. Other trips show each component only when its
 * value is positive. It then fills the header, the split-payment rows and the text of every row,
 * hidden ones included.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

/**
 * Classe Activity que monta a tela de detalhamento de corrida, assim que o prestador concluir
 *
 */
public class SolicitacaoOkDetalheActivity extends BaseActivity {
    public static final String TAG = "SolicitacaoOkDetalheActivity";

    private Activity activity;

    //Layouts para adicionar/remover valores
    private ViewGroup layoutValorCombinado;
    /**
     * Visible only when the minimum fare was applied and the trip is not agreed-price; if both
     * flags are true, the agreed-price row wins and this one stays hidden.
     */
    private ViewGroup layoutValorTarifaMinima;
    private ViewGroup layoutValorPrecoBase;
    private ViewGroup layoutValorTempo;
    private ViewGroup layoutValorDistancia;
    private ViewGroup layoutValorRetiradaPassageiro;
    private ViewGroup layoutValorRetornoPrestador;
    private ViewGroup layoutValorCustoFixo;
    private ViewGroup layoutValorParadaAdicional;
    private ViewGroup layoutValorTotalFaixaCidade;
    private ViewGroup layoutValorRetornoPagamento;
    private ViewGroup layoutValorEspera;
    private ViewGroup layoutValorSubtotal;
    /**
     * Visible only when the dynamic fare factor is not exactly 1.0 and the trip is not
     * agreed-price.
     */
    private ViewGroup layoutTarifaDinamica;
    private ViewGroup layoutValorSaldoPendente;
    private ViewGroup layoutValorDesconto;
    /**
     * carregarDados only ever sets this row to VISIBLE and never hides it, so for a tip of zero or
     * less its state is whatever the layout declares.
     */
    private ViewGroup layoutValorGorjeta;

    //TextViews do topo, que contém as informações sobre a viagem
    private TextView textTempo;
    private TextView textDistancia;
    private TextView textValorViagem;
    private TextView textFormaPagamento;

    //TextView com o número da viagem
    private TextView textNumeroViagem;

    //Labels para o pagamento dividido
    private ViewGroup layoutValorPagamento;
    /**
     * These split-payment rows are only switched on when the partial balance is positive;
     * otherwise they keep the visibility given in the layout.
     */
    private ViewGroup layoutSaldoParcial;
    private TextView labelValorPagamento;
    private TextView labelSaldoParcial;
    private TextView textValorPagamento;
    private TextView textSaldoParcial;

    //TextViews com os valores discriminados
    private TextView textValorCombinado;
    private TextView textValorTarifaMinima;
    private TextView textValorPrecoBase;
    private TextView textValorTempo;
    private TextView textValorDistancia;
    private TextView textValorRetiradaPassageiro;
    private TextView textValorRetornoPrestador;
    private TextView textValorCustoFixo;
    private TextView textValorParadaAdicional;
    private TextView textValorTotalFaixaCidade;
    private TextView textValorRetornoPagamento;
    private TextView textValorEspera;
    private TextView textValorSubtotal;
    private TextView textTarifaDinamica;
    private TextView textValorSaldoPendente;
    private TextView textValorDesconto;
    private TextView textValorGorjeta;
    /**
     * The total has no container field, so its row is never toggled here; only its text is set.
     */
    private TextView textValorTotal;

    /**
     * carregarDados dereferences this without a null check, so the launching intent must carry a
     * SolicitacaoPrestador under SolicitacaoPrestador.EXTRA_KEY.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null and make carregarDados throw.
        setContentView(R.layout.activity_solicitacao_ok_detalhe);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        // getSerializableExtra returns null when the key is absent, and the cast throws
        // ClassCastException if another serializable type was stored under this key.
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);

        // Each id must exist in activity_solicitacao_ok_detalhe; a missing id leaves its field
        // null and carregarDados fails with a NullPointerException on first use.
        layoutValorCombinado = findViewById(R.id.solicitacao_ok_layout_valor_combinado);
        layoutValorTarifaMinima = findViewById(R.id.solicitacao_ok_layout_valor_tarifa_minima);
        layoutValorPrecoBase = findViewById(R.id.solicitacao_ok_layout_valor_preco_base);
        layoutValorTempo = findViewById(R.id.solicitacao_ok_layout_valor_tempo);
        layoutValorDistancia = findViewById(R.id.solicitacao_ok_layout_valor_distancia);
        layoutValorRetiradaPassageiro = findViewById(R.id.solicitacao_ok_layout_valor_retirada_passageiro);
        layoutValorRetornoPrestador = findViewById(R.id.solicitacao_ok_layout_valor_retorno_prestador);
        layoutValorCustoFixo = findViewById(R.id.solicitacao_ok_layout_valor_custo_fixo);
        layoutValorParadaAdicional = findViewById(R.id.solicitacao_ok_layout_valor_parada_adicional);
        layoutValorTotalFaixaCidade = findViewById(R.id.solicitacao_ok_layout_valor_total_faixa_cidade);
        layoutValorRetornoPagamento = findViewById(R.id.solicitacao_ok_layout_valor_retorno_pagamento);
        layoutValorEspera = findViewById(R.id.solicitacao_ok_layout_valor_espera);
        layoutValorSubtotal = findViewById(R.id.solicitacao_ok_layout_valor_subtotal);
        layoutTarifaDinamica = findViewById(R.id.solicitacao_ok_layout_tarifa_dinamica);
        layoutValorSaldoPendente = findViewById(R.id.solicitacao_ok_layout_valor_saldo_pendente);
        layoutValorDesconto = findViewById(R.id.solicitacao_ok_layout_valor_desconto);
        layoutValorGorjeta = findViewById(R.id.solicitacao_ok_layout_valor_gorjeta);

        layoutValorPagamento = findViewById(R.id.solicitacao_ok_layout_valor_pagamento);
        layoutSaldoParcial = findViewById(R.id.solicitacao_ok_layout_saldo_parcial);

        textTempo = findViewById(R.id.solicitacao_ok_text_tempo);
        textDistancia = findViewById(R.id.solicitacao_ok_text_distancia);
        textValorViagem = findViewById(R.id.solicitacao_ok_text_valor_viagem);
        textFormaPagamento = findViewById(R.id.solicitacao_ok_text_forma_pagamento);

        textNumeroViagem = findViewById(R.id.solicitacao_ok_text_numero_viagem);
        textValorCombinado = findViewById(R.id.solicitacao_ok_text_valor_combinado);
        textValorTarifaMinima = findViewById(R.id.solicitacao_ok_text_valor_tarifa_minima);
        textValorPrecoBase = findViewById(R.id.solicitacao_ok_text_valor_preco_base);
        textValorTempo = findViewById(R.id.solicitacao_ok_text_valor_tempo);
        textValorDistancia = findViewById(R.id.solicitacao_ok_text_valor_distancia);
        textValorRetiradaPassageiro = findViewById(R.id.solicitacao_ok_text_valor_retirada_passageiro);
        textValorRetornoPrestador = findViewById(R.id.solicitacao_ok_text_valor_retorno_prestador);
        textValorCustoFixo = findViewById(R.id.solicitacao_ok_text_valor_custo_fixo);
        textValorParadaAdicional = findViewById(R.id.solicitacao_ok_text_valor_parada_adicional);
        textValorTotalFaixaCidade = findViewById(R.id.solicitacao_ok_text_valor_total_faixa_cidade);
        textValorRetornoPagamento = findViewById(R.id.solicitacao_ok_text_valor_retorno_pagamento);
        textValorEspera = findViewById(R.id.solicitacao_ok_text_valor_espera);
        textValorTotal = findViewById(R.id.solicitacao_ok_text_valor_total);
        textValorSubtotal = findViewById(R.id.solicitacao_ok_text_valor_subtotal);
        textTarifaDinamica = findViewById(R.id.solicitacao_ok_text_tarifa_dinamica);
        textValorSaldoPendente = findViewById(R.id.solicitacao_ok_text_valor_saldo_pendente);
        textValorDesconto = findViewById(R.id.solicitacao_ok_text_valor_desconto);
        textValorGorjeta = findViewById(R.id.solicitacao_ok_text_valor_gorjeta);

        textSaldoParcial = findViewById(R.id.solicitacao_ok_text_saldo_parcial);
        labelSaldoParcial = findViewById(R.id.solicitacao_ok_label_saldo_parcial);
        textValorPagamento = findViewById(R.id.solicitacao_ok_text_valor_pagamento);
        labelValorPagamento = findViewById(R.id.solicitacao_ok_label_valor_pagamento);

        // Runs last because it reads every field bound above.
        carregarDados();
    }

    /**
     * Carrega os dados e monta o detalhe da viagem realizada, com base no objeto 'SolicitacaoPrestador'
     */
    private void carregarDados(){
        //Se for valor combinado ou tarifa mínima, então não precisaremos mostrar outros valores
        if (objSolicitacaoPrestador.isValorCombinado() || objSolicitacaoPrestador.isTarifaMinimaAplicada()) {
            // In this branch the nine itemized component rows are hidden whatever their values
            // are, since only the single agreed or minimum amount is shown. The check below picks
            // which of the two summary rows appears.
            layoutValorPrecoBase.setVisibility(View.GONE);
            layoutValorTempo.setVisibility(View.GONE);
            layoutValorDistancia.setVisibility(View.GONE);
            layoutValorRetiradaPassageiro.setVisibility(View.GONE);
            layoutValorRetornoPrestador.setVisibility(View.GONE);
            layoutValorCustoFixo.setVisibility(View.GONE);
            layoutValorParadaAdicional.setVisibility(View.GONE);
            layoutValorTotalFaixaCidade.setVisibility(View.GONE);
            layoutValorEspera.setVisibility(View.GONE);

            //Se for valor combinado, mostra o valor correspondente
            if (objSolicitacaoPrestador.isValorCombinado()) {
                layoutValorCombinado.setVisibility(View.VISIBLE);
                layoutValorTarifaMinima.setVisibility(View.GONE);
            } else {
                //Mostra o valor correspondente à tarifa mínima
                layoutValorCombinado.setVisibility(View.GONE);
                layoutValorTarifaMinima.setVisibility(View.VISIBLE);
            }
        } else {
            // Itemized trip: both summary rows are hidden, and each component row below is shown
            // only when its value is strictly greater than zero. For example, a waiting value of
            // 0.0 hides the waiting row, and a negative value hides its row as well.
            layoutValorCombinado.setVisibility(View.GONE);
            layoutValorTarifaMinima.setVisibility(View.GONE);

            //Verifica se existe valor de base, e se não existir, então esconde o campo
            layoutValorPrecoBase.setVisibility(objSolicitacaoPrestador.getValorBase() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor do tempo
            layoutValorTempo.setVisibility(objSolicitacaoPrestador.getValorTempo() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor da distancia percorrida
            layoutValorDistancia.setVisibility(objSolicitacaoPrestador.getValorDistancia() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor da retirada do passageiro
            layoutValorRetiradaPassageiro.setVisibility(objSolicitacaoPrestador.getValorRetiradaPassageiro() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor do retorno do prestador
            layoutValorRetornoPrestador.setVisibility(objSolicitacaoPrestador.getValorRetornoPrestador() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor do custo fixo
            layoutValorCustoFixo.setVisibility(objSolicitacaoPrestador.getCustoFixo() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor da parada adicional
            layoutValorParadaAdicional.setVisibility(objSolicitacaoPrestador.getValorParadaAdicional() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor total da faixa de preco da cidade
            layoutValorTotalFaixaCidade.setVisibility(objSolicitacaoPrestador.getValorTotalFaixaPrecoCidade() > 0 ? View.VISIBLE : View.GONE);

            //Verifica se existe valor da espera
            layoutValorEspera.setVisibility(objSolicitacaoPrestador.getValorEspera() > 0 ? View.VISIBLE : View.GONE);
        }

        // Evaluated outside both branches, so a positive return-payment value is shown even on
        // agreed-price and minimum-fare trips.
        layoutValorRetornoPagamento.setVisibility(objSolicitacaoPrestador.getValorRetornoPagamento() > 0 ? View.VISIBLE : View.GONE);

        // All four adjustment rows are reset to GONE first, so only the conditions below can bring
        // them back.
        layoutValorSubtotal.setVisibility(View.GONE);
        layoutTarifaDinamica.setVisibility(View.GONE);
        layoutValorSaldoPendente.setVisibility(View.GONE);
        layoutValorDesconto.setVisibility(View.GONE);
        // The subtotal opens when the trip is not agreed-price and at least one adjustment exists:
        // a factor other than 1.0, a pending balance other than zero (negative counts), or a
        // positive discount. Example: factor 1.5, balance 0, discount 0 shows the subtotal and
        // dynamic rows, while the balance and discount rows stay hidden. The comparisons with 1.0
        // and 0.00 are exact double comparisons.
        if (!objSolicitacaoPrestador.isValorCombinado() && (objSolicitacaoPrestador.getFatorTabelaDinamicaAux() != 1.0 ||
                objSolicitacaoPrestador.getSaldoPendente() != 0.00 || objSolicitacaoPrestador.getValorDesconto() > 0.0)) {
            layoutValorSubtotal.setVisibility(View.VISIBLE);
            // The agreed-price test repeats one the outer condition already guarantees, so only
            // the factor decides here.
            if (objSolicitacaoPrestador.getFatorTabelaDinamicaAux() != 1.0 && !objSolicitacaoPrestador.isValorCombinado()) {
                layoutTarifaDinamica.setVisibility(View.VISIBLE);
            }
            if (objSolicitacaoPrestador.getSaldoPendente() != 0.00 && !objSolicitacaoPrestador.isValorCombinado()) {
                layoutValorSaldoPendente.setVisibility(View.VISIBLE);
            }
            // A positive discount alone is enough to open the outer block, so the subtotal can
            // appear with just the discount row beneath it.
            if (objSolicitacaoPrestador.getValorDesconto() > 0.0) {
                layoutValorDesconto.setVisibility(View.VISIBLE);
            }
        }

        // The nested Solicitacao is also dereferenced without a null check, so the header needs it
        // present.
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();

        textTempo.setText(objSolicitacao.getTempoTotalText());
        textDistancia.setText(objSolicitacao.getDistanciaTotalText());
        // Every amount uses R.string.valor, filled with the currency string and the numeric value
        // in that order.
        textValorViagem.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc());

        // On a split payment the payment-method text set just above is overwritten with both
        // methods joined by " + ".
        if(objSolicitacaoPrestador.getSaldoParcial() > 0){// Se teve pagamento dividido, mostra os detalhes abaixo
            textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc() + " + " + objSolicitacaoPrestador.getDescricaoSaldoParcial());
            layoutValorPagamento.setVisibility(View.VISIBLE);
            layoutSaldoParcial.setVisibility(View.VISIBLE);

            labelValorPagamento.setText(getString(R.string.solicitacao_ok_valor_forma_pagamento, objSolicitacaoPrestador.getTipoPagamentoDesc()));
            labelSaldoParcial.setText(getString(R.string.solicitacao_ok_valor_forma_pagamento, objSolicitacaoPrestador.getDescricaoSaldoParcial()));

            // The share paid by the main method is the trip value minus the partial balance.
            // Example: a value of 50.00 and a partial balance of 20.00 shows 30.00 here and 20.00
            // in the partial row.
            textValorPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor() - objSolicitacaoPrestador.getSaldoParcial()));
            textSaldoParcial.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getSaldoParcial()));
        }

        textNumeroViagem.setText(String.valueOf(objSolicitacao.getSolicitacaoID()));
        // Texts are written for every row regardless of its visibility; hidden rows simply are not
        // displayed. The agreed-price row shows the trip value itself, not a separate field.
        textValorCombinado.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textValorTarifaMinima.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTarifaMinima()));
        textValorPrecoBase.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorBase()));
        textValorTempo.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTempo()));
        textValorDistancia.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorDistancia()));
        textValorRetiradaPassageiro.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorRetiradaPassageiro()));
        textValorRetornoPrestador.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorRetornoPrestador()));
        textValorCustoFixo.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getCustoFixo()));
        textValorParadaAdicional.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorParadaAdicional()));
        textValorTotalFaixaCidade.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTotalFaixaPrecoCidade()));
        textValorRetornoPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorRetornoPagamento()));
        textValorEspera.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorEspera()));
        textValorTotal.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTotal()));
        textValorSubtotal.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorSubtotal()));
        // The factor goes through AppUtil.formatDecimal with arguments 0 and 2 before being placed
        // in the fator_tarifa_dinamica string, not the currency format.
        textTarifaDinamica.setText(getString(R.string.fator_tarifa_dinamica, AppUtil.formatDecimal(objSolicitacaoPrestador.getFatorTabelaDinamicaAux(), 0, 2)));
        textValorSaldoPendente.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getSaldoPendente()));
        // Visibility was decided with getValorDesconto, but the text comes from
        // getValorDescontoNegativo, a separate getter.
        textValorDesconto.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorDescontoNegativo()));
        // Only a positive tip both reveals the row and sets its text. For zero or less, both stay
        // as the layout defines them.
        if (objSolicitacaoPrestador.getValorGorjeta() > 0) {
            layoutValorGorjeta.setVisibility(View.VISIBLE);
            textValorGorjeta.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorGorjeta()));
        }
    }
}
