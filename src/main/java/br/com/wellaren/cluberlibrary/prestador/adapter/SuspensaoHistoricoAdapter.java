/*
 * Lists past suspension records, one row per SuspensaoHist in the inherited mList.
 * onCreateViewHolder inflates the history item layout, and the ViewHolder caches four text views.
 * onBindViewHolder fills them with the reason and three timestamps, each formatted by
 * AppUtil.formatDateTime. Listeners given to the four-argument constructor are handed to the base
 * adapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SuspensaoHist;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class SuspensaoHistoricoAdapter extends GenericAdapter<SuspensaoHist, SuspensaoHistoricoAdapter.ViewHolder> {

    private static final String TAG = SuspensaoHistoricoAdapter.class.getSimpleName();

    /**
     * Builds the adapter without click or long-click listeners.
     */
    public SuspensaoHistoricoAdapter(Context context, List<SuspensaoHist> lstSuspensaoHist) {
        super(context, lstSuspensaoHist);
    }

    public SuspensaoHistoricoAdapter(Context context, List<SuspensaoHist> lstSuspensaoHist,
            RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstSuspensaoHist, onClickListener, onLongClickListener);
    }

    @Override
    public SuspensaoHistoricoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_suspensao_historico, viewGroup, false);
        return new SuspensaoHistoricoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuspensaoHistoricoAdapter.ViewHolder viewHolder, int position) {

        SuspensaoHist suspensaoHist = mList.get(position);
        Resources resources = mContext.getResources();

        // Creation time, start and end all use the default format of AppUtil.formatDateTime,
        // unlike VendaAdapter, which passes an explicit pattern.
        viewHolder.viewData.setText(AppUtil.formatDateTime(suspensaoHist.getDataHoraCriacao()));
        viewHolder.viewMotivo.setText(suspensaoHist.getMotivo());
        viewHolder.viewInicio.setText(AppUtil.formatDateTime(suspensaoHist.getDataHoraInicio()));
        viewHolder.viewTermino.setText(AppUtil.formatDateTime(suspensaoHist.getDataHoraFim()));
    }

    /**
     * There is no onClick override here, so click behaviour comes entirely from GenericViewHolder.
     */
    public class ViewHolder extends GenericViewHolder {

        private TextView viewData;
        private TextView viewMotivo;
        private TextView viewInicio;
        private TextView viewTermino;

        /**
         * Views are looked up once per holder; holders are reused across positions, so
         * onBindViewHolder must set every field on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            viewData = itemView.findViewById(R.id.item_suspensao_historico_data);
            viewMotivo = itemView.findViewById(R.id.item_suspensao_historico_motivo);
            viewInicio = itemView.findViewById(R.id.item_suspensao_historico_inicio);
            viewTermino = itemView.findViewById(R.id.item_suspensao_historico_termino);
        }
    }
}
