/*
 * Binds the stops of a ride offer into read-only rows. The number shown is the list position plus
 * one, not a field of the stop. A warning icon appears only for stops with a positive risk-area
 * ID, and no click listeners are given to GenericAdapter.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;

import java.util.List;

/**
 * Stops of a ride offer on the accept screen: sequence and address, with a warning when the stop
 * lies in a risk area.
 */
public class DestinoAceitarAdapter extends GenericAdapter<Destino, DestinoAceitarAdapter.ViewHolder> {

    private static final String TAG = "DestinoAceitarAdapter";

    public DestinoAceitarAdapter(Context context, List<Destino> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_destino_aceitar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Destino destino = mList.get(position);

        // Position 0 shows "1", so the order of the list alone decides the numbers.
        holder.textSequencia.setText(String.valueOf(position + 1));
        holder.textEndereco.setText(destino.getDestinoEndereco());
        // Any ID above zero shows the warning, and zero or a negative ID hides it. The visibility
        // is set on every bind so a reused row does not keep an old icon.
        holder.imgAreaRisco.setVisibility(destino.getAreaRiscoID() > 0 ? View.VISIBLE : View.GONE);
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textSequencia;
        private TextView textEndereco;
        private ImageView imgAreaRisco;

        public ViewHolder(View itemView) {
            super(itemView);

            textSequencia = itemView.findViewById(R.id.item_destino_aceitar_text_sequencia);
            textEndereco = itemView.findViewById(R.id.item_destino_aceitar_text_endereco);
            imgAreaRisco = itemView.findViewById(R.id.item_destino_aceitar_img_area_risco);

            // The icon is set once per holder; binding changes only its visibility.
            imgAreaRisco.setImageResource(R.drawable.ic_warning_yellow_24dp);
        }
    }
}
