/*
 * Shows follow-up entries in a RecyclerView, one row per FollowUpObjetos item. Each row inflates
 * item_follow_up_objetos. onBindViewHolder reads the item at the given position from the list held
 * by the parent adapter and fills three text views with the type label, the formatted date and
 * time, and the observation. A click on a row goes to the adapter's onClick along with the
 * holder's current adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.FollowUpObjetos;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class FollowUpObjetosAdapter extends GenericAdapter<FollowUpObjetos, FollowUpObjetosAdapter.ViewHolder> {

    private static final String TAG = FollowUpObjetosAdapter.class.getSimpleName();

    /**
     * Builds the adapter without click listeners; the list, context and inflater are passed to the
     * superclass.
     */
    public FollowUpObjetosAdapter(Context context, List<FollowUpObjetos> list) {
        super(context, list);
    }

    /**
     * Same as above, but also hands the click and long-click listeners to the superclass.
     */
    public FollowUpObjetosAdapter(Context context, List<FollowUpObjetos> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_follow_up_objetos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FollowUpObjetos item = mList.get(position);
        // Resources are needed because the item turns its type into a localized label itself.
        Resources resources = mContext.getResources();
        holder.viewTipo.setText(item.getTipoClientePrestadorText(resources));
        // Date and time use a two-digit day, month and year, followed by a 24-hour clock time.
        holder.viewDataHora.setText(AppUtil.formatDateTime(item.getDataHora(), "dd/MM/yy HH:mm"));
        holder.viewObservacao.setText(item.getObservacao());
    }

    @Override
    public int getItemCount() {
        // Row count reads the list directly, so the list must not be null while the adapter is
        // attached.
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        /**
         * Views are found once in the constructor, so binding only has to set text.
         */
        protected TextView viewTipo, viewDataHora, viewObservacao;

        public ViewHolder(View itemView) {
            super(itemView);
            viewTipo = itemView.findViewById(R.id.item_follow_up_objetos_tipo);
            viewDataHora = itemView.findViewById(R.id.item_follow_up_objetos_datahora);
            viewObservacao = itemView.findViewById(R.id.item_follow_up_objetos_observacao);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reports the row's current place in the adapter, which can differ
            // from the position it was last bound at if the list changed since then.
            FollowUpObjetosAdapter.this.onClick(view, getAdapterPosition());
        }

    }
}
