/*
 * Lists partners as cards, each with a name and a cover photo loaded by Glide. Both constructors
 * call init, which builds one RequestOptions that every bind reuses. As a result, cropping, corner
 * rounding and the placeholder image are applied the same way to all rows. A click on a row is
 * forwarded to the adapter's listener with the row's adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Parceiro;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ParceiroAdapter extends GenericAdapter<Parceiro, ParceiroAdapter.ViewHolder> {

    private static final String TAG = "ParceiroAdapter";

    /**
     * Shared Glide options, built once in init. They must exist before the first bind, which is
     * why both constructors call init.
     */
    private RequestOptions requestOptions;

    public ParceiroAdapter(Context context, List<Parceiro> list) {
        super(context, list);

        init(context);
    }

    public ParceiroAdapter(Context context, List<Parceiro> list, RecyclerViewListenerHack.OnClickListener clickListener, RecyclerViewListenerHack.OnLongClickListener longClickListener) {
        super(context, list, clickListener, longClickListener);

        init(context);
    }

    private void init(Context context) {
        // The corner radius is read in pixels from a dimension resource, so its size follows the
        // screen density.
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.corner_radius);

        // The same background image is used when loading fails (error) and when the photo model is
        // null (fallback).
        requestOptions = new RequestOptions()
                .error(R.drawable.background_image)
                .fallback(R.drawable.background_image)
                .centerCrop();

        // The transform call sets the chain to crop first and round second, so the corners are cut
        // on the already-cropped image.
        requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_parceiro, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Parceiro item = mList.get(position);

        holder.viewNome.setText(item.getParceiroNome());

        // Clearing the image before the load keeps a recycled row from showing the previous
        // partner's photo while the new one loads.
        holder.viewImg.setImageDrawable(null);

        // RESOURCE disk caching stores the decoded, transformed result, so a later bind of the
        // same photo can skip the download and the transform.
        Glide.with(mContext).load(item.getFotoCapa()).apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.viewImg);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so the list must not be null.
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewNome;
        private ImageView viewImg;

        public ViewHolder(View itemView) {
            super(itemView);

            viewNome = itemView.findViewById(R.id.item_parceiro_nome);
            viewImg = itemView.findViewById(R.id.item_parceiro_img);
        }

        @Override
        public void onClick(View v) {
            ParceiroAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}
