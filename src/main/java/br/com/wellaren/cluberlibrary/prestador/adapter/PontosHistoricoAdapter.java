/*
 * Renders a points ledger. Each row shows the entry date, the reason, the points added or taken
 * and the running balance after that entry. Both numbers are colored: the entry by its sign, and
 * the balance by a fixed threshold. This ViewHolder does not override onClick.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.PontosHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class PontosHistoricoAdapter extends GenericAdapter<PontosHistorico, PontosHistoricoAdapter.ViewHolder> {

    private static final String TAG = "PontosHistoricoAdapter";

    public PontosHistoricoAdapter(Context context, List<PontosHistorico> list) {
        super(context, list);
    }

    public PontosHistoricoAdapter(Context context, List<PontosHistorico> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_pontos_historico, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PontosHistorico item = mList.get(position);

        Resources res = mContext.getResources();

        holder.viewData.setText(AppUtil.formatDateTime(item.getDataHoraCriacao()));
        holder.viewMotivo.setText(item.getMotivoPontos());
        // Both numbers are shown as String.valueOf renders them, with no locale formatting or
        // grouping separators.
        holder.viewValor.setText(String.valueOf(item.getPontos()));
        holder.viewSaldo.setText(String.valueOf(item.getSaldoPontos()));

        // Zero counts as positive: an entry of 0 points gets the positive color, and -5 gets the
        // negative one.
        holder.viewValor.setTextColor(res.getColor(item.getPontos() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        // The balance is tested against a fixed threshold of 80, not against zero. A balance of 80
        // is still drawn in the negative color, while 81 gets the positive one.
        holder.viewSaldo.setTextColor(res.getColor(item.getSaldoPontos() > 80 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewData;
        private TextView viewMotivo;
        private TextView viewValor;
        private TextView viewSaldo;

        public ViewHolder(View itemView) {
            super(itemView);

            viewData = itemView.findViewById(R.id.item_pontos_historico_data);
            viewMotivo = itemView.findViewById(R.id.item_pontos_historico_motivo);
            viewValor = itemView.findViewById(R.id.item_pontos_historico_valor);
            viewSaldo = itemView.findViewById(R.id.item_pontos_historico_saldo);
        }
    }
}
