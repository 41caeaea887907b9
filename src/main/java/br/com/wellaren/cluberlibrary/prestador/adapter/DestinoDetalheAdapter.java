/*
 * Binds ride stops into detail rows. Unlike the accept list, the number shown is the stop's own
 * sequence field. The return-to-origin stop wraps its address in a format string. The arrival line
 * needs both the arrived flag and a date, while the check icon needs only the flag, so a stop
 * marked as arrived with no date shows the check without a time.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

/**
 * Stops of a ride on its detail screens: sequence, address, observation, whether it is the return
 * to the origin, the arrival time once reached, and a warning when it lies in a risk area.
 */
public class DestinoDetalheAdapter extends GenericAdapter<Destino, DestinoDetalheAdapter.ViewHolder> {

    private static final String TAG = "DestinoDetalheAdapter";

    public DestinoDetalheAdapter(Context context, List<Destino> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_destino_detalhe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Destino destino = mList.get(position);

        // Goes through String.valueOf because setText with a bare int would be read as a string
        // resource ID.
        holder.textSequencia.setText(String.valueOf(destino.getSequencia()));
        // For the return stop the address is placed inside item_destino_retorno; every other stop
        // shows the address as it is.
        holder.textEndereco.setText(destino.isDestinoRetorno()
                ? mContext.getString(R.string.item_destino_retorno, destino.getDestinoEndereco())
                : destino.getDestinoEndereco());
        holder.textObservacao.setText(destino.getObservacao());
        // A null or empty observation hides the line.
        holder.textObservacao.setVisibility(TextUtils.isEmpty(destino.getObservacao()) ? View.GONE : View.VISIBLE);

        // Every state is set on each bind, because holders are reused.
        if (destino.isChegou() && destino.getDataHoraChegada() != null) {
            // Formats the arrival date with no pattern given here, and the result fills
            // item_destino_chegada.
            holder.textChegada.setText(mContext.getString(R.string.item_destino_chegada, AppUtil.formatDateTime(destino.getDataHoraChegada())));
            holder.textChegada.setVisibility(View.VISIBLE);
        } else {
            holder.textChegada.setVisibility(View.GONE);
        }
        // The check follows isChegou alone, whatever the date checked above.
        holder.imgChegou.setVisibility(destino.isChegou() ? View.VISIBLE : View.GONE);
        holder.imgAreaRisco.setVisibility(destino.getAreaRiscoID() > 0 ? View.VISIBLE : View.GONE);
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView textSequencia;
        private TextView textEndereco;
        private TextView textObservacao;
        private TextView textChegada;
        private ImageView imgChegou;
        private ImageView imgAreaRisco;

        public ViewHolder(View itemView) {
            super(itemView);

            textSequencia = itemView.findViewById(R.id.item_destino_detalhe_text_sequencia);
            textEndereco = itemView.findViewById(R.id.item_destino_detalhe_text_endereco);
            textObservacao = itemView.findViewById(R.id.item_destino_detalhe_text_obs);
            textChegada = itemView.findViewById(R.id.item_destino_detalhe_text_chegada);
            imgChegou = itemView.findViewById(R.id.item_destino_detalhe_img_chegou);
            imgAreaRisco = itemView.findViewById(R.id.item_destino_detalhe_img_area_risco);

            // Both icons are set once per holder; binding changes only their visibility.
            imgChegou.setImageResource(R.drawable.ic_check_green_24dp);
            imgAreaRisco.setImageResource(R.drawable.ic_warning_yellow_24dp);
        }
    }
}
