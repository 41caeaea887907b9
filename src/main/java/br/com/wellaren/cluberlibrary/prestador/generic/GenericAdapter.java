/*
 * Subclasses create and bind the rows, while this class owns every change to the list and tells
 * RecyclerView about each one. Items must therefore be changed through these methods for the
 * screen to stay in step with the data. View holders report clicks as positions, and this class
 * passes on the item found at that position.
 */
package br.com.wellaren.cluberlibrary.prestador.generic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base dos adapters das listas: guarda a lista, o contexto e o inflater, e repassa os cliques
 * dos ViewHolders (onClick/onLongClick com a posição) aos listeners com o item da posição.
 */
public abstract class GenericAdapter<T, VH extends GenericViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mList;
    protected RecyclerViewListenerHack.OnClickListener<T> mOnClickListener;
    protected RecyclerViewListenerHack.OnLongClickListener<T> mOnLongClickListener;

    public GenericAdapter(Context context, List<T> list) {
        this(context, list, null, null);
    }

    /**
     * Either listener may be null; the matching click is then ignored.
     */
    public GenericAdapter(Context context, List<T> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void onClick(View view, int position) {
        // NO_POSITION appears when the row's item was just removed or a layout is pending, so the
        // lookup is skipped rather than reading a wrong index.
        if (mOnClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnClickListener.onClickListener(view, position, mList.get(position));
        }
    }

    public boolean onLongClick(View view, int position) {
        // Returns true only when a listener handled the long click, which marks the event as
        // consumed.
        if (mOnLongClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnLongClickListener.onLongPressClickListener(view, position, mList.get(position));
            return true;
        }
        return false;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Keeps the caller's list object itself, so later changes made through this adapter also
     * appear in that list; every row is redrawn.
     */
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void add(T item) {
        addItem(mList.size(), item);
    }

    /**
     * Position may range from 0 to size, where size appends; mList must be modifiable.
     */
    public void addItem(int position, T item) {
        mList.add(position, item);
        notifyItemInserted(position);
    }

    public void addAll(List<T> list) {
        int position = mList.size();
        mList.addAll(list);
        // For example, with 3 items and 2 added, the insertion is reported starting at position 3
        // with a count of 2.
        notifyItemRangeInserted(position, list.size());
    }

    public void changeItem(int position, T item) {
        mList.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /** Limpa a seleção dos adapters que têm uma; aqui não há nada a limpar. */
    public void removeSelection() {
    }
}
