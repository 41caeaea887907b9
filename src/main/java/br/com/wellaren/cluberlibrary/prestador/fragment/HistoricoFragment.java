/*
 * History of the provider's rides, built on SolicitacaoListaFragment with only the adapter swapped
 * for the history one.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.adapter.SolicitacaoHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

/**
 * Histórico das corridas do prestador (nem devoluções nem vendas); o toque abre
 * SolicitacaoDetalheActivity.
 */
public class HistoricoFragment extends SolicitacaoListaFragment {

    public HistoricoFragment() {
        // Set in the constructor, so every instance lists history ("H") with both flags false,
        // with no need for newInstance.
        setArguments(argumentos("H", false, false));
    }

    @Override
    protected RecyclerView.Adapter criarAdapter(List<SolicitacaoPrestador> list, RecyclerViewListenerHack.OnClickListener<SolicitacaoPrestador> onClickListener) {
        return new SolicitacaoHistoricoAdapter(activity, list, onClickListener, null);
    }
}
