/*
 * Two tabs over the sales list: page 0 shows ongoing entries ("A") and page 1 the history ("H"),
 * both with the return flag false and the sale flag true.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import androidx.fragment.app.Fragment;

import br.com.wellaren.cluberlibrary.prestador.R;

/**
 * Vendas do prestador: em andamento e histórico; o toque abre VendaDetalheActivity.
 */
public class VendaTabFragment extends TabFragment {

    @Override
    protected int[] getTitulos() {
        return new int[]{R.string.tab_item_acompanhar, R.string.tab_item_historico};
    }

    @Override
    protected Fragment criarPagina(int position) {
        return SolicitacaoListaFragment.newInstance(position == 0 ? "A" : "H", false, true);
    }
}
