/*
 * Displays payment methods mixed with button rows in a RecyclerView, from a list of plain Objects.
 * FormaPagamento entries become payment rows and every other entry becomes a button row. The same
 * type test drives holder creation and binding, which keeps the casts consistent. A payment row
 * shows card number, name, expiry and status for cards, or a description for other methods, and
 * loads its icon with Glide. Both holders pass clicks to the adapter's onClick with the current
 * position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class FormaPagamentoAdapter extends GenericAdapter<Object, GenericViewHolder> {

    private static final String TAG = FormaPagamentoAdapter.class.getSimpleName();

    /**
     * Type codes compared by getItemViewType, onCreateViewHolder and onBindViewHolder; they must
     * not collide.
     */
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_BUTTON = 1;

    public FormaPagamentoAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public FormaPagamentoAdapter(Context context, List<Object> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type except ITEM_TYPE_ITEM gets the button layout.
        if (viewType == ITEM_TYPE_ITEM) {
            View v = mLayoutInflater.inflate(R.layout.item_forma_pagamento, parent, false);
            return new ViewHolder(v);
        } else {
            View v = mLayoutInflater.inflate(R.layout.item_button, parent, false);
            return new ButtonViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // Re-reads the entry's type, so the holder cast relies on the list entry being of the kind
        // that created the holder.
        if (getItemViewType(position) == ITEM_TYPE_ITEM) {
            ((ViewHolder) holder).bindViewHolder(position);
        } else {
            ((ButtonViewHolder) holder).bindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-FormaPagamento entries are treated as buttons and later cast to GenericObject, so
        // the list may only hold those two kinds.
        return mList.get(position) instanceof FormaPagamento ? ITEM_TYPE_ITEM : ITEM_TYPE_BUTTON;
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView viewImg;
        private TextView viewDescricao;
        private ViewGroup viewLayoutCartao;
        private TextView viewCartaoNumero, viewCartaoNome, viewCartaoValidade, viewCartaoStatus;
        private ImageButton viewBtnCartaoExcluir;

        public ViewHolder(View itemView) {
            super(itemView);
            viewImg = itemView.findViewById(R.id.item_forma_pagamento_img);
            viewDescricao = itemView.findViewById(R.id.item_forma_pagamento_desc);
            viewLayoutCartao = itemView.findViewById(R.id.item_forma_pagamento_layout_cartao);
            viewCartaoNumero = itemView.findViewById(R.id.item_forma_pagamento_cartao_numero);
            viewCartaoNome = itemView.findViewById(R.id.item_forma_pagamento_cartao_nome);
            viewCartaoValidade = itemView.findViewById(R.id.item_forma_pagamento_cartao_validade);
            viewCartaoStatus = itemView.findViewById(R.id.item_forma_pagamento_cartao_status);
            viewBtnCartaoExcluir = itemView.findViewById(R.id.item_forma_pagamento_btn_cartao_excluir);

            // Delete-button taps go through this holder's onClick, which passes the tapped view on
            // so the adapter can distinguish them.
            viewBtnCartaoExcluir.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            FormaPagamentoAdapter.this.onClick(view, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            FormaPagamento item = (FormaPagamento) mList.get(position);
            Resources resources = mContext.getResources();
            // Both branches set the visibility of the description and the card block, so a
            // recycled row never keeps the other branch's layout.
            if (item.isCartao()) {
                viewDescricao.setVisibility(View.GONE);
                viewLayoutCartao.setVisibility(View.VISIBLE);
                Cartao cartao = item.getCartao();
                viewCartaoNumero.setText(cartao.getNumeroCartao());
                // Card type label and cardholder name are combined through cartao_descricao;
                // expiry month and year go through cartao_validade below.
                viewCartaoNome.setText(resources.getString(R.string.cartao_descricao, cartao.getTipoCartaoText(resources), cartao.getNomeNoCartao()));
                viewCartaoValidade.setText(resources.getString(R.string.cartao_validade, cartao.getValidadeMes(), cartao.getValidadeAno()));
                viewCartaoStatus.setText(cartao.getStatusCartaoDesc());
                // Status is visible only while the card is not approved.
                viewCartaoStatus.setVisibility(!cartao.isAprovado() ? View.VISIBLE : View.GONE);
            } else {
                viewLayoutCartao.setVisibility(View.GONE);
                viewDescricao.setVisibility(View.VISIBLE);
                viewDescricao.setText(item.getTipoPagamentoDesc());
            }

            // Reset before loading, so a reused row without an icon does not keep the previous
            // item's image.
            viewImg.setImageDrawable(null);
            if (!TextUtils.isEmpty(item.getIcone())) {
                // Glide caches the transformed resource on disk, which makes later binds of the
                // same icon cheaper.
                Glide.with(mContext).load(item.getIcone()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewImg);
            }
        }

    }

    public class ButtonViewHolder extends GenericViewHolder {

        private TextView viewButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            viewButton = itemView.findViewById(R.id.item_button);
        }

        @Override
        public void onClick(View view) {
            FormaPagamentoAdapter.this.onClick(view, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            // Button rows only show the GenericObject's text.
            GenericObject item = (GenericObject) mList.get(position);
            viewButton.setText(item.getText());
        }

    }

}
