/*
 * Renders a money balance ledger. Each row shows the date, a description the item produces from
 * Resources, the entry amount and the balance after it. Both amounts are formatted through the
 * decimal_2 string. The amount and the balance each get a positive or negative color from their
 * own sign test.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SaldoHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class SaldoHistoricoAdapter extends GenericAdapter<SaldoHistorico, SaldoHistoricoAdapter.ViewHolder> {

    private static final String TAG = "SaldoHistoricoAdapter";

    public SaldoHistoricoAdapter(Context context, List<SaldoHistorico> list) {
        super(context, list);
    }

    public SaldoHistoricoAdapter(Context context, List<SaldoHistorico> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_saldo_historico, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SaldoHistorico item = mList.get(position);

        Resources res = mContext.getResources();

        holder.viewData.setText(AppUtil.formatDateTime(item.getDataHoraCriacao()));
        // The item receives Resources to produce its description text, unlike the points ledger,
        // which reads a plain field.
        holder.viewMotivo.setText(item.getDescricao(res));
        // The same decimal_2 format string is applied to both the amount and the balance, so the
        // two always share one number style.
        holder.viewValor.setText(res.getString(R.string.decimal_2, item.getValor()));
        holder.viewSaldo.setText(res.getString(R.string.decimal_2, item.getSaldo()));

        // The amount treats 0 as positive, while the balance below does not. An entry of 0.00 gets
        // the positive color.
        holder.viewValor.setTextColor(res.getColor(item.getValor() >= 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
        // A balance of exactly 0 uses the negative color; only strictly positive balances use the
        // positive one.
        holder.viewSaldo.setTextColor(res.getColor(item.getSaldo() > 0 ? R.color.dashboard_positivo : R.color.dashboard_negativo));
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewData;
        private TextView viewMotivo;
        private TextView viewValor;
        private TextView viewSaldo;

        public ViewHolder(View itemView) {
            super(itemView);

            viewData = itemView.findViewById(R.id.item_saldo_historico_data);
            viewMotivo = itemView.findViewById(R.id.item_saldo_historico_motivo);
            viewValor = itemView.findViewById(R.id.item_saldo_historico_valor);
            viewSaldo = itemView.findViewById(R.id.item_saldo_historico_saldo);
        }
    }
}
