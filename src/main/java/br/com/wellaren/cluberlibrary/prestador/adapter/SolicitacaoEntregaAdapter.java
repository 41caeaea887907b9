/*
 * Shows delivery requests as RecyclerView rows. onCreateViewHolder inflates one item layout per
 * row, and ViewHolder caches its six text views. onBindViewHolder fills those views from the
 * SolicitacaoCountMercadoria at that position in the inherited mList. Distance and package count
 * go through string resources and are hidden when not positive. Row clicks go, with the holder's
 * adapter position, to the inherited onClick, which gets the listeners passed to the four-argument
 * constructor.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class SolicitacaoEntregaAdapter extends GenericAdapter<SolicitacaoCountMercadoria, SolicitacaoEntregaAdapter.ViewHolder> {


    private static final String TAG = SolicitacaoEntregaAdapter.class.getSimpleName();

    /**
     * Two-argument form hands no click or long-click listeners to the base adapter.
     */
    public SolicitacaoEntregaAdapter(Context context, List<SolicitacaoCountMercadoria> lstSolicitacaoEntrega) {
        super(context, lstSolicitacaoEntrega);
    }

    public SolicitacaoEntregaAdapter(Context context, List<SolicitacaoCountMercadoria> lstSolicitacaoEntrega, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstSolicitacaoEntrega, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the item root's layout params apply,
        // while RecyclerView attaches the view itself.
        View view = mLayoutInflater.inflate(R.layout.item_solicitacao_entrega, viewGroup, false);
        return new SolicitacaoEntregaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        SolicitacaoCountMercadoria solicitacaoEntrega = mList.get(position);

        // The request ID is turned into text explicitly, because setText has an int overload that
        // takes a string resource ID.
        viewHolder.viewNumeroPedido.setText(String.valueOf(solicitacaoEntrega.getSolicitacaoID()));
        viewHolder.viewStatus.setText(solicitacaoEntrega.getStatusSolicitacaoDesc());
        viewHolder.viewEnderecoOrigem.setText(solicitacaoEntrega.getOrigemEndereco());
        viewHolder.viewServicoItem.setText(solicitacaoEntrega.getServicoNome());
        // Two-step formatting: distance_km first renders the distance, and that text is then
        // inserted into solicitacao_entrega_distancia.
        viewHolder.viewDistancia.setText(mContext.getString(R.string.solicitacao_entrega_distancia,
                mContext.getString(R.string.distance_km, solicitacaoEntrega.getDistancia())));
        viewHolder.viewQtdePacotes.setText(mContext.getString(R.string.solicitacao_entrega_qtde_pacotes,
                solicitacaoEntrega.getCountMercadoria()));


        // Both texts are always set, but distance is hidden for zero or negative values and the
        // package count for zero or fewer. For example, distance 0 hides its line while a count of
        // 3 shows. Visibility is set in both branches so a recycled holder never keeps the
        // previous row's state.
        viewHolder.viewDistancia.setVisibility(solicitacaoEntrega.getDistancia() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.viewQtdePacotes.setVisibility(solicitacaoEntrega.getCountMercadoria() <= 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewNumeroPedido;
        private TextView viewStatus;
        private TextView viewEnderecoOrigem;
        private TextView viewDistancia;
        private TextView viewQtdePacotes;
        private TextView viewServicoItem;

        public ViewHolder(View itemView) {
            super(itemView);

            viewNumeroPedido = itemView.findViewById(R.id.item_solicitacao_entrega_numero_pedido);
            viewStatus = itemView.findViewById(R.id.item_solicitacao_entrega_status);
            viewEnderecoOrigem = itemView.findViewById(R.id.item_solicitacao_entrega_origem);
            viewDistancia = itemView.findViewById(R.id.item_solicitacao_entrega_distancia);
            viewQtdePacotes = itemView.findViewById(R.id.item_solicitacao_entrega_qtde_pacotes);
            viewServicoItem = itemView.findViewById(R.id.item_solicitacao_entrega_servico_item);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current adapter position, which can differ from
            // the bind-time position after items move.
            SolicitacaoEntregaAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
