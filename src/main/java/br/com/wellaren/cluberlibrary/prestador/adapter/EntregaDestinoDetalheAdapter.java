/*
 * Binds delivery stops into detail rows from each item's DestinoCompleto. Each row shows the
 * destination number through a format string, the status description, the address, and an
 * observation line hidden when empty. A tap passes the view and the holder's current position to
 * the adapter's onClick, which reaches the listener given to GenericAdapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoCompleto;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

/**
 * Stops of a delivery on its detail screens: number, status, address and observation. A tap on a
 * row goes to the click listener (the stop's detail).
 */
public class EntregaDestinoDetalheAdapter extends GenericAdapter<DestinoMercadoria, EntregaDestinoDetalheAdapter.ViewHolder> {

    private static final String TAG = "EntregaDestinoDetalheAdapter";

    public EntregaDestinoDetalheAdapter(Context context, List<DestinoMercadoria> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_entrega_destino_detalhe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row reads the stop, not the goods entry, so getObjDestino must not return null for
        // any item.
        DestinoCompleto objDestino = mList.get(position).getObjDestino();

        // Uses the same string as DescarregarEntregaAdapter, so both lists number stops alike.
        holder.textNumero.setText(mContext.getString(R.string.item_destino_numero, objDestino.getDestinoID()));
        // The status text comes ready from the stop; no status code is mapped here.
        holder.textStatus.setText(objDestino.getStatusDestinoDesc());
        holder.textEndereco.setText(objDestino.getDestinoEndereco());
        holder.textObservacao.setText(objDestino.getObservacao());
        // The visibility is set on every bind, so a reused holder never keeps another row's state.
        holder.textObservacao.setVisibility(TextUtils.isEmpty(objDestino.getObservacao()) ? View.GONE : View.VISIBLE);
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textNumero;
        private TextView textStatus;
        private TextView textEndereco;
        private TextView textObservacao;

        public ViewHolder(View itemView) {
            super(itemView);

            textNumero = itemView.findViewById(R.id.item_entrega_destino_detalhe_text_numero);
            textStatus = itemView.findViewById(R.id.item_entrega_destino_detalhe_text_status);
            textEndereco = itemView.findViewById(R.id.item_entrega_destino_detalhe_text_endereco);
            textObservacao = itemView.findViewById(R.id.item_entrega_destino_detalhe_text_obs);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION while the row is being removed.
            EntregaDestinoDetalheAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
