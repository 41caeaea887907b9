/*
 * Lists payment-method settings in a RecyclerView and lets the user switch each one on or off by
 * tapping its row. Binding shows the icon, the description and a status icon chosen from two flags
 * on the item. A click first notifies the adapter's listener, then either shows a toast when the
 * method may not be disabled or flips its enabled flag. Finally it asks the RecyclerView to rebind
 * that row so the status icon updates. Items in the shared list are changed in place.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoConfig;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class FormaPagamentoConfigAdapter extends GenericAdapter<FormaPagamentoConfig, GenericViewHolder> {

    private static final String TAG = FormaPagamentoConfigAdapter.class.getSimpleName();

    public FormaPagamentoConfigAdapter(Context context, List<FormaPagamentoConfig> list) {
        super(context, list);
    }

    public FormaPagamentoConfigAdapter(Context context, List<FormaPagamentoConfig> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_forma_pagamento_config, parent, false);
        return new ViewHolder(v);
    }

    /**
     * There is only one view type, so this cast always matches the holder created above.
     */
    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        ((ViewHolder) holder).bindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewDescricao;
        private ImageView viewImg, viewImgStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            viewDescricao = itemView.findViewById(R.id.item_forma_pagamento_config_desc);
            viewImg = itemView.findViewById(R.id.item_forma_pagamento_config_img);
            viewImgStatus = itemView.findViewById(R.id.item_forma_pagamento_config_img_status);
        }

        @Override
        public void onClick(View view) {
            // The outer listener runs before the toggle, so it sees the enabled state as it was
            // before this tap.
            FormaPagamentoConfigAdapter.this.onClick(view, getAdapterPosition());

            // Methods the provider is not allowed to disable keep their state; the tap only shows
            // a message.
            if (!mList.get(getAdapterPosition()).isPermitePrestadorDesabilitar()) {
                Toast.makeText(mContext, R.string.msg_forma_pagamento_config_nao_permite, Toast.LENGTH_LONG).show();
            } else {
                mList.get(getAdapterPosition()).toggleHabilitadoPrestador();
            }

            // Rebinding happens in both branches; after a refused tap nothing changed, so the row
            // redraws the same state.
            notifyItemChanged(getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            FormaPagamentoConfig formaPagamentoDetalhe = mList.get(position);

            // Clearing stops a recycled row from showing another item's icon while loading or when
            // this item has none.
            viewImg.setImageDrawable(null);
            if (!TextUtils.isEmpty(formaPagamentoDetalhe.getIcone())) {
                Glide.with(mContext).load(formaPagamentoDetalhe.getIcone()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewImg);
            }

            viewDescricao.setText(formaPagamentoDetalhe.getTipoPagamentoDesc());
            // There are three cases. A method that may be disabled and is enabled gets a green
            // check. One that may be disabled but is disabled gets an empty radio circle. One that
            // may not be disabled gets a gray check, whatever its enabled flag says.
            int imgStatusIdLayoutResId = formaPagamentoDetalhe.isPermitePrestadorDesabilitar() ? (formaPagamentoDetalhe.isHabilitadoPrestador() ? R.drawable.ic_check_circle_green_24dp : R.drawable.ic_baseline_radio_button_unchecked_24) : R.drawable.ic_check_circle_gray_24dp;
            viewImgStatus.setImageResource(imgStatusIdLayoutResId);
            viewImgStatus.setVisibility(imgStatusIdLayoutResId > 0 ? View.VISIBLE : View.INVISIBLE);
        }

    }

}
