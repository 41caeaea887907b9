/*
 * Shows an indication history, one row per entry with its creation date-time and its description
 * text. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from the list held
 * by GenericAdapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.IndicacaoHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class IndicacaoHistoricoAdapter extends GenericAdapter<IndicacaoHistorico, IndicacaoHistoricoAdapter.ViewHolder> {

    private static final String TAG = "IndicacaoHistoricoAdapter";

    public IndicacaoHistoricoAdapter(Context con, List<IndicacaoHistorico> list) {
        super(con, list);
    }

    /**
     * Forwards both listeners to GenericAdapter, which holds them for row clicks and long clicks.
     */
    public IndicacaoHistoricoAdapter(Context con, List<IndicacaoHistorico> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_indicacao_historico, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IndicacaoHistorico historico = mList.get(position);

        // AppUtil.formatDateTime turns the creation timestamp into display text. The one-argument
        // form uses whatever default pattern AppUtil applies.
        holder.viewData.setText(AppUtil.formatDateTime(historico.getDataHoraCriacao()));
        holder.viewMotivo.setText(historico.getDescricao());
    }

    /**
     * Binding writes to viewData and viewMotivo only, and the constructor resolves just those two
     * from the item layout. No click handler is overridden here.
     */
    public class ViewHolder extends GenericViewHolder {

        private TextView viewSaldo;
        private TextView viewValor;
        private TextView viewData;
        private TextView viewMotivo;

        public ViewHolder(View itemView) {
            super(itemView);

            viewData = itemView.findViewById(R.id.item_indicacao_historico_data);
            viewMotivo = itemView.findViewById(R.id.item_indicacao_historico_motivo);
        }
    }
}
