/*
 * Lists license entries built from the app's resources, with dividers between rows. Tapping an
 * entry opens its link in a web page through AppUtil. Nothing is loaded from the network.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.LicenseAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.License;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.util.List;

public class LicenseActivity extends BaseActivity {
    private Activity activity;
    private LicenseAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);
        setDisplayHomeAsUpEnabled(true, true);

        activity = LicenseActivity.this;
        recyclerView = findViewById(R.id.license_recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        // Draws a divider line between the vertical rows.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        listarCopyright();
    }

    /**
     * Builds the entries from resources. When the list is null or empty, no adapter is set and the
     * screen stays blank.
     */
    private void listarCopyright() {
        List<License> lstLicense = License.createList(getResources());

        if(activity != null && lstLicense != null && !lstLicense.isEmpty()) {
            adapter = new LicenseAdapter(activity, lstLicense, listClickListener, null);
            recyclerView.setAdapter(adapter);
        }
    }

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<License>() {
        @Override
        public void onClickListener(View view, int position, License license) {
            // Taps on entries whose link is null or empty are ignored; any other link is handed to
            // AppUtil.openWebPage.
            String url = license.getLink();
            if(!TextUtils.isEmpty(url)) {
                AppUtil.openWebPage(activity, url);
            }
        }
    };
}
