/*
 * Holds the click interfaces that GenericAdapter calls with the position and item, and builds the
 * row divider used between list items.
 */
package br.com.wellaren.cluberlibrary.prestador.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listeners de clique das listas (GenericAdapter) e o divisor entre as linhas.
 */
public class RecyclerViewListenerHack {

    public interface OnClickListener<T> {
        void onClickListener(View view, int position, T object);
    }

    public interface OnLongClickListener<T> {
        void onLongPressClickListener(View view, int position, T object);
    }

    /**
     * Divisor padrão do tema com margens, em dp, no início e no fim da linha (ou em cima e embaixo,
     * na orientação horizontal).
     */
    public static RecyclerView.ItemDecoration createDivider(Context context, int orientation, int marginInicioDp, int marginFimDp) {
        // DividerItemDecoration loads the theme's list divider; when the theme has none, the
        // drawable is null and the decoration is returned without insets.
        DividerItemDecoration divider = new DividerItemDecoration(context, orientation);
        Drawable drawable = divider.getDrawable();
        if (drawable != null) {
            int inicio = dpToPx(context, marginInicioDp);
            int fim = dpToPx(context, marginFimDp);
            // In a VERTICAL list the insets are left and right; for example, 16 dp and 0 dp at
            // density 2.0 give a 32 px inset on the left only.
            divider.setDrawable(orientation == DividerItemDecoration.VERTICAL
                    ? new InsetDrawable(drawable, inicio, 0, fim, 0)
                    : new InsetDrawable(drawable, 0, inicio, 0, fim));
        }
        return divider;
    }

    private static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel; for example, 1 dp at density 1.5 gives 1.5, which becomes
        // 2 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
