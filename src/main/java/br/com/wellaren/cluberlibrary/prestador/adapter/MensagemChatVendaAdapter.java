/*
 * Shows the messages of a chat as follow-up rows, reusing the follow-up objects layout and its
 * view ids. Each row shows the sender type text, the send time in a compact dd/MM/yy HH:mm pattern
 * and the message body. Taps are forwarded to GenericAdapter together with the holder's current
 * position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class MensagemChatVendaAdapter extends GenericAdapter<MensagemChat, MensagemChatVendaAdapter.ViewHolder> {

    private static final String TAG = "MensagemChatVendaAdapter";

    public MensagemChatVendaAdapter(Context con, List<MensagemChat> list) {
        super(con, list);
    }

    public MensagemChatVendaAdapter(Context con, List<MensagemChat> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_follow_up_objetos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MensagemChat tracker = mList.get(position);
        Resources resources = mContext.getResources();

        // The sender label is resolved by MensagemChat from the Resources passed in, so its text
        // follows the app's string resources.
        holder.viewTipo.setText(tracker.getTipoClientePrestadorText(resources));
        // The explicit pattern gives a two-digit day, month and year followed by 24-hour time,
        // overriding AppUtil's default pattern for this screen.
        holder.viewDataHora.setText(AppUtil.formatDateTime(tracker.getDataHoraEnviou(), "dd/MM/yy HH:mm"));
        holder.viewObservacao.setText(tracker.getMensagem());
    }

    /**
     * The row count is taken straight from the backing list, so changes to that list appear only
     * after the adapter is notified.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        /**
         * These fields are protected, so classes in this package and subclasses of the holder can
         * reach them directly.
         */
        protected TextView viewTipo;
        protected TextView viewDataHora;
        protected TextView viewObservacao;

        public ViewHolder(View itemView) {
            super(itemView);
            viewTipo = itemView.findViewById(R.id.item_follow_up_objetos_tipo);
            viewDataHora = itemView.findViewById(R.id.item_follow_up_objetos_datahora);
            viewObservacao = itemView.findViewById(R.id.item_follow_up_objetos_observacao);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tap with the holder's current position, which may be NO_POSITION (-1)
            // during a pending update.
            MensagemChatVendaAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
