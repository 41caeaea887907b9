/*
 * Shows alert notifications as rows with a title, a text and a start date, and makes web addresses
 * and e-mail addresses in the text clickable. Read alerts show their text. Unread alerts hide the
 * text and show a read prompt instead, which lets the adapter's click listener react before the
 * content is revealed. Clicks and long presses are forwarded with the holder's adapter position to
 * the listeners given at construction.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.AlertaNotificacao;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class AlertaNotificacaoAdapter extends GenericAdapter<AlertaNotificacao, AlertaNotificacaoAdapter.ViewHolder> {
    private static final String TAG = "AlertaNotificacaoAdapter";

    public AlertaNotificacaoAdapter(Context context, List<AlertaNotificacao> objects) {
        super(context, objects);
    }

    public AlertaNotificacaoAdapter(Context context, List<AlertaNotificacao> objects, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, objects, onClickListener, onLongClickListener);
    }

    @Override
    public AlertaNotificacaoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_alerta_notificacao, parent, false);
        return new AlertaNotificacaoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlertaNotificacaoAdapter.ViewHolder holder, int position) {
        AlertaNotificacao objAlerta = mList.get(position);

        // The title is resolved with the context's resources, so it can come from string resources
        // rather than stored text.
        holder.viewTitulo.setText( objAlerta.getTitulo(mContext.getResources()) );
        holder.viewTexto.setText( objAlerta.getTexto() );
        holder.viewData.setText( AppUtil.formatDate(objAlerta.getDataHoraInicio()) );

        // Must run after setText, because addLinks scans the text currently in the view and
        // setting the text again would drop the links.
        Linkify.addLinks(holder.viewTexto, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);

        if (objAlerta.isLido()) {
            holder.viewTexto.setVisibility(View.VISIBLE);
            holder.viewLer.setVisibility(View.GONE);
        } else {
            holder.viewTexto.setVisibility(View.GONE);
            holder.viewLer.setVisibility(View.VISIBLE);
        }

    }

    public class ViewHolder extends GenericViewHolder {
        private TextView viewTitulo;
        private TextView viewTexto;
        private TextView viewData;
        private TextView viewLer;

        public ViewHolder(View view) {
            super(view);

            viewTitulo = itemView.findViewById(R.id.item_alerta_notificacao_titulo);
            viewTexto = itemView.findViewById(R.id.item_alerta_notificacao_texto);
            viewData = itemView.findViewById(R.id.item_alerta_notificacao_data);
            viewLer = itemView.findViewById(R.id.item_alerta_notificacao_ler);

            // Long presses are hooked on the text view, so a long press on the visible text
            // reaches onLongClick.
            viewTexto.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            AlertaNotificacaoAdapter.this.onClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's return value decides whether the long press is consumed.
            return AlertaNotificacaoAdapter.this.onLongClick(view, getAdapterPosition());
        }
    }

}
