/*
 * Lists the provider's pickups from "Prestador/Coletas", leaving the loading, empty and error
 * views, and clicks to ListaFragment. The mode string travels from newInstance through the
 * arguments, both to the acompOuHist request parameter and to the detail intent, where only "A"
 * turns on follow mode. The detail is started for result, so RESULT_OK reloads the list.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.SolicitacaoEntregaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaSolicitacaoDetalheActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coletas (solicitações de entrega) do prestador em "Prestador/Coletas": por padrão as a
 * acompanhar (acompOuHist "A"), cujo detalhe abre no modo acompanhar (iniciar, previsão, chat);
 * com newInstance("H") as do histórico, para a aba de EntregaHistoricoTabFragment, com o detalhe
 * só para ver.
 */
public class EntregaAcompanharColetaFragment extends ListaFragment<SolicitacaoCountMercadoria> {

    /**
     * The key is shared by newInstance and getAcompOuHist.
     */
    private static final String ARG_ACOMP_OU_HIST = "ARG_ACOMP_OU_HIST";

    public static EntregaAcompanharColetaFragment newInstance(String acompOuHist) {
        EntregaAcompanharColetaFragment fragment = new EntregaAcompanharColetaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACOMP_OU_HIST, acompOuHist);
        fragment.setArguments(args);
        return fragment;
    }

    private String getAcompOuHist() {
        // An instance created without arguments defaults to "A"; if the arguments lack the key,
        // getString returns null and that null is used.
        return getArguments() == null ? "A" : getArguments().getString(ARG_ACOMP_OU_HIST);
    }

    @Override
    protected String getAcao() {
        return "Prestador/Coletas";
    }

    @Override
    protected void putParametros(Map<String, String> params) {
        // This key and value are added to the map next to the prestadorID that the base class puts
        // in.
        params.put("acompOuHist", getAcompOuHist());
    }

    @Override
    protected List<SolicitacaoCountMercadoria> lerLista(JSONObject result) throws JSONException {
        // Gson needs the TypeToken's anonymous subclass to keep the element type; without it the
        // list elements would come back as generic maps instead of SolicitacaoCountMercadoria.
        return new Gson().fromJson(result.getJSONArray("SolicitacaoCountMercadoria").toString(),
                new TypeToken<ArrayList<SolicitacaoCountMercadoria>>() {}.getType());
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<SolicitacaoCountMercadoria> list, RecyclerViewListenerHack.OnClickListener<SolicitacaoCountMercadoria> onClickListener) {
        return new SolicitacaoEntregaAdapter(activity, list, onClickListener, null);
    }

    @Override
    protected void abrirDetalhe(SolicitacaoCountMercadoria item) {
        Intent intent = new Intent(activity, EntregaSolicitacaoDetalheActivity.class);
        // Only the ID is sent, under a literal key, so the detail screen works from the ID and not
        // from this list's copy of the item.
        intent.putExtra("EXTRA_SOLICITACAO_ID", item.getSolicitacaoID());
        // True only for "A"; "H", or a null mode, opens the detail with ARG_ACOMPANHAR false.
        intent.putExtra(EntregaSolicitacaoDetalheActivity.ARG_ACOMPANHAR, "A".equals(getAcompOuHist()));
        startActivityForResult(intent, EntregaSolicitacaoDetalheActivity.REQUEST_CRUD);
    }
}
