/*
 * Binds the provider's past rides, each a SolicitacaoPrestador wrapping a Solicitacao. The date
 * and the origin come from the inner request, while the value, service name and status come from
 * the provider's entry. The value line appears only when the entry allows it, and a tap forwards
 * the row's position to the adapter's onClick.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

/**
 * Corridas do histórico do prestador: data, valor, serviço, origem e status. Mostra a origem, e
 * não o destino como VendaAdapter, porque uma corrida pode terminar sem destino informado.
 */
public class SolicitacaoHistoricoAdapter extends GenericAdapter<SolicitacaoPrestador, SolicitacaoHistoricoAdapter.ViewHolder> {

    public SolicitacaoHistoricoAdapter(Context context, List<SolicitacaoPrestador> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_solicitacao_historico, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        SolicitacaoPrestador solicitacaoPrestador = mList.get(position);
        // The date and the origin are read from this inner object, so it must be present for every
        // entry.
        Solicitacao objSolicitacao = solicitacaoPrestador.getObjSolicitacao();
        Resources resources = mContext.getResources();

        // Uses a two-digit year and a 24-hour clock, so a ride created at five past two in the
        // afternoon ends in 14:05.
        viewHolder.viewDataHora.setText(AppUtil.formatDateTime(objSolicitacao.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        // The currency symbol and the entry's total are both arguments of R.string.valor, so that
        // string decides the order and the number of decimals.
        viewHolder.viewValor.setText(resources.getString(R.string.valor, resources.getString(R.string.moeda), solicitacaoPrestador.getValorTotal()));
        viewHolder.viewServico.setText(solicitacaoPrestador.getServicoNome());
        viewHolder.viewEnderecoOrigem.setText(objSolicitacao.getOrigemEndereco());
        viewHolder.viewStatus.setText(solicitacaoPrestador.getStatusSolicitacaoDesc());

        // Set on every bind because holders are reused; an entry with isExibirValor false hides
        // the value even though the text was filled.
        viewHolder.viewValor.setVisibility(solicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewDataHora;
        private TextView viewValor;
        private TextView viewServico;
        private TextView viewEnderecoOrigem;
        private TextView viewStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            viewDataHora = itemView.findViewById(R.id.item_solicitacao_historico_datahora);
            viewValor = itemView.findViewById(R.id.item_solicitacao_historico_valor);
            viewServico = itemView.findViewById(R.id.item_solicitacao_historico_servico);
            viewEnderecoOrigem = itemView.findViewById(R.id.item_solicitacao_historico_endereco_origem);
            viewStatus = itemView.findViewById(R.id.item_solicitacao_historico_status);
        }

        @Override
        public void onClick(View view) {
            // Forwards the view and the holder's current position, which can be
            // RecyclerView.NO_POSITION during removal.
            SolicitacaoHistoricoAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
