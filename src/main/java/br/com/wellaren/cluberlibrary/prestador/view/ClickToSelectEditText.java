/*
 * Turns a text field into a picker: a tap opens an AlertDialog listing the labels of mItems, and
 * choosing one stores that item and writes its label as the text. Every change of selection goes
 * through select, which keeps mSelectedItem and the shown text in step; only a dialog choice
 * notifies the listener. setItems must come before a selection by id can succeed, because lookups
 * search the current list.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.wellaren.cluberlibrary.prestador.R;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

/**
 * Field filled only by picking one of its items from a list dialog; the item's label is shown as
 * the text. Items are matched by their id, so a copy of an item (e.g. read back from an intent)
 * selects the list's own element.
 */
public class ClickToSelectEditText<T extends ClickToSelectEditText.Listable> extends TextInputEditText {

    private CharSequence mHint;
    /**
     * The list given to setItems, kept as given; dialog positions index into it.
     */
    private List<T> mItems;
    /**
     * Always null or an element of mItems, never a copy passed in by a caller.
     */
    private T mSelectedItem;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public ClickToSelectEditText(Context context) {
        super(context);
        init();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read before a TextInputLayout takes the hint over; it titles the dialog.
        mHint = getHint();

        // Unfocusable, so the keyboard never opens and the text only changes by picking.
        setFocusable(false);
        setClickable(true);
        setLongClickable(false);
        // Drop-down arrow at the end of the field.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        // With no items a tap does nothing, so no empty dialog opens.
        if (mItems == null || mItems.isEmpty())
            return;

        // Labels are built in list order, so the dialog's which index is also the index in mItems.
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            labels[i] = mItems.get(i).getLabel();
        }

        new AlertDialog.Builder(getContext())
                .setTitle(mHint)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selection and text change before the listener runs, so the listener sees
                        // the field already updated.
                        select(which);

                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelectedListener(mSelectedItem, which);
                        }
                    }
                })
                .show();
    }

    /**
     * Replaces the items (null for none) and clears the selection.
     */
    public void setItems(List<T> items) {
        mItems = items;
        // -1 clears the selection, so an item from the old list never stays shown.
        select(-1);
    }

    public List<T> getItems() {
        return mItems;
    }

    public T getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Selects the item with the same id; null, or an item not in the list, clears the selection.
     * The listener is not called.
     */
    public void setSelectedItem(T item) {
        // An item without an id can never match, so it clears the selection like null.
        if (item == null || item.getId() == null) {
            select(-1);
        } else {
            setSelectedItem(item.getId().longValue());
        }
    }

    /**
     * Selects the item with this id, or clears the selection when none has it. The listener is
     * not called.
     */
    public void setSelectedItem(long id) {
        int position = -1;

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Long itemId = mItems.get(i).getId();
                // Comparing a Long with a long unboxes itemId, so ids are compared by value; when
                // ids repeat, the first match wins.
                if (itemId != null && itemId == id) {
                    position = i;
                    break;
                }
            }
        }

        select(position);
    }

    private void select(int position) {
        // Callers pass -1 or an index inside mItems; any non-negative position assumes the list is
        // set.
        mSelectedItem = (position < 0) ? null : mItems.get(position);
        // null text empties the field.
        setText(mSelectedItem == null ? null : mSelectedItem.getLabel());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * What a model must offer to be an item: the id it is matched by and the text shown.
     */
    public interface Listable {
        Long getId();

        String getLabel();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelectedListener(T item, int selectedIndex);
    }
}
