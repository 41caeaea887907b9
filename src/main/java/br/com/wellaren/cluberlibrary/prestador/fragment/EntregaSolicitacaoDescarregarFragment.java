/*
 * Lists delivery requests that have destinations left to unload, from
 * "Solicitacao/ListaDescarregar", on top of ListaFragment. Tapping an item passes that item to
 * EntregaDescarregarActivity, which is started for result; when it returns RESULT_OK, the base
 * class fetches the list again.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.SolicitacaoEntregaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaDescarregarActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Solicitações de entrega com destinos a descarregar ("Solicitacao/ListaDescarregar"); o toque
 * abre EntregaDescarregarActivity, que volta com RESULT_OK quando descarregou todos os destinos,
 * e a lista é recarregada.
 */
public class EntregaSolicitacaoDescarregarFragment extends ListaFragment<SolicitacaoCountMercadoria> {

    @Override
    protected String getAcao() {
        return "Solicitacao/ListaDescarregar";
    }

    /**
     * Only the prestadorID from the base class is sent.
     */
    @Override
    protected void putParametros(Map<String, String> params) {
    }

    @Override
    protected List<SolicitacaoCountMercadoria> lerLista(JSONObject result) throws JSONException {
        // The TypeToken keeps the element type for Gson, so the items come back as
        // SolicitacaoCountMercadoria and not as generic maps.
        return new Gson().fromJson(result.getJSONArray("SolicitacaoCountMercadoria").toString(),
                new TypeToken<ArrayList<SolicitacaoCountMercadoria>>() {}.getType());
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<SolicitacaoCountMercadoria> list, RecyclerViewListenerHack.OnClickListener<SolicitacaoCountMercadoria> onClickListener) {
        return new SolicitacaoEntregaAdapter(activity, list, onClickListener, null);
    }

    @Override
    protected void abrirDetalhe(SolicitacaoCountMercadoria item) {
        Intent intent = new Intent(activity, EntregaDescarregarActivity.class);
        // The whole item is passed, so the unloading screen starts from this list's copy of it.
        intent.putExtra(SolicitacaoCountMercadoria.EXTRA_KEY, item);
        startActivityForResult(intent, EntregaDescarregarActivity.REQUEST_DESCARREGAR);
    }
}
