/*
 * Lists the provider's deliveries (destinations with their goods) from "Prestador/Entregas", on
 * top of ListaFragment. The mode string from newInstance is sent as acompOuHist and also decides
 * the detail's follow mode, which only "A" turns on. The detail is started for result, so
 * RESULT_OK reloads the list.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.EntregaDestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaDetalheActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entregas (destinos com as mercadorias) do prestador em "Prestador/Entregas": por padrão as a
 * acompanhar (acompOuHist "A"), cujo detalhe abre no modo acompanhar (fazer a entrega, previsão,
 * chat); com newInstance("H") as do histórico, para a aba de EntregaHistoricoTabFragment, com o
 * detalhe só para ver.
 */
public class EntregaAcompanharEntregaFragment extends ListaFragment<DestinoMercadoria> {

    private static final String ARG_ACOMP_OU_HIST = "ARG_ACOMP_OU_HIST";

    public static EntregaAcompanharEntregaFragment newInstance(String acompOuHist) {
        EntregaAcompanharEntregaFragment fragment = new EntregaAcompanharEntregaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACOMP_OU_HIST, acompOuHist);
        fragment.setArguments(args);
        return fragment;
    }

    private String getAcompOuHist() {
        // Without arguments the mode defaults to "A"; arguments without the key give null.
        return getArguments() == null ? "A" : getArguments().getString(ARG_ACOMP_OU_HIST);
    }

    @Override
    protected String getAcao() {
        return "Prestador/Entregas";
    }

    @Override
    protected void putParametros(Map<String, String> params) {
        params.put("acompOuHist", getAcompOuHist());
    }

    @Override
    protected List<DestinoMercadoria> lerLista(JSONObject result) throws JSONException {
        // getString returns the value as text, which decodeJsonList parses; it throws
        // JSONException only when the key is missing.
        return DestinoMercadoria.decodeJsonList(result.getString("DestinoMercadoria"));
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<DestinoMercadoria> list, RecyclerViewListenerHack.OnClickListener<DestinoMercadoria> onClickListener) {
        return new EntregaDestinoDetalheAdapter(activity, list, onClickListener, null);
    }

    @Override
    protected void abrirDetalhe(DestinoMercadoria item) {
        Intent intent = new Intent(activity, EntregaDetalheActivity.class);
        // The whole item goes in the intent, so the detail starts from this list's copy of it.
        intent.putExtra(DestinoMercadoria.EXTRA_KEY, item);
        // True only for "A"; any other mode opens the detail with ARG_ACOMPANHAR false.
        intent.putExtra(EntregaDetalheActivity.ARG_ACOMPANHAR, "A".equals(getAcompOuHist()));
        startActivityForResult(intent, EntregaDetalheActivity.REQUEST_CRUD);
    }
}
