/*
 * Hosts the partner area behind a bottom navigation bar and swaps the search or tutorial fragment
 * into R.id.container as items are selected. onCreateView shows the search tab only on first
 * creation; after a restore, the fragment saved by the child fragment manager is kept instead.
 * Each selection builds a new child fragment, so state held by the previous one, such as the
 * search filter, does not carry over.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public class ParceriaTabFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "ParceriaTabFragment";

    private Activity activity;
    private SharedPreferences sharedPreferences;
    // Views
    private BottomNavigationView navigationView;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parceria_tab, container, false);
        // Var init
        activity = getActivity();
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
        // Views
        navigationView = view.findViewById(R.id.navigationView);
        // This fragment handles item selection itself through onNavigationItemSelected.
        navigationView.setOnNavigationItemSelectedListener(this);
        // Exibe a aba inicial
        if (savedInstanceState == null) {
            displaySelectedScreen(R.id.nav_parceria_buscar);
        }
        return view;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        displaySelectedScreen(item.getItemId());
        // Returning true lets the bar mark the tapped item as selected.
        return true;
    }

    /**
     * Sets the action bar title and replaces the child fragment; ids other than the two handled
     * items do nothing. The cast requires the host to be an AppCompatActivity with a support
     * action bar.
     */
    private void displaySelectedScreen(int itemId) {
        if (itemId == R.id.nav_parceria_buscar) {
            // Altera o title
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.tab_item_parceria_buscar);
            openFragment(ParceriaBuscarFragment.newInstance());
        } else if (itemId == R.id.nav_parceria_tutorial) {
            // Altera o title
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.tab_item_parceria_tutorial);
            openFragment(ParceriaTutorialFragment.newInstance());
        }
    }

    private void openFragment(final Fragment fragment) {
        // The child fragment manager scopes the tab fragments to this fragment, so they are
        // removed along with it.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }
}
