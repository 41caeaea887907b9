/*
 * Follows the licenses path from the settings screen. The licenses preference starts
 * LicenseActivity, and tapping the row at position 1 opens an ACTION_VIEW intent for the matching
 * entry of R.array.license_links.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.wellaren.cluberlibrary.prestador.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void configuracoesAbremAsLicencasEOToqueAbreOLink() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Idling the main looper lets the PreferenceFragment attach before it is looked up in
        // android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) config.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(config.getString(R.string.pref_licencas_key)).performClick(fragment.getPreferenceScreen());
        Intent intent = shadowOf(config).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());

        LicenseActivity tela = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        RecyclerView lista = tela.findViewById(R.id.license_recyclerView);
        // The list is measured and laid out by hand so that its rows have view holders. Without
        // that, findViewHolderForAdapterPosition(1) has nothing to return.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent link = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Row 1 must link to index 1 of license_links, so the list order has to follow the order
        // of the array.
        assertEquals(tela.getResources().getStringArray(R.array.license_links)[1], link.getDataString());
    }
}
