/*
 * Lists services, each with an icon, a name and a message. The icon is loaded by Glide from the
 * item's URL when it has one; otherwise the row keeps a built-in drawable. A row click goes to the
 * adapter's listener with the adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ServicoItem;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ServicoItemAdapter extends GenericAdapter<ServicoItem, ServicoItemAdapter.ViewHolder> {

    private static final String TAG = "ServicoItemAdapter";

    public ServicoItemAdapter(Context context, List<ServicoItem> list) {
        super(context, list);
    }

    public ServicoItemAdapter(Context context, List<ServicoItem> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_servico_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServicoItem item = mList.get(position);

        // The default icon is set on every bind, before any load. This keeps a recycled row whose
        // item has no icon from showing the previous row's image.
        holder.viewImage.setImageResource(R.drawable.ic_tipo_servico);
        // Null and empty icon strings both make TextUtils.isEmpty return true, so Glide is skipped
        // for either.
        if (!TextUtils.isEmpty(item.getIcone())) {
            // Glide replaces the default icon once the image loads. RESOURCE caching keeps the
            // decoded image on disk for later binds.
            Glide.with(mContext).load(item.getIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.viewImage);
        }

        holder.viewNome.setText(item.getServicoNome());
        holder.viewMsg.setText(item.getMensagem());
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView viewImage;
        private TextView viewNome;
        private TextView viewMsg;

        public ViewHolder(View itemView) {
            super(itemView);

            viewImage = itemView.findViewById(R.id.item_servico_item_img);
            viewNome = itemView.findViewById(R.id.item_servico_item_nome);
            viewMsg = itemView.findViewById(R.id.item_servico_item_msg);
        }

        @Override
        public void onClick(View v) {
            ServicoItemAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
