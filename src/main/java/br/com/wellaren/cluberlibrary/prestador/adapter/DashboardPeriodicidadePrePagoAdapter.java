/*
 * Adapter over a List<Object> whose items are cast to DashboardPeriodicidadePrePago at bind time.
 * Each row shows the period's description, its total with the currency string, and its final
 * expiry date. A tap on a row goes to the listener passed to the constructor, with the row's
 * position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardPeriodicidadePrePago;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

/**
 * Prepaid periods to choose from (Dashboard.getLstDashboardPeriodicidadePrePagoAdapter): the
 * period, the total to pay and the expiry it gives. A tap goes to the click listener.
 */
public class DashboardPeriodicidadePrePagoAdapter extends GenericAdapter<Object, DashboardPeriodicidadePrePagoAdapter.ViewHolder> {

    private static final String TAG = "DashboardPeriodicidadePrePagoAdapter";

    /**
     * Both listeners go to GenericAdapter, which owns the click dispatch.
     */
    public DashboardPeriodicidadePrePagoAdapter(Context context, List<Object> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_dashboard_periodicidade_pre_pago, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is typed Object, so an item of any other type throws ClassCastException here.
        // Callers must fill the list only with DashboardPeriodicidadePrePago.
        DashboardPeriodicidadePrePago periodicidade = (DashboardPeriodicidadePrePago) mList.get(position);

        // getObjPeriodicidadePrePago must not be null, or binding this row throws.
        holder.textDescricao.setText(periodicidade.getObjPeriodicidadePrePago().getPeriodicidadePrePagoDesc());
        // R.string.valor gets the currency string and the raw total. How the number looks depends
        // on the format specifier in the resource.
        holder.textValor.setText(mContext.getString(R.string.valor, mContext.getString(R.string.moeda), periodicidade.getValorTotal()));
        // The final expiry date, getDataHoraExpiracaoPeriodicidadeFinal, is formatted by
        // AppUtil.formatDate and placed into the validity string.
        holder.textValidade.setText(mContext.getString(R.string.item_periodicidade_pre_pago_validade, AppUtil.formatDate(periodicidade.getDataHoraExpiracaoPeriodicidadeFinal())));
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textDescricao;
        private TextView textValor;
        private TextView textValidade;

        public ViewHolder(View itemView) {
            super(itemView);

            textDescricao = itemView.findViewById(R.id.item_periodicidade_pre_pago_text_descricao);
            textValor = itemView.findViewById(R.id.item_periodicidade_pre_pago_text_valor);
            textValidade = itemView.findViewById(R.id.item_periodicidade_pre_pago_text_validade);
        }

        @Override
        public void onClick(View view) {
            // Forwards to GenericAdapter's onClick with the row's current position, which can be
            // NO_POSITION while the layout is changing.
            DashboardPeriodicidadePrePagoAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
