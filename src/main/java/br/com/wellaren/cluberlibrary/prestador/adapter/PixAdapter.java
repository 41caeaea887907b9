/*
 * Lists Pix payment records, each showing its creation time, its amount in the app's currency and
 * a status label. Each bind formats the date and amount from the item and picks the status text
 * and color from its flags. A row click goes to the adapter's listener with the adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class PixAdapter extends GenericAdapter<Pix, PixAdapter.ViewHolder> {

    private static final String TAG = "PixAdapter";

    public PixAdapter(Context context, List<Pix> list) {
        super(context, list);
    }

    public PixAdapter(Context context, List<Pix> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_pix, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pix item = mList.get(position);

        Resources res = mContext.getResources();

        // The pattern gives day/month/two-digit year, followed by 24-hour hours:minutes.
        holder.textDataHora.setText(AppUtil.formatDateTime(item.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        // The valor string receives two format arguments: the currency symbol from the moeda
        // resource, then the numeric amount.
        holder.textValor.setText(res.getString(R.string.valor, res.getString(R.string.moeda), item.getValor()));
        // The label is cleared first, so a recycled row shows no stale status when none of the
        // three flags below is true.
        holder.textStatus.setText(null);

        // The flags are checked in this order and only the first true one is shown; an item that
        // is both valid and paid is shown as awaiting.
        if (item.isValido()) {
            holder.textStatus.setText(R.string.item_pix_status_aguardando);
            holder.textStatus.setTextColor(Color.GRAY);
        } else if (item.isPago()) {
            holder.textStatus.setText(R.string.item_pix_status_ok);
            holder.textStatus.setTextColor(res.getColor(R.color.status_ok_text));
        } else if (item.isInvalido()) {
            holder.textStatus.setText(R.string.item_pix_status_invalido);
            holder.textStatus.setTextColor(res.getColor(R.color.status_error_text));
        }
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textDataHora;
        private TextView textValor;
        private TextView textStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            textDataHora = itemView.findViewById(R.id.item_pix_datahora);
            textValor = itemView.findViewById(R.id.item_pix_valor);
            textStatus = itemView.findViewById(R.id.item_pix_status);
        }

        @Override
        public void onClick(View v) {
            PixAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
