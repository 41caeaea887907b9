/*
 * Lists the pre-paid periodicity entries of a Dashboard that the caller passes as a Serializable
 * extra, and hands back the entry the user taps. onCreate reads the extra and sets up a vertical
 * RecyclerView with a divider. verificarDados then shows either an empty message or the adapter.
 * Tapping a DashboardPeriodicidadePrePago sets RESULT_OK with that entry in the result intent and
 * finishes. Taps on any other item type are ignored.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DashboardPeriodicidadePrePagoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardPeriodicidadePrePago;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;

import java.util.List;

public class DashboardPeriodicidadePrePagoActivity extends BaseActivity {
    public static final String TAG = DashboardPeriodicidadePrePagoActivity.class.getSimpleName();

    private Activity activity;
    private Dashboard objDashboard;

    private RecyclerView recyclerView;
    private DashboardPeriodicidadePrePagoAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_periodicidade_pre_pago);

        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        //Parâmetros extras
        Intent intent = getIntent();
        // This is null when the caller sent no dashboard, and verificarDados turns that into the
        // empty message.
        objDashboard = (Dashboard) intent.getSerializableExtra(Dashboard.EXTRA_KEY);

        progressBar = findViewById(R.id.dashboard_periodicidade_pre_pago_progress);
        recyclerView = findViewById(R.id.dashboard_periodicidade_pre_pago_recyclerView);

        LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, LinearLayoutManager.VERTICAL, 16, 16));

        verificarDados();
    }

    /**
     * The check reads getLstDashboardPeriodicidadePrePago. The adapter instead gets the untyped
     * list from getLstDashboardPeriodicidadePrePagoAdapter(getResources()). So a dashboard whose
     * typed list is null or empty shows the empty message even if the other list has items.
     */
    private void verificarDados() {
        //Nenhum dado então...
        if(objDashboard == null || objDashboard.getLstDashboardPeriodicidadePrePago() == null || objDashboard.getLstDashboardPeriodicidadePrePago().isEmpty()) {
            showEmptyView();
        } else {
            if(activity != null) {
                List lstDashboardPeriodicidadePrePago = objDashboard.getLstDashboardPeriodicidadePrePagoAdapter(getResources());
                adapter = new DashboardPeriodicidadePrePagoAdapter(activity, lstDashboardPeriodicidadePrePago, listClickListener, null);
                recyclerView.setAdapter(adapter);
            } else {
                showEmptyView();
            }
        }
    }

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Object>() {
        @Override
        public void onClickListener(View view, int pos, Object obj) {
            // Items in the untyped adapter list are checked by type, and only a
            // DashboardPeriodicidadePrePago is returned; any other tap leaves the screen open.
            if(obj instanceof DashboardPeriodicidadePrePago) {
                Intent intent = new Intent();
                intent.putExtra(DashboardPeriodicidadePrePago.EXTRA_KEY, (DashboardPeriodicidadePrePago) obj);
                setResult(RESULT_OK, intent);

                finish();
            }
        }
    };

    /**
     * Uses the fixed message for an empty validity list.
     */
    private void showEmptyView() {
        showEmptyView(getString(R.string.msg_dashboard_periodicidade_pre_pago_validade_lista_vazia));
    }
}
