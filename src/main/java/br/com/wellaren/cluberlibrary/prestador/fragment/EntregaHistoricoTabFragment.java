/*
 * Two history tabs: pickups, then deliveries, both built with mode "H".
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import androidx.fragment.app.Fragment;

import br.com.wellaren.cluberlibrary.prestador.R;

/**
 * Histórico das entregas: as coletas (EntregaSolicitacaoDetalheActivity) e as entregas
 * (EntregaDetalheActivity), ambas com o detalhe só para ver.
 */
public class EntregaHistoricoTabFragment extends TabFragment {

    @Override
    protected int[] getTitulos() {
        return new int[]{R.string.tab_item_coletas, R.string.tab_item_entregas};
    }

    @Override
    protected Fragment criarPagina(int position) {
        // Position 0 is pickups; every other position falls through to deliveries.
        if (position == 0) {
            return EntregaAcompanharColetaFragment.newInstance("H");
        }
        return EntregaAcompanharEntregaFragment.newInstance("H");
    }
}
