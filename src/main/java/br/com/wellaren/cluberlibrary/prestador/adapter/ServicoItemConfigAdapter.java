/*
 * Lets the user switch individual services on or off. Each row shows the service's icon, name and
 * message, plus a status icon. A click first goes to the adapter's listener. It then either
 * toggles the item's enabled flag or, when the item does not allow disabling, shows a long toast.
 * Finally the row is rebound so the status icon reflects any change. Binding happens in the inner
 * ViewHolder's bindViewHolder, reached through a cast because the adapter is typed on
 * GenericViewHolder.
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
import br.com.wellaren.cluberlibrary.prestador.classe.ServicoItemConfig;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ServicoItemConfigAdapter extends GenericAdapter<ServicoItemConfig, GenericViewHolder> {

    private static final String TAG = "ServicoItemConfigAdapter";

    public ServicoItemConfigAdapter(Context context, List<ServicoItemConfig> list) {
        super(context, list);
    }

    public ServicoItemConfigAdapter(Context context, List<ServicoItemConfig> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_servico_item_config, parent, false);
        // This method only ever creates the inner ViewHolder, and the cast in onBindViewHolder
        // depends on that.
        return new ViewHolder(v);
    }

    /**
     * The cast holds only because onCreateViewHolder creates no other holder type.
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

        private TextView viewNome;
        private TextView viewMensagem;
        private ImageView viewImg;
        private ImageView viewImgStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            viewNome = itemView.findViewById(R.id.item_servico_item_config_nome);
            viewMensagem = itemView.findViewById(R.id.item_servico_item_config_mensagem);
            viewImg = itemView.findViewById(R.id.item_servico_item_config_img);
            viewImgStatus = itemView.findViewById(R.id.item_servico_item_config_img_status);
        }

        @Override
        public void onClick(View v) {
            // The listener runs before the toggle, so it sees the item's state from before this
            // click.
            ServicoItemConfigAdapter.this.onClick(v, getAdapterPosition());

            // An item that does not allow disabling is never toggled; the user gets a message
            // instead.
            if (!mList.get(getAdapterPosition()).isPermitePrestadorDesabilitar()) {
                Toast.makeText(mContext, R.string.servico_item_config_msg_nao_permite, Toast.LENGTH_LONG).show();
            } else {
                mList.get(getAdapterPosition()).toggleHabilitadoPrestador();
            }

            // The row is rebound in both branches; in the refused branch it simply redraws
            // unchanged.
            notifyItemChanged(getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            ServicoItemConfig item = mList.get(position);

            // The image is cleared so a recycled row whose item has no icon URL shows nothing
            // instead of the previous service's icon.
            viewImg.setImageDrawable(null);

            if (!TextUtils.isEmpty(item.getIcone())) {
                Glide.with(mContext).load(item.getIcone()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewImg);
            }

            viewNome.setText(item.getServicoNome());
            viewMensagem.setText(item.getMensagem());

            // An item that does not allow disabling always shows the gray check, whatever its
            // enabled flag. Otherwise the row shows the green check when enabled and the empty
            // radio icon when disabled. For example, permite=false gives gray, and permite=true
            // with habilitado=false gives the empty radio.
            int statusDrawable = item.isPermitePrestadorDesabilitar() ? item.isHabilitadoPrestador() ? R.drawable.ic_check_circle_green_24dp : R.drawable.ic_baseline_radio_button_unchecked_24 : R.drawable.ic_check_circle_gray_24dp;
            viewImgStatus.setImageResource(statusDrawable);
        }
    }
}
