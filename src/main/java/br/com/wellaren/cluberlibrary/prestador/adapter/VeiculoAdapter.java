/*
 * Lists vehicles and button entries in one RecyclerView backed by a list of plain Objects.
 * getItemViewType makes each Veiculo a vehicle row and any other entry a button row.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder uses the same
 * type check to cast the holder and delegate to its bindViewHolder. Both holder kinds forward
 * clicks with their adapter position to the inherited onClick, so a listener must tell rows apart
 * by the object at that position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Veiculo;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class VeiculoAdapter extends GenericAdapter<Object, GenericViewHolder> {

    private static final String TAG = VeiculoAdapter.class.getSimpleName();

    /**
     * View type codes; in onCreateViewHolder any value other than ITEM_TYPE_ITEM gets the button
     * layout.
     */
    private static final int ITEM_TYPE_ITEM = 0;
    private static final int ITEM_TYPE_BUTTON = 1;

    public VeiculoAdapter(Context context, List<Object> lstObject) {
        super(context, lstObject);
    }

    public VeiculoAdapter(Context context, List<Object> lstVeiculo, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstVeiculo, onClickListener, onLongClickListener);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.item_veiculo, viewGroup, false);
            return new ViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_button, viewGroup, false);
            return new ButtonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(GenericViewHolder viewHolder, int position) {
        // Re-derives the type from the data, so the cast matches the holder that
        // onCreateViewHolder built for that type.
        if (getItemViewType(position) == ITEM_TYPE_ITEM) {
            ((ViewHolder) viewHolder).bindViewHolder(position);
        } else {
            ((ButtonViewHolder) viewHolder).bindViewHolder(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry that is not a Veiculo is treated as a button, and ButtonViewHolder then
        // casts it to GenericObject. Any other type throws ClassCastException when bound.
        if (mList.get(position) instanceof Veiculo) {
            return ITEM_TYPE_ITEM;
        } else {
            return ITEM_TYPE_BUTTON;
        }
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView viewImgStatus;
        private TextView viewDesc;
        private TextView viewStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            viewImgStatus = itemView.findViewById(R.id.item_veiculo_img_status);
            viewDesc = itemView.findViewById(R.id.item_veiculo_desc);
            viewStatus = itemView.findViewById(R.id.item_veiculo_status);
        }

        @Override
        public void onClick(View view) {
            VeiculoAdapter.this.onClick(view, getAdapterPosition());
        }

        /**
         * Private, but the adapter's onBindViewHolder can still call it because inner classes
         * share private access with the outer class.
         */
        private void bindViewHolder(int position) {

            Veiculo veiculo = (Veiculo) mList.get(position);
            viewDesc.setText(veiculo.getVeiculoDescricao());
            viewStatus.setText(veiculo.getStatusVeiculoDescCompleto(mContext.getResources()));

            // Status ID 2 shows a green check and 1 a yellow warning; any other value, including
            // 0, shows a red error icon.
            if (veiculo.getStatusVeiculoID() == 2L) {
                viewImgStatus.setImageResource(R.drawable.ic_check_green_24dp);
            } else if (veiculo.getStatusVeiculoID() == 1L) {
                viewImgStatus.setImageResource(R.drawable.ic_warning_yellow_24dp);
            } else {
                viewImgStatus.setImageResource(R.drawable.ic_error_red_24dp);
            }

            // Hidden when getStatusVeiculoDescCompleto yields null or empty text, leaving only the
            // icon and description.
            viewStatus.setVisibility(TextUtils.isEmpty(viewStatus.getText()) ? View.GONE : View.VISIBLE);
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
            VeiculoAdapter.this.onClick(view, getAdapterPosition());
        }

        private void bindViewHolder(int position) {
            // Precondition: non-Veiculo entries must be GenericObject; the button label is its
            // getText.
            GenericObject object = (GenericObject) mList.get(position);

            viewButton.setText(object.getText());
        }
    }
}
