/*
 * Binds place suggestions into rows with a main text and a secondary text. The leading icon comes
 * from getIconeRes, which onCreateViewHolder applies once to each new holder, so a subclass
 * changes the icon by overriding that one method. Only a short click is forwarded, with the
 * holder's position, to the adapter's onClick.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.location.Places;

import java.util.List;

/**
 * Address suggestions of the search while typing: main text and, below it, the rest of the
 * address. A tap goes to the click listener.
 */
public class EnderecoAdapter extends GenericAdapter<Places, EnderecoAdapter.ViewHolder> {

    private static final String TAG = "EnderecoAdapter";

    public EnderecoAdapter(Context context, List<Places> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    /**
     * Icon at the start of every row.
     */
    @DrawableRes
    protected int getIconeRes() {
        // Read once per created holder, not on each bind, so the value must be the same for every
        // row.
        return R.drawable.ic_place_black_24dp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_endereco, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Set here rather than in onBindViewHolder because it is the same for every row, so
        // rebinding never has to touch it.
        holder.imgIcone.setImageResource(getIconeRes());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Places places = mList.get(position);

        holder.textPrincipal.setText(places.getMainText());
        holder.textSecundario.setText(places.getSecondaryText());
        // Hidden when there is no secondary text, so the main text stands alone in the row.
        holder.textSecundario.setVisibility(TextUtils.isEmpty(places.getSecondaryText()) ? View.GONE : View.VISIBLE);
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView imgIcone;
        private TextView textPrincipal;
        private TextView textSecundario;

        public ViewHolder(View itemView) {
            super(itemView);

            imgIcone = itemView.findViewById(R.id.item_endereco_img);
            textPrincipal = itemView.findViewById(R.id.item_endereco_text_principal);
            textSecundario = itemView.findViewById(R.id.item_endereco_text_secundario);
        }

        @Override
        public void onClick(View view) {
            // Forwards the view and the holder's current position to the listener given to
            // GenericAdapter.
            EnderecoAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
