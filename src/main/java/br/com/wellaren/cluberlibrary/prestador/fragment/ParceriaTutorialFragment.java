/*
 * Shows the partner tutorial as swipeable pages with a tab strip, built once per view in
 * onCreateView.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ParceriaTutorialPagerAdapter;

import com.google.android.material.tabs.TabLayout;

public class ParceriaTutorialFragment extends Fragment {

    private static final String TAG = "ParceriaTutorialFragment";

    private Activity activity;
    // Views
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    public static ParceriaTutorialFragment newInstance() {
        return new ParceriaTutorialFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parceria_tutorial, container, false);
        // Var init
        activity = getActivity();
        // Views
        mTabLayout = view.findViewById(R.id.parceria_tutorial_tabs);
        mViewPager = view.findViewById(R.id.parceria_tutorial_viewpager);
        // Monta as abas
        setupTabs();
        return view;
    }

    private void setupTabs() {
        // The pager adapter gets the child fragment manager so its pages belong to this fragment.
        // setupTabs must run after both views have been looked up.
        ParceriaTutorialPagerAdapter adapter = new ParceriaTutorialPagerAdapter(getChildFragmentManager(), activity);
        mViewPager.setAdapter(adapter);
        // Passing true keeps the tabs in sync with the adapter, rebuilding them when its data set
        // changes.
        mTabLayout.setupWithViewPager(mViewPager, true);
    }
}
