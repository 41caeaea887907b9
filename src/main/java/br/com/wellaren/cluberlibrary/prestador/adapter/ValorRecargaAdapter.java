/*
 * Shows top-up amounts as a single-choice list. Each row prints the credit value, and when a
 * discount applies also the discount text and the amount to pay, plus an optional message. The
 * chosen option is kept in mSelectedItem and drawn as a green check by comparing IDs in
 * printSelectedItem. selectView, setSelectedItem and removeSelection change the selection and call
 * notifyDataSetChanged, so every visible row redraws its icon. A click on the row itself selects
 * it before the click is forwarded to the inherited onClick.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ValorRecarga;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

public class ValorRecargaAdapter extends GenericAdapter<ValorRecarga, ValorRecargaAdapter.ViewHolder> {

    private static final String TAG = ValorRecargaAdapter.class.getSimpleName();

    /**
     * Null means nothing is selected. Rows match it by getValorRecargaID, not by instance.
     */
    private ValorRecarga mSelectedItem;

    public ValorRecargaAdapter(Context context, List<ValorRecarga> lstValorRecarga) {
        super(context, lstValorRecarga);
    }

    public ValorRecargaAdapter(Context context, List<ValorRecarga> lstValorRecarga, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstValorRecarga, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_valor_recarga, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ValorRecarga valorRecarga = mList.get(position);
        final Resources resources = mContext.getResources();

        // Both the currency symbol from moeda and the credit amount are arguments to the valor
        // format string.
        viewHolder.viewValorCredito.setText(resources.getString(R.string.valor, resources.getString(R.string.moeda), valorRecarga.getValorCredito()));

        // Only a positive discount shows the discount and pay lines; zero or a negative value
        // takes the else branch.
        if (valorRecarga.getDesconto() > 0) {
            viewHolder.viewDesconto.setText(resources.getString(R.string.saldo_adicionar_desconto, valorRecarga.getDescontoPorcentagemText()));
            viewHolder.viewValorPagar.setText(resources.getString(R.string.saldo_adicionar_pagar, resources.getString(R.string.valor, resources.getString(R.string.moeda), valorRecarga.getValorPagar())));
            viewHolder.viewDesconto.setVisibility(View.VISIBLE);
            viewHolder.viewValorPagar.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared and the views hidden so a recycled holder that showed a discounted
            // option carries nothing over.
            viewHolder.viewDesconto.setText(null);
            viewHolder.viewValorPagar.setText(null);
            viewHolder.viewDesconto.setVisibility(View.GONE);
            viewHolder.viewValorPagar.setVisibility(View.GONE);
        }

        viewHolder.viewMsg.setText(valorRecarga.getMensagem());
        // Checks the text just set, so a null or empty message hides the line.
        viewHolder.viewMsg.setVisibility(TextUtils.isEmpty(viewHolder.viewMsg.getText()) ? View.GONE : View.VISIBLE);

        // Runs on every bind so each recycled holder's icon is recomputed against the current
        // selection.
        printSelectedItem(viewHolder, valorRecarga.getValorRecargaID());
    }

    /**
     * Sets the icon in both branches, since a reused holder would otherwise keep the icon left by
     * a previous row.
     */
    private void printSelectedItem(ViewHolder viewHolder, long valorRecargaID) {
        if (mSelectedItem != null && mSelectedItem.getValorRecargaID() == valorRecargaID) {
            viewHolder.viewCheck.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            viewHolder.viewCheck.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24);
        }
    }

    /**
     * Out-of-range positions are ignored, including RecyclerView.NO_POSITION (-1), which
     * getAdapterPosition returns for an unbound holder. For example, with 3 items, positions 0 to
     * 2 select and 3 does nothing.
     */
    public void selectView(int position) {
        if (mList != null && position >= 0 && position < mList.size()) {
            mSelectedItem = mList.get(position);
            // Refreshes the whole set because the previously selected row, wherever it is, must
            // also lose its check.
            notifyDataSetChanged();
        }
    }

    public ValorRecarga getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Selection is reset first, so passing null, or an item whose ID is not in mList, leaves
     * nothing selected.
     */
    public void setSelectedItem(final ValorRecarga selectedItem) {
        this.mSelectedItem = null;
        // The list's own element with the same ID is stored rather than the argument, so
        // getSelectedItem returns the adapter's instance.
        if (null != selectedItem) {
            // Iterables.find returns the null default when no ID matches, so the selection stays
            // null in that case.
            this.mSelectedItem = Iterables.find(mList, new Predicate<ValorRecarga>() {

                @Override
                public boolean apply(ValorRecarga valorRecarga) {
                    return selectedItem.getValorRecargaID() == valorRecarga.getValorRecargaID();
                }
            }, null);
        }

        notifyDataSetChanged();
    }

    @Override
    public void removeSelection() {
        // Overrides the base-class method; clears the check from every row.
        mSelectedItem = null;
        notifyDataSetChanged();
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView viewCheck;
        private TextView viewValorCredito;
        private TextView viewDesconto;
        private TextView viewValorPagar;
        private TextView viewMsg;

        public ViewHolder(View itemView) {
            super(itemView);

            viewCheck = itemView.findViewById(R.id.item_valor_recarga_check);
            viewValorCredito = itemView.findViewById(R.id.item_valor_recarga_valor);
            viewDesconto = itemView.findViewById(R.id.item_valor_recarga_desconto);
            viewValorPagar = itemView.findViewById(R.id.item_valor_recarga_valor_pagar);
            viewMsg = itemView.findViewById(R.id.item_valor_recarga_msg);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();

            // Only a click on the row root changes the selection; clicks on child views with other
            // IDs are forwarded without selecting.
            if (view.getId() == itemView.getId()) {
                selectView(position);
            }

            // Forwarded after selecting, so a listener that calls getSelectedItem already sees the
            // new choice.
            ValorRecargaAdapter.this.onClick(view, position);
        }
    }
}
