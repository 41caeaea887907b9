/*
 * Supplies the ListaFragment hooks for one request list: the endpoint, a request name keyed by
 * mode, the POST parameters, JSON decoding, the adapter and the tap action. All three arguments
 * set by newInstance or argumentos drive these hooks. Tab screens use this one class for the
 * ongoing and history pages of rides, sales and returns, and the flags decide which detail screen
 * opens.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.VendaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.ui.DevolucaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.VendaDetalheActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Solicitações do prestador em "Prestador/Solicitacoes": acompOuHist "A" (em andamento) ou "H"
 * (histórico), só devoluções ou só vendas pelas flags. A linha (VendaAdapter) traz data, valor,
 * serviço, destino e status (HistoricoFragment usa outra); o toque abre o detalhe da devolução,
 * da venda ou da corrida.
 */
public class SolicitacaoListaFragment extends ListaFragment<SolicitacaoPrestador> {

    private static final String ARG_ACOMP_OU_HIST = "ARG_ACOMP_OU_HIST";
    private static final String ARG_DEVOLUCAO = "ARG_DEVOLUCAO";
    private static final String ARG_VENDA = "ARG_VENDA";

    public static SolicitacaoListaFragment newInstance(String acompOuHist, boolean devolucao, boolean venda) {
        SolicitacaoListaFragment fragment = new SolicitacaoListaFragment();
        fragment.setArguments(argumentos(acompOuHist, devolucao, venda));
        return fragment;
    }

    /**
     * Package-visible so other classes in this package can build the same argument Bundle for
     * their own fragments.
     */
    static Bundle argumentos(String acompOuHist, boolean devolucao, boolean venda) {
        Bundle args = new Bundle();
        args.putString(ARG_ACOMP_OU_HIST, acompOuHist);
        args.putBoolean(ARG_DEVOLUCAO, devolucao);
        args.putBoolean(ARG_VENDA, venda);
        return args;
    }

    @Override
    protected String getAcao() {
        return "Prestador/Solicitacoes";
    }

    @Override
    protected String getRequestId() {
        // For example, mode "A" gives "LISTAR_A", whatever the return and sale flags are set to.
        return "LISTAR_" + getArguments().getString(ARG_ACOMP_OU_HIST);
    }

    @Override
    protected void putParametros(Map<String, String> params) {
        params.put("acompOuHist", getArguments().getString(ARG_ACOMP_OU_HIST));
        // The flags are sent as the text "true" or "false".
        params.put("devolucao", String.valueOf(getArguments().getBoolean(ARG_DEVOLUCAO)));
        params.put("venda", String.valueOf(getArguments().getBoolean(ARG_VENDA)));
    }

    @Override
    protected List<SolicitacaoPrestador> lerLista(JSONObject result) throws JSONException {
        // The array is turned back into a string because decodeJsonList parses JSON text; a
        // missing "SolicitacaoPrestador" key throws JSONException.
        return SolicitacaoPrestador.decodeJsonList(result.getJSONArray("SolicitacaoPrestador").toString());
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<SolicitacaoPrestador> list, RecyclerViewListenerHack.OnClickListener<SolicitacaoPrestador> onClickListener) {
        // Passes null as the last argument; no long-click listener is given to VendaAdapter.
        return new VendaAdapter(activity, list, onClickListener, null);
    }

    @Override
    protected void abrirDetalhe(SolicitacaoPrestador item) {
        Intent intent;
        // The return flag is checked first, so it wins when both flags are true; with neither flag
        // set, the ride detail opens.
        if (getArguments().getBoolean(ARG_DEVOLUCAO)) {
            intent = new Intent(activity, DevolucaoDetalheActivity.class);
        } else if (getArguments().getBoolean(ARG_VENDA)) {
            intent = new Intent(activity, VendaDetalheActivity.class);
        } else {
            intent = new Intent(activity, SolicitacaoDetalheActivity.class);
        }
        intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, item);
        // The detail activity is started for a result, with request code 1001.
        startActivityForResult(intent, 1001);
    }
}
