/*
 * Inflates a ViewPager with a TabLayout and fills it from two subclass hooks. getTitulos gives the
 * tab labels as string resources, and its length is the page count. criarPagina builds the page
 * fragment for a position. Pages are held by the child fragment manager, so they belong to this
 * fragment rather than to the activity.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Base das telas do menu lateral em abas: uma página (fragment filho) por título, em TabLayout e
 * ViewPager.
 */
public abstract class TabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ViewPager viewPager = view.findViewById(R.id.tab_view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Read once and captured by the adapter, so the tab count and labels stay fixed for the
        // life of this view.
        final int[] titulos = getTitulos();
        // Depois de recriada, o FragmentManager filho devolve as páginas que já existiam, e
        // getItem só é chamado para as que faltam.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED;
            // pages kept off screen stop at STARTED.
            @Override
            public Fragment getItem(int position) {
                return criarPagina(position);
            }

            @Override
            public int getCount() {
                return titulos.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titulos[position]);
            }
        });
        // Creates one tab per adapter page, labelled by getPageTitle, and keeps tab selection and
        // swiping in step.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * String resource IDs in tab order; the array length sets how many pages exist.
     */
    protected abstract int[] getTitulos();

    /**
     * Receives positions from 0 to getTitulos().length - 1 and must return a new fragment each
     * time.
     */
    protected abstract Fragment criarPagina(int position);
}
