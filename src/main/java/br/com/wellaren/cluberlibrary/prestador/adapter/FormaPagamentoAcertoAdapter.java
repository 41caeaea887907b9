/*
 * Renders a mixed list of settlement payment methods and button rows in a RecyclerView. The list
 * holds plain Objects. getItemViewType sends FormaPagamentoAcerto entries to the payment-row
 * layout and everything else to a button row. onCreateViewHolder and onBindViewHolder both branch
 * on that same type, so each holder cast matches its entry. A payment row shows either card
 * details or a plain description, plus an icon loaded with Glide. Clicks from both holders,
 * including the delete-card button, go to the adapter's onClick with the current position.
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
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class FormaPagamentoAcertoAdapter extends GenericAdapter<Object, GenericViewHolder> {

    private static final String TAG = FormaPagamentoAcertoAdapter.class.getSimpleName();

    /**
     * View type codes; getItemViewType and both the create and bind methods compare against these
     * values, so they must stay distinct.
     */
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_BUTTON = 1;

    public FormaPagamentoAcertoAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public FormaPagamentoAcertoAdapter(Context context, List<Object> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code other than ITEM_TYPE_ITEM gets a button row, so an unexpected type falls
        // through to the button layout instead of failing here.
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
        // The type is worked out again from the list entry, so the cast below depends on the entry
        // at this position being the same kind as when the holder was created.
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
        // Anything that is not a FormaPagamentoAcerto counts as a button. The button binder then
        // casts it to GenericObject, so every other entry must be a GenericObject or binding
        // throws ClassCastException.
        return mList.get(position) instanceof FormaPagamentoAcerto ? ITEM_TYPE_ITEM : ITEM_TYPE_BUTTON;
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

            // Registering this holder as the listener requires it to implement
            // View.OnClickListener. The clicked view is passed on to the adapter, which lets a
            // delete tap be told apart from other clicks.
            viewBtnCartaoExcluir.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            FormaPagamentoAcertoAdapter.this.onClick(view, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            FormaPagamentoAcerto item = (FormaPagamentoAcerto) mList.get(position);
            Resources resources = mContext.getResources();
            // Card and non-card rows share one layout, so each branch sets the visibility of both
            // the description and the card block. Otherwise a recycled holder would keep the
            // layout from the other branch.
            if (item.isCartao()) {
                viewDescricao.setVisibility(View.GONE);
                viewLayoutCartao.setVisibility(View.VISIBLE);
                Cartao cartao = item.getCartao();
                viewCartaoNumero.setText(cartao.getNumeroCartao());
                // The card type label and the name on the card fill the cartao_descricao format
                // string; the next line feeds the expiry month and year into cartao_validade in
                // the same way.
                viewCartaoNome.setText(resources.getString(R.string.cartao_descricao, cartao.getTipoCartaoText(resources), cartao.getNomeNoCartao()));
                viewCartaoValidade.setText(resources.getString(R.string.cartao_validade, cartao.getValidadeMes(), cartao.getValidadeAno()));
                viewCartaoStatus.setText(cartao.getStatusCartaoDesc());
                // Status text is shown only for cards that are not approved; approved cards hide
                // it.
                viewCartaoStatus.setVisibility(!cartao.isAprovado() ? View.VISIBLE : View.GONE);
            } else {
                viewLayoutCartao.setVisibility(View.GONE);
                viewDescricao.setVisibility(View.VISIBLE);
                viewDescricao.setText(item.getTipoPagamentoAcertoDesc());
            }

            // Clearing the image first stops a recycled row from showing the previous item's icon
            // while the new one loads, or when this item has no icon.
            viewImg.setImageDrawable(null);
            if (!TextUtils.isEmpty(item.getIcone())) {
                // RESOURCE disk caching stores the decoded, transformed image, so binding the same
                // icon again skips decoding.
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
            FormaPagamentoAcertoAdapter.this.onClick(view, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            // A button entry only supplies its label; clicks on it reach the adapter's onClick
            // just like payment rows.
            GenericObject item = (GenericObject) mList.get(position);
            viewButton.setText(item.getText());
        }

    }

}
