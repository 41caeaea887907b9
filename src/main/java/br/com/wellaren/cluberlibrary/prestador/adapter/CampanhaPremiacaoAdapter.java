/*
 * RecyclerView adapter that shows each reward campaign as a row with its title, description and
 * period. The period's start and end dates are formatted by AppUtil.formatDate into the
 * periodo_de_ate string. No click listeners are passed to GenericAdapter, so the adapter only
 * inflates and binds rows.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.CampanhaPremiacao;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

/**
 * Reward campaigns: title, rules and the period they run in. Read only.
 */
public class CampanhaPremiacaoAdapter extends GenericAdapter<CampanhaPremiacao, CampanhaPremiacaoAdapter.ViewHolder> {

    private static final String TAG = "CampanhaPremiacaoAdapter";

    public CampanhaPremiacaoAdapter(Context context, List<CampanhaPremiacao> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent; RecyclerView adds the view itself.
        View view = mLayoutInflater.inflate(R.layout.item_campanha_premiacao, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mList and mContext come from GenericAdapter. position indexes the same list given to the
        // constructor, so changes to that list need a RecyclerView notify call before the rows
        // update.
        CampanhaPremiacao campanha = mList.get(position);

        holder.textTitulo.setText(campanha.getTitulo());
        holder.textDescricao.setText(campanha.getDescricao());
        // The start date fills the first format argument of the string and the end date the
        // second. The resource decides the wording around them.
        holder.textPeriodo.setText(mContext.getString(R.string.periodo_de_ate,
                AppUtil.formatDate(campanha.getDataHoraInicio()), AppUtil.formatDate(campanha.getDataHoraFim())));
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textTitulo;
        private TextView textDescricao;
        private TextView textPeriodo;

        public ViewHolder(View itemView) {
            // The views are found once per holder and then reused for every campaign bound to it.
            super(itemView);

            textTitulo = itemView.findViewById(R.id.item_campanha_premiacao_text_titulo);
            textDescricao = itemView.findViewById(R.id.item_campanha_premiacao_text_descricao);
            textPeriodo = itemView.findViewById(R.id.item_campanha_premiacao_text_periodo);
        }
    }
}
