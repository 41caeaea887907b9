/*
 * Pager adapter that creates one DashboardDetalheSemanaFragment for each week in the list, built
 * on demand from the week at that position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.wellaren.cluberlibrary.prestador.classe.DashboardDetalhe;
import br.com.wellaren.cluberlibrary.prestador.fragment.DashboardDetalheSemanaFragment;

import java.util.List;

/**
 * One page per week of the dashboard detail, in the order of the list (oldest first).
 */
public class DashboardDetalhePagerAdapter extends FragmentStatePagerAdapter {

    private final List<DashboardDetalhe.Semana> lstSemana;

    public DashboardDetalhePagerAdapter(FragmentManager fm, List<DashboardDetalhe.Semana> lstSemana) {
        // With this behaviour, only the page on screen reaches the resumed state; its neighbours
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.lstSemana = lstSemana;
    }

    @Override
    public Fragment getItem(int position) {
        return DashboardDetalheSemanaFragment.newInstance(lstSemana.get(position));
    }

    @Override
    public int getCount() {
        // The list is read live. Changes to it need notifyDataSetChanged for the page count to
        // follow.
        return lstSemana.size();
    }
}
