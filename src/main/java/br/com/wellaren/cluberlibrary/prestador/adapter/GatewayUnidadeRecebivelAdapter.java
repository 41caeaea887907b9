/*
 * Binds each receivable entry in the list to a card row showing its payment date, one brand
 * indicator, its payment type and seven amounts. Each amount is formatted with the currency string
 * and coloured by its sign. onCreateViewHolder inflates the row, and ViewHolder resolves its child
 * views once. onBindViewHolder then fills those views for each position, first resetting the brand
 * area because holders are recycled between positions. The context, inflater and list used here
 * are inherited from GenericAdapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.GatewayUnidadeRecebivel;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class GatewayUnidadeRecebivelAdapter extends GenericAdapter<GatewayUnidadeRecebivel, GatewayUnidadeRecebivelAdapter.ViewHolder> {

    private static final String TAG = "GatewayUnidadeRecebivelAdapter";


    public GatewayUnidadeRecebivelAdapter(Context con, List<GatewayUnidadeRecebivel> list) {
        super(con, list);
    }

    /**
     * Same as the two-argument form, but also hands click and long-click listeners to the base
     * adapter.
     */
    public GatewayUnidadeRecebivelAdapter(Context con, List<GatewayUnidadeRecebivel> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the parent's layout params apply to the
        // row while leaving the actual attachment to the RecyclerView.
        View view = mLayoutInflater.inflate(R.layout.item_gateway_unidade_recebivel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GatewayUnidadeRecebivel recebivel = mList.get(position);
        // Resources is fetched once per bind and reused for every format string and colour below.
        Resources res = mContext.getResources();

        holder.viewData.setText(AppUtil.formatDate(recebivel.getDataPagamento()));

        // A recycled holder may still show the icon, brand text or ID of an earlier item. So all
        // four brand-area views are cleared and hidden before the branch below makes exactly one
        // of them visible again.
        holder.viewBandeiraImg.setImageDrawable(null);
        holder.viewBandeira.setText(null);
        holder.viewBandeira.setVisibility(View.GONE);
        holder.viewBandeiraCard.setVisibility(View.GONE);
        holder.viewBandeiraImg.setVisibility(View.GONE);
        holder.viewID.setVisibility(View.GONE);

        // Only one indicator is shown, in priority order: the remote icon when getIcone is
        // non-empty, else the card-brand text inside its card when non-null and non-empty, else
        // the item ID. Example: an empty icon and a brand of "X" show the brand card, while the
        // image and ID stay GONE.
        if (!TextUtils.isEmpty(recebivel.getIcone())) {
            // DiskCacheStrategy.RESOURCE stores the decoded, transformed image on disk, so a row
            // scrolled back into view can reload it without fetching and decoding the source
            // again.
            Glide.with(mContext)
                    .load(recebivel.getIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.viewBandeiraImg);
            holder.viewBandeiraImg.setVisibility(View.VISIBLE);
        }
        else if (recebivel.getBandeiraCartao() != null && !recebivel.getBandeiraCartao().isEmpty()) {
            holder.viewBandeira.setText(recebivel.getBandeiraCartao());
            holder.viewBandeira.setVisibility(View.VISIBLE);
            holder.viewBandeiraCard.setVisibility(View.VISIBLE);
        }
        else {
            holder.viewID.setText(recebivel.getID());
            holder.viewID.setVisibility(View.VISIBLE);
        }

        holder.viewTipoPagamento.setText(recebivel.getTipoPagamento());

        // R.string.valor is used as a format string that takes the currency string first and the
        // number second. The placeholders live in the resource, so the argument order on these
        // lines must keep matching it.
        holder.viewValor.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValor()));
        holder.viewValorLiquidado.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorLiquidacao()));

        holder.viewValorChargeback.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorChargeback()));
        holder.viewValorChargebackEstorno.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorChargebackEstorno()));
        holder.viewValorCredito.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorCredito()));
        holder.viewValorTaxa.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorTaxa()));
        holder.viewValorEstorno.setText(String.format(res.getString(R.string.valor), res.getString(R.string.moeda), recebivel.getValorEstorno()));

        // The ID text is written for every row. Its visibility is left as the branch above set it,
        // so it only appears in the fallback case.
        holder.viewID.setText(recebivel.getID());

        // The test is >= 0, so zero and positive amounts get dashboard_positivo and only strictly
        // negative ones get dashboard_negativo. For example, 0.00 is drawn in the positive colour
        // and -0.01 in the negative colour.
        holder.viewValor.setTextColor(res.getColor(recebivel.getValor() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        holder.viewValorLiquidado.setTextColor(res.getColor(recebivel.getValorLiquidacao() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));

        holder.viewValorChargeback.setTextColor(res.getColor(recebivel.getValorChargeback() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        holder.viewValorChargebackEstorno.setTextColor(res.getColor(recebivel.getValorChargebackEstorno() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        holder.viewValorCredito.setTextColor(res.getColor(recebivel.getValorCredito() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        holder.viewValorTaxa.setTextColor(res.getColor(recebivel.getValorTaxa() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        holder.viewValorEstorno.setTextColor(res.getColor(recebivel.getValorEstorno() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
    }

    /**
     * Looks up each child view by id once per inflated row, so binding never searches the
     * hierarchy again. It overrides no click handler, so taps follow GenericViewHolder's own
     * behaviour.
     */
    public class ViewHolder extends GenericViewHolder {

        private TextView viewData;
        private TextView viewBandeira;
        private ImageView viewBandeiraImg;
        private CardView viewBandeiraCard;
        private TextView viewID;
        private TextView viewTipoPagamento;
        private TextView viewValor;
        private TextView viewValorLiquidado;
        private TextView viewValorChargeback;
        private TextView viewValorChargebackEstorno;
        private TextView viewValorCredito;
        private TextView viewValorTaxa;
        private TextView viewValorEstorno;

        public ViewHolder(View itemView) {
            super(itemView);

            viewData = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_data);
            viewBandeira = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_bandeira);
            viewBandeiraImg = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_bandeira_img);
            viewBandeiraCard = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_bandeira_card);
            viewID = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_id);
            viewTipoPagamento = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_tipo_pagamento);
            viewValor = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor);
            viewValorLiquidado = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_liquidado);
            viewValorChargeback = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_chargeback);
            viewValorChargebackEstorno = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_chargeback_estorno);
            viewValorCredito = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_credito);
            viewValorTaxa = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_taxa);
            viewValorEstorno = itemView.findViewById(R.id.item_gateway_unidades_recebiveis_valor_estorno);
        }
    }
}
