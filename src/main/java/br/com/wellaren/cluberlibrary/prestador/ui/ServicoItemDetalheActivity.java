/*
 * Shows the price breakdown of one service quote, passed in through the launching Intent. onCreate
 * reads the serialized CalculoServicoItem and a destination flag, binds every row and label, then
 * calls carregarDados. carregarDados first decides which rows are visible, then writes text into
 * every label, including labels whose rows are hidden. The screen is filled once per creation, and
 * nothing refreshes it afterwards.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ServicoItemDetalheActivity extends BaseActivity {

    public static final String TAG = ServicoItemDetalheActivity.class.getSimpleName();

    /**
     * Intent key for a boolean. When the value is false, the charge message becomes the
     * no-destination text and the total is formatted with valor_maior instead of valor. A missing
     * extra counts as true.
     */
    public static final String EXTRA_FLAG_DESTINO = "EXTRA_FLAG_DESTINO";

    /**
     * Holds this activity for Glide.with. It is assigned in onCreate before carregarDados runs, so
     * the image load always has a context.
     */
    private Activity activity;

    /**
     * Container rows wrapping each value label. carregarDados shows or hides them; the matching
     * TextViews below only carry the formatted amounts.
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

    private ImageView imgServico;
    private TextView textServicoNome;
    private TextView textServicoMensagem;
    private TextView textCobranca;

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
    private TextView textValorTotal;
    private TextView textValorSubtotal;
    private TextView textTarifaDinamica;
    private TextView textValorSaldoPendente;

    /**
     * Quote being displayed, read from the Intent. carregarDados dereferences it without a null
     * check, so the caller must always put it under CalculoServicoItem.EXTRA_KEY.
     */
    private CalculoServicoItem objCalculoServicoItem;
    private boolean flagDestino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servico_item_detalhe);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;

        // getSerializableExtra returns null when the key is absent, and the cast then succeeds
        // with null. In that case the failure only shows up in carregarDados.
        objCalculoServicoItem = (CalculoServicoItem) getIntent().getSerializableExtra(CalculoServicoItem.EXTRA_KEY);
        flagDestino = getIntent().getBooleanExtra(EXTRA_FLAG_DESTINO, true);

        layoutValorTarifaMinima = findViewById(R.id.servico_item_detalhe_layout_valor_tarifa_minima);
        layoutValorPrecoBase = findViewById(R.id.servico_item_detalhe_layout_valor_preco_base);
        layoutValorTempo = findViewById(R.id.servico_item_detalhe_layout_valor_tempo);
        layoutValorDistancia = findViewById(R.id.servico_item_detalhe_layout_valor_distancia);
        layoutValorRetiradaPassageiro = findViewById(R.id.servico_item_detalhe_layout_valor_retirada_passageiro);
        layoutValorRetornoPrestador = findViewById(R.id.servico_item_detalhe_layout_valor_retorno_prestador);
        layoutValorCustoFixo = findViewById(R.id.servico_item_detalhe_layout_valor_custo_fixo);
        layoutValorParadaAdicional = findViewById(R.id.servico_item_detalhe_layout_valor_parada_adicional);
        layoutValorTotalFaixaCidade = findViewById(R.id.servico_item_detalhe_layout_valor_total_faixa_cidade);
        layoutValorRetornoPagamento = findViewById(R.id.servico_item_detalhe_layout_valor_retorno_pagamento);

        imgServico = findViewById(R.id.servico_item_detalhe_img);

        textServicoNome = findViewById(R.id.servico_item_detalhe_text_nome);
        textServicoMensagem = findViewById(R.id.servico_item_detalhe_text_mensagem);
        textCobranca = findViewById(R.id.servico_item_detalhe_text_msg_cobranca);

        textValorTarifaMinima = findViewById(R.id.servico_item_detalhe_text_valor_tarifa_minima);
        textValorPrecoBase = findViewById(R.id.servico_item_detalhe_text_valor_preco_base);
        textValorTempo = findViewById(R.id.servico_item_detalhe_text_valor_tempo);
        textValorDistancia = findViewById(R.id.servico_item_detalhe_text_valor_distancia);
        textValorRetiradaPassageiro = findViewById(R.id.servico_item_detalhe_text_valor_retirada_passageiro);
        textValorRetornoPrestador = findViewById(R.id.servico_item_detalhe_text_valor_retorno_prestador);
        textValorCustoFixo = findViewById(R.id.servico_item_detalhe_text_valor_custo_fixo);
        textValorParadaAdicional = findViewById(R.id.servico_item_detalhe_text_valor_parada_adicional);
        textValorTotalFaixaCidade = findViewById(R.id.servico_item_detalhe_text_valor_total_faixa_cidade);
        textValorRetornoPagamento = findViewById(R.id.servico_item_detalhe_text_valor_retorno_pagamento);
        textValorTotal = findViewById(R.id.servico_item_detalhe_text_valor_total);
        textValorSubtotal = findViewById(R.id.servico_item_detalhe_text_valor_subtotal);
        textTarifaDinamica = findViewById(R.id.servico_item_detalhe_text_tarifa_dinamica);
        textValorSaldoPendente = findViewById(R.id.servico_item_detalhe_text_valor_saldo_pendente);

        // Must stay after every findViewById above, because carregarDados touches all the bound
        // fields.
        carregarDados();
    }

    private void carregarDados() {
        // Exact double equality. For example, valorMinimo 10.0 with valor 10.0 shows only the
        // minimum-fare row. If valor were 10.000001, the itemized rows would be used instead.
        if (objCalculoServicoItem.getValorMinimo() == objCalculoServicoItem.getValor()) {
            layoutValorTarifaMinima.setVisibility(View.VISIBLE);
            layoutValorPrecoBase.setVisibility(View.GONE);
            layoutValorTempo.setVisibility(View.GONE);
            layoutValorDistancia.setVisibility(View.GONE);
            layoutValorRetiradaPassageiro.setVisibility(View.GONE);
            layoutValorRetornoPrestador.setVisibility(View.GONE);
            layoutValorCustoFixo.setVisibility(View.GONE);
            layoutValorParadaAdicional.setVisibility(View.GONE);
            layoutValorTotalFaixaCidade.setVisibility(View.GONE);
        } else {
            layoutValorTarifaMinima.setVisibility(View.GONE);
            // Each component row appears only when its amount is strictly positive, so zero or
            // negative components stay hidden.
            layoutValorPrecoBase.setVisibility(objCalculoServicoItem.getValorBase() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorTempo.setVisibility(objCalculoServicoItem.getValorTempo() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorDistancia.setVisibility(objCalculoServicoItem.getValorDistancia() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorRetiradaPassageiro.setVisibility(objCalculoServicoItem.getValorRetiradaPassageiro() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorRetornoPrestador.setVisibility(objCalculoServicoItem.getValorRetornoPrestador() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorCustoFixo.setVisibility(objCalculoServicoItem.getCustoFixo() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorParadaAdicional.setVisibility(objCalculoServicoItem.getValorParadaAdicional() > 0.0 ? View.VISIBLE : View.GONE);
            layoutValorTotalFaixaCidade.setVisibility(objCalculoServicoItem.getValorTotalFaixaPrecoCidade() > 0.0 ? View.VISIBLE : View.GONE);
        }

        // Decided outside the if/else, so this row can appear alongside either the minimum-fare
        // view or the itemized view.
        layoutValorRetornoPagamento.setVisibility(objCalculoServicoItem.getValorRetornoPagamentoAux() > 0.0 ? View.VISIBLE : View.GONE);

        // Every optional label is reset to GONE first, and the block below re-reveals only what
        // applies. Without the reset, the layout's default visibility would leak through.
        textValorSubtotal.setVisibility(View.GONE);
        textTarifaDinamica.setVisibility(View.GONE);
        textValorSaldoPendente.setVisibility(View.GONE);
        // The subtotal appears whenever an adjustment sits between it and the total. For example,
        // a factor of 1.5 with a pending balance of 0.0 shows the subtotal and the dynamic-fare
        // line but hides the pending balance. A factor of exactly 1.0 with a balance of 0.0 hides
        // all three.
        if (objCalculoServicoItem.getFatorTabelaDinamicaAux() != 1.0 || objCalculoServicoItem.getSaldoPendente() != 0.0) {
            textValorSubtotal.setVisibility(View.VISIBLE);
            if (objCalculoServicoItem.getFatorTabelaDinamicaAux() != 1.0)
                textTarifaDinamica.setVisibility(View.VISIBLE);
            // Any non-zero balance counts, negative ones included.
            if (objCalculoServicoItem.getSaldoPendente() != 0.0)
                textValorSaldoPendente.setVisibility(View.VISIBLE);
        }

        // The icon loads only when the URL string is neither null nor empty; otherwise the
        // ImageView keeps whatever the layout set. DiskCacheStrategy.RESOURCE makes Glide cache
        // the decoded result rather than the original download.
        if (!TextUtils.isEmpty(objCalculoServicoItem.getIcone())) {
            Glide.with(activity)
                    .load(objCalculoServicoItem.getIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgServico);
        }

        textServicoNome.setText(objCalculoServicoItem.getServicoNome());
        textServicoMensagem.setText(objCalculoServicoItem.getMensagem());
        // Three outcomes are possible. With no destination, the no-destination message is shown.
        // With a destination and a precalculated price, null clears the label. With a destination
        // and no precalculated price, the not-precalculated message is shown.
        textCobranca.setText(!flagDestino ? getString(R.string.servico_item_detalhe_msg_sem_destino) :
                objCalculoServicoItem.isPrecoPreCalculado() ? null :
                getString(R.string.servico_item_detalhe_msg_pre_calculado_false));
        // Each amount is formatted through the shared R.string.valor pattern, which receives the
        // currency string and the raw double. Rounding and separators therefore come from that
        // resource.
        textValorTarifaMinima.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorMinimo()));
        textValorPrecoBase.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorBase()));
        textValorTempo.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorTempo()));
        textValorDistancia.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorDistancia()));
        textValorRetiradaPassageiro.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorRetiradaPassageiro()));
        textValorRetornoPrestador.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorRetornoPrestador()));
        textValorCustoFixo.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getCustoFixo()));
        textValorParadaAdicional.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorParadaAdicional()));
        textValorTotalFaixaCidade.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorTotalFaixaPrecoCidade()));
        textValorRetornoPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorRetornoPagamentoAux()));
        // Uses the valor_maior pattern when there is no destination, so the same number is
        // presented differently.
        textValorTotal.setText(getString(flagDestino ? R.string.valor : R.string.valor_maior, getString(R.string.moeda), objCalculoServicoItem.getValorTotal()));
        // The subtotal string nests the already formatted currency value inside the outer label
        // pattern, and the pending-balance line does the same.
        textValorSubtotal.setText(getString(R.string.servico_item_detalhe_valor_subtotal, getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getValorSubtotal())));
        // The text uses getFatorTabelaDinamica, while whether this label is shown was decided from
        // getFatorTabelaDinamicaAux above.
        textTarifaDinamica.setText(getString(R.string.servico_item_detalhe_tarifa_dinamica, AppUtil.formatDecimal(objCalculoServicoItem.getFatorTabelaDinamica(), 0, 2)));
        textValorSaldoPendente.setText(getString(R.string.servico_item_detalhe_valor_saldo_pendente, getString(R.string.valor, getString(R.string.moeda), objCalculoServicoItem.getSaldoPendente())));
    }

}
