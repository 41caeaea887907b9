/*
 * Lists the provider's sales, each row binding one SolicitacaoPrestador from the inherited mList.
 * A row shows the creation time from the nested Solicitacao, plus the total value, service name,
 * first destination address and status. The value line is shown only when the record's
 * isExibirValor allows it. Row clicks go, with the holder's adapter position, to the inherited
 * onClick, which receives the listeners from the four-argument constructor.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class VendaAdapter extends GenericAdapter<SolicitacaoPrestador, VendaAdapter.ViewHolder> {

    private static final String TAG = VendaAdapter.class.getSimpleName();

    public VendaAdapter(Context context, List<SolicitacaoPrestador> lstVenda) {
        super(context, lstVenda);
    }

    public VendaAdapter(Context context, List<SolicitacaoPrestador> lstVenda, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstVenda, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_venda, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        SolicitacaoPrestador solicitacaoPrestador = mList.get(position);
        // Precondition: getObjSolicitacao must not be null, since its creation time is read below.
        Solicitacao objSolicitacao = solicitacaoPrestador.getObjSolicitacao();
        Resources resources = mContext.getResources();

        // Explicit pattern: day/month/two-digit year and 24-hour time, instead of the formatter's
        // default.
        viewHolder.viewDataHora.setText(AppUtil.formatDateTime(objSolicitacao.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        // Same valor format as ValorRecargaAdapter: the currency symbol from moeda, then the total
        // value.
        viewHolder.viewValor.setText(resources.getString(R.string.valor, resources.getString(R.string.moeda), solicitacaoPrestador.getValorTotal()));
        viewHolder.viewServico.setText(solicitacaoPrestador.getServicoNome());
        // Only the first destination is shown. The list must hold at least one entry, and that
        // entry is cast to Destino.
        viewHolder.viewEnderecoDestino.setText(((Destino) solicitacaoPrestador.getLstDestino().get(0)).getDestinoEndereco());
        viewHolder.viewStatus.setText(solicitacaoPrestador.getStatusSolicitacaoDesc());

        // The value text is always set but hidden when isExibirValor is false. It is set on every
        // bind so recycled rows don't keep the old visibility.
        viewHolder.viewValor.setVisibility(solicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewDataHora;
        private TextView viewValor;
        private TextView viewServico;
        private TextView viewEnderecoDestino;
        private TextView viewStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            viewDataHora = itemView.findViewById(R.id.item_venda_datahora);
            viewValor = itemView.findViewById(R.id.item_venda_valor);
            viewServico = itemView.findViewById(R.id.item_venda_servico);
            viewEnderecoDestino = itemView.findViewById(R.id.item_venda_endereco_destino);
            viewStatus = itemView.findViewById(R.id.item_venda_status);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, which can differ from the bind-time
            // position after items move.
            VendaAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
