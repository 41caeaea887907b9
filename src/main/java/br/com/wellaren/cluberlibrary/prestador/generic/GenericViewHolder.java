/*
 * The constructor registers the holder as both click listeners on the row view. The base handlers
 * do nothing, and onLongClick returns false, so a long click is not consumed unless a subclass
 * overrides it.
 */
package br.com.wellaren.cluberlibrary.prestador.generic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder que recebe o clique e o clique longo da linha; as subclasses sobrescrevem
 * onClick/onLongClick para repassar ao adapter com getAdapterPosition().
 */
public class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public GenericViewHolder(View itemView) {
        super(itemView);
        // Every row becomes clickable and long-clickable as soon as it has a holder.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
