/*
 * Shows cancellation reasons as a single-choice list, each row holding the reason text and a check
 * icon. A row click goes through ViewHolder.onClick, which first stores the tapped item in
 * mSelectedItem via selectView and only then forwards the click to the adapter's listener
 * callback. That order lets the callback read the new choice through getSelectedItem.
 * onBindViewHolder compares every row against mSelectedItem to pick its icon, and selectView
 * redraws the whole list so the previously chosen row loses its check.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MotivoCancelamento;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class MotivoCancelamentoAdapter extends GenericAdapter<MotivoCancelamento, MotivoCancelamentoAdapter.ViewHolder> {

    private static final String TAG = "MotivoCancelamentoAdapter";

    /**
     * The chosen reason, or null until a valid position has been selected. onBindViewHolder reads
     * it on every bind.
     */
    public MotivoCancelamento mSelectedItem;

    public MotivoCancelamentoAdapter(Context context, List<MotivoCancelamento> list) {
        super(context, list);
    }

    public MotivoCancelamentoAdapter(Context context, List<MotivoCancelamento> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_motivo_cancelamento, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MotivoCancelamento item = mList.get(position);

        Resources res = mContext.getResources();

        holder.viewDescricao.setText(item.getMotivoCancelamentoDesc());

        // A row counts as checked when its ID equals the stored item's ID, not when it is the same
        // object. With nothing selected, every row shows the empty radio icon.
        if (mSelectedItem != null && mSelectedItem.getMotivoCancelamentoID() == item.getMotivoCancelamentoID()) {
            holder.viewImagem.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            holder.viewImagem.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24);
        }
    }

    /**
     * A null list or an out-of-range position, including -1, leaves the choice unchanged and
     * triggers no redraw.
     */
    public void selectView(int position) {
        if (mList != null && position >= 0 && position < mList.size()) {
            mSelectedItem = mList.get(position);
            // Every row is rebound because the previously checked row must switch back to the
            // unchecked icon, not only the new one.
            notifyDataSetChanged();
        }
    }

    public MotivoCancelamento getSelectedItem() {
        return mSelectedItem;
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewDescricao;
        private ImageView viewImagem;

        public ViewHolder(View itemView) {
            super(itemView);

            viewDescricao = itemView.findViewById(R.id.item_motivo_cancelamento_descricao);
            viewImagem = itemView.findViewById(R.id.item_motivo_cancelamento_imagem_check);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // The selection is stored before the listener is called, so the listener already sees
            // the updated getSelectedItem.
            selectView(position);
            MotivoCancelamentoAdapter.this.onClick(v, position);
        }
    }
}
