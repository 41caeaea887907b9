/*
 * Binds scheduled service requests to list rows showing the appointment date and time, the service
 * name, the origin address and an "assumed" marker. The origin address and its label are shown
 * only when the request allows it. Each call to onCreateViewHolder reads the assume setting and
 * the current user id from preferences into fields. isAgendamento then reads those fields during
 * binding, so the marker always reflects the values read when the latest holder was created. Row
 * clicks are forwarded with the holder's adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.List;

public class AgendamentoAdapter extends GenericAdapter<SolicitacaoPrestador, AgendamentoAdapter.ViewHolder> {
    private static final String TAG = "AgendamentoAdapter";

    /**
     * These hold 0 until the first holder is created, and they are read again for each new holder,
     * not for each bind.
     */
    private int configAssumirAgendamento;
    private long usuarioId;
    private SharedPreferences sharedPreferences;

    public AgendamentoAdapter(Context context, List<SolicitacaoPrestador> objects) {
        super(context, objects);
    }

    public AgendamentoAdapter(Context context, List<SolicitacaoPrestador> objects, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, objects, onClickListener, onLongClickListener);
    }

    @Override
    public AgendamentoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_agendamento, parent, false);

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(mContext.getApplicationContext());
        configAssumirAgendamento = sharedPreferences.getInt("CONFIG_ASSUMIR_AGENDAMENTO", AppConfig.Defaults.CONFIG_ASSUMIR_AGENDAMENTO);
        // A missing id reads as 0, the same value a request uses for "no provider", so with no
        // stored user the user-match test in isAgendamento also matches unassigned requests.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        return new AgendamentoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgendamentoAdapter.ViewHolder holder, int position) {
        SolicitacaoPrestador objSolicitacaoPrestador = mList.get(position);
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();

        // The date is rendered two-digit, for example a 5 March 2024 14:30 appointment shows
        // "05/03/24 14:30".
        holder.viewDataHora.setText( AppUtil.formatDateTime(objSolicitacao.getDataHoraAgendamento(), "dd/MM/yy HH:mm") );
        holder.viewServico.setText(objSolicitacaoPrestador.getServicoNome());
        holder.viewEnderecoOrigem.setText(objSolicitacao.getOrigemEndereco());

        // The value and its label are toggled together, so a hidden address leaves no orphan
        // label.
        if (objSolicitacaoPrestador.isExibeEndereco()) {
            holder.viewEnderecoOrigem.setVisibility(View.VISIBLE);
            holder.viewEnderecoOrigemLabel.setVisibility(View.VISIBLE);
        } else {
            holder.viewEnderecoOrigem.setVisibility(View.GONE);
            holder.viewEnderecoOrigemLabel.setVisibility(View.GONE);
        }

        holder.viewAssumida.setVisibility( isAgendamento(objSolicitacaoPrestador) ? View.VISIBLE : View.GONE );
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {
        private TextView viewDataHora;
        private TextView viewServico;
        private TextView viewEnderecoOrigem;
        private TextView viewEnderecoOrigemLabel;
        private View viewAssumida;

        public ViewHolder(View view) {
            super(view);

            viewDataHora = itemView.findViewById(R.id.item_agendamento_datahora);
            viewServico = itemView.findViewById(R.id.item_agendamento_servico);
            viewEnderecoOrigem = itemView.findViewById(R.id.item_agendamento_endereco_origem);
            viewEnderecoOrigemLabel = itemView.findViewById(R.id.item_agendamento_endereco_origem_label);
            viewAssumida = itemView.findViewById(R.id.layout_agendamento_assumida);
        }

        @Override
        public void onClick(View view) {
            // Uses the position at click time, so clicks stay correct after items move.
            AgendamentoAdapter.this.onClick(view, getAdapterPosition());
        }

    }

    // configAssumirAgendamento: 0, 1 or 2 (compared as raw values)
    private boolean isAgendamento(SolicitacaoPrestador objSolicitacaoPrestador) {
        // Trace: the marker is shown only when the request's provider id equals usuarioId and the
        // setting is not 0 or 2. The first branch also rules out provider 0 with setting 1. For
        // example, with setting 1 and user 42, a request with provider 42 returns true and one
        // with provider 0 returns false. With setting 0 or 2 the result is always false.
        if ((objSolicitacaoPrestador.getObjSolicitacao().getPrestadorID() == 0)
                && (configAssumirAgendamento == 1)) {

            return false;

        } else if (((objSolicitacaoPrestador.getObjSolicitacao().getPrestadorID() == usuarioId) && (configAssumirAgendamento != 0))
                || ((objSolicitacaoPrestador.getObjSolicitacao().getPrestadorID() == 0) && (configAssumirAgendamento == 2))) {

            // When this arm is reached with setting 2 it returns false, so unassigned requests
            // under setting 2 still show no marker.
            return configAssumirAgendamento != 2;

        } else {

            return false;

        }
    }

}
