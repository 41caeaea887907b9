/*
 * Shows one row per merchandise category entry, with its description, category description,
 * dimensions, weight and quantity. onCreateViewHolder inflates the detail row, ViewHolder caches
 * the five text views, and onBindViewHolder fills them from the list held by GenericAdapter. Taps
 * are forwarded to the adapter's onClick with the row's current position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MercadoriaCategoria;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class MercadoriaDetalheAdapter extends GenericAdapter<MercadoriaCategoria, MercadoriaDetalheAdapter.ViewHolder> {

    private static final String TAG = "MercadoriaDetalheAdapter";

    public MercadoriaDetalheAdapter(Context con, List<MercadoriaCategoria> list) {
        super(con, list);
    }

    public MercadoriaDetalheAdapter(Context con, List<MercadoriaCategoria> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(con, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_mercadoria_detalhe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MercadoriaCategoria categoria = mList.get(position);
        Resources res = mContext.getResources();

        holder.viewDescricao.setText(categoria.getDescricao());
        holder.viewCategoria.setText(categoria.getCategoriaMercadoriaDesc());
        // R.string.medidas is used as a format string that receives height, width and length in
        // that order. The placeholders live in the resource, so the argument order here must keep
        // matching it.
        holder.viewMedidas.setText(String.format(res.getString(R.string.medidas), categoria.getAltura(), categoria.getLargura(), categoria.getComprimento()));
        // The weight goes through R.string.peso so that its number format and unit text come from
        // resources.
        holder.viewPeso.setText(String.format(res.getString(R.string.peso), categoria.getPeso()));
        // String.valueOf makes setText receive text. If getQuantidade returns an int, passing it
        // directly would pick setText(int), which treats the number as a string resource id.
        holder.viewQtde.setText(String.valueOf(categoria.getQuantidade()));
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewDescricao;
        private TextView viewCategoria;
        private TextView viewMedidas;
        private TextView viewPeso;
        private TextView viewQtde;

        /**
         * The constructor is private, but the enclosing adapter can still call it, so only
         * onCreateViewHolder creates these holders.
         */
        private ViewHolder(View itemView) {
            super(itemView);

            viewDescricao = itemView.findViewById(R.id.item_mercadoria_descricao);

            viewCategoria = itemView.findViewById(R.id.item_mercadoria_categoria);
            viewMedidas = itemView.findViewById(R.id.item_mercadoria_medidas);
            viewPeso = itemView.findViewById(R.id.item_mercadoria_peso);
            viewQtde = itemView.findViewById(R.id.item_mercadoria_qtde);
        }

        @Override
        public void onClick(View v) {
            // The current adapter position is used so that a tap after insertions or removals
            // refers to the item the row now shows.
            MercadoriaDetalheAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
