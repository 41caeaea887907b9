/*
 * Binds delivery stops into unload rows, showing each item's DestinoCompleto, and keeps a multiple
 * selection in a SparseArray keyed by adapter position. toggleSelection, selectAll and
 * removeSelection change that array and then notify the list. onBindViewHolder reads the array on
 * every bind, so the checkbox and activated state follow it. The screen reads the result through
 * getSelectedItems, getSelectedCount and allSelected. A tap on the row or on its checkbox reaches
 * the adapter's onClick with the holder's current position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoCompleto;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

/**
 * Stops of a delivery to unload, with a multiple selection kept by list position. Taps on the row
 * and on its checkbox both go to the click listener, which decides between opening and selecting.
 */
public class DescarregarEntregaAdapter extends GenericAdapter<DestinoMercadoria, DescarregarEntregaAdapter.ViewHolder> {

    private static final String TAG = "DescarregarEntregaAdapter";

    /**
     * Selected items keyed by position. Replaced, never cleared, by removeSelection: a request in
     * flight still reads the array it was given.
     */
    private SparseArray<DestinoMercadoria> mSelectedItems = new SparseArray<>();

    /**
     * The listeners go to GenericAdapter; the holder forwards clicks to them through the adapter's
     * onClick and onLongClick.
     */
    public DescarregarEntregaAdapter(Context context, List<DestinoMercadoria> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_descarregar_entrega, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row shows the stop of its item, not the item itself, so getObjDestino must not
        // return null for any item.
        DestinoCompleto objDestino = mList.get(position).getObjDestino();
        // A position counts as selected when the array holds any item under it; the stored item is
        // not compared with the bound one.
        boolean selected = mSelectedItems.get(position) != null;

        // The destination ID and, below, the total quantity are placed by format strings, so the
        // string resources decide the wording around them.
        holder.textNumero.setText(mContext.getString(R.string.item_destino_numero, objDestino.getDestinoID()));
        holder.textEndereco.setText(objDestino.getDestinoEndereco());
        holder.textContato.setText(objDestino.getNomeContato());
        // Hidden when the contact name is null or empty, so the row leaves no blank line.
        holder.textContato.setVisibility(TextUtils.isEmpty(objDestino.getNomeContato()) ? View.GONE : View.VISIBLE);
        holder.textVolumes.setText(mContext.getString(R.string.item_descarregar_entrega_volumes, objDestino.getQuantidadeTotal()));

        // Set on every bind, because holders are reused.
        holder.check.setChecked(selected);
        // The activated state lets the row background show the selection alongside the checkbox.
        holder.itemView.setActivated(selected);
    }

    /**
     * Returns the array itself, so later toggles show in it; after removeSelection the caller
     * still holds the old array.
     */
    public SparseArray<DestinoMercadoria> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * With nothing selected, toggling position 2 stores the item under key 2, and toggling it
     * again removes the key; only that row is redrawn.
     */
    public void toggleSelection(int position, DestinoMercadoria item) {
        if (mSelectedItems.get(position) != null) {
            mSelectedItems.remove(position);
        } else {
            mSelectedItems.put(position, item);
        }
        notifyItemChanged(position);
    }

    /**
     * Stores every position from 0 to size-1, overwriting entries already there. With 5 items the
     * array ends with keys 0 to 4, and all rows are redrawn.
     */
    public void selectAll() {
        for (int i = 0; i < mList.size(); i++) {
            mSelectedItems.put(i, mList.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Compares counts only, so an empty list with no selection also returns true, since 0 equals
     * 0.
     */
    public boolean allSelected() {
        return mSelectedItems.size() == mList.size();
    }

    public int getSelectedCount() {
        return mSelectedItems.size();
    }

    @Override
    public void removeSelection() {
        mSelectedItems = new SparseArray<>();
        // All rows are redrawn so every checkbox goes back to unchecked.
        notifyDataSetChanged();
    }

    public class ViewHolder extends GenericViewHolder {

        private CheckBox check;
        private TextView textNumero;
        private TextView textEndereco;
        private TextView textContato;
        private TextView textVolumes;

        public ViewHolder(View itemView) {
            super(itemView);

            check = itemView.findViewById(R.id.item_descarregar_check);
            textNumero = itemView.findViewById(R.id.item_descarregar_text_numero);
            textEndereco = itemView.findViewById(R.id.item_descarregar_text_endereco);
            textContato = itemView.findViewById(R.id.item_descarregar_text_contato);
            textVolumes = itemView.findViewById(R.id.item_descarregar_text_volumes);

            // The checkbox gets its own listener, so a tap on it reaches onClick below rather than
            // only toggling the box.
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which can be
            // RecyclerView.NO_POSITION while the row is being removed.
            DescarregarEntregaAdapter.this.onClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return DescarregarEntregaAdapter.this.onLongClick(view, getAdapterPosition());
        }
    }
}
