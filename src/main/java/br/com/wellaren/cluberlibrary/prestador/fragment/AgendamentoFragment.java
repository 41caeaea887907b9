/*
 * Lists scheduled rides by filling in the ListaFragment hooks: the action, no extra parameters,
 * reading the "SolicitacaoPrestador" array, the adapter and the detail screen. The detail is
 * started for result, so when it returns RESULT_OK the base class reloads the list.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.AgendamentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.ui.AgendamentoDetalheActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Corridas agendadas que o prestador pode ver: as que ele assumiu e as ainda sem prestador. O
 * detalhe assume, desiste ou inicia o agendamento e volta com RESULT_OK, que recarrega a lista.
 */
public class AgendamentoFragment extends ListaFragment<SolicitacaoPrestador> {

    @Override
    protected String getAcao() {
        return "Prestador/SolicitacoesAgendadas";
    }

    /**
     * Nothing is added beyond prestadorID, which the base class always puts in.
     */
    @Override
    protected void putParametros(Map<String, String> params) {
    }

    @Override
    protected List<SolicitacaoPrestador> lerLista(JSONObject result) throws JSONException {
        // getJSONArray throws JSONException when the key is missing or is not an array; the array
        // is turned back into text for decodeJsonList.
        return SolicitacaoPrestador.decodeJsonList(result.getJSONArray("SolicitacaoPrestador").toString());
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<SolicitacaoPrestador> list, RecyclerViewListenerHack.OnClickListener<SolicitacaoPrestador> onClickListener) {
        // The last adapter argument is passed as null.
        return new AgendamentoAdapter(activity, list, onClickListener, null);
    }

    @Override
    protected void abrirDetalhe(SolicitacaoPrestador item) {
        Intent intent = new Intent(activity, AgendamentoDetalheActivity.class);
        intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, item);
        // Started for result so that ListaFragment.onActivityResult reloads the list on RESULT_OK.
        startActivityForResult(intent, AgendamentoDetalheActivity.REQUEST_AGENDAMENTO);
    }
}
