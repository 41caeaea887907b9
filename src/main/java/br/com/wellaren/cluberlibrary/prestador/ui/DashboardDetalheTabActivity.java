/*
 * Loads the signed-in provider's dashboard detail from the web service, groups it into weeks with
 * DashboardDetalhe.gerarDetalheSemanal, and shows one pager page per week with left and right
 * arrow buttons. onCreate wires the views, reads the user id and calls carregarDados. The Volley
 * callback then either builds the pager through setupTabs or shows an error view whose retry calls
 * carregarDados again. Each request is tagged with TAG and "DASHBOARD_DETALHE", the same pair that
 * onPause_onDestroy uses to cancel it.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DashboardDetalhePagerAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardDetalhe;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class DashboardDetalheTabActivity extends BaseActivity {
    private static final String TAG = DashboardDetalheTabActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private long usuarioId;

    private ViewPager mViewPager;
    private ImageButton btnViewLeft;
    private ImageButton btnViewRight;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_detalhe_tab);

        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        mViewPager = findViewById(R.id.dashboard_detalhe_viewpager);
        btnViewLeft = findViewById(R.id.dashboard_detalhe_btn_view_left);
        btnViewRight = findViewById(R.id.dashboard_detalhe_btn_view_right);
        progressBar = findViewById(R.id.dashboard_detalhe_progress);

        btnViewLeft.setOnClickListener(btnViewLeftClickListener);
        btnViewRight.setOnClickListener(btnViewRightClickListener);

        // When "USUARIO_ID" was never stored this is 0, and the request is still sent with
        // prestadorID=0.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        carregarDados();
    }

    private View.OnClickListener btnViewLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps back one page and stays on page 0 at the start; from page 3 it goes to page 2,
            // and from page 0 it stays on 0.
            int currentPos = mViewPager.getCurrentItem() > 0 ? mViewPager.getCurrentItem() - 1 : 0;
            mViewPager.setCurrentItem(currentPos);
        }
    };

    private View.OnClickListener btnViewRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clamps at the last page; with 5 pages, page 4 stays on 4. The adapter is only set in
            // setupTabs, so before the data has loaded the button does nothing.
            if (mViewPager.getAdapter() == null) {
                return;
            }
            int currentPos = mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1 ? mViewPager.getCurrentItem() + 1 : mViewPager.getAdapter().getCount() - 1;
            mViewPager.setCurrentItem(currentPos);
        }
    };

    private void carregarDados() {
        hideErrorView();
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        //Dados
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/DashboardDetalhe?prestadorID=" + usuarioId;
        // The id travels in the query string of this GET, so the parameter map stays empty.
        HashMap<String, String> mapParams = new HashMap<>();

        //Enviando requisição com método GET
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, mapParams, dashboardDetalheVolleyCallback, TAG, "DASHBOARD_DETALHE");
    }

    private VolleyCallback dashboardDetalheVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            Type listType = new TypeToken<ArrayList<DashboardDetalhe>>(){}.getType();
            // The response must hold the key "DashboardDetalhe" as a JSON array string. If the key
            // is missing, getString throws JSONException, which leaves onSuccess before the
            // progress bar is hidden.
            List<DashboardDetalhe> mList = new Gson().fromJson(result.getString("DashboardDetalhe"), listType);
            List<DashboardDetalhe.Semana> lstSemana = DashboardDetalhe.gerarDetalheSemanal(mList);

            progressBar.setVisibility(View.GONE);

            setupTabs(lstSemana);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "dashboardDetalheVolleyCallback: onError: " + errorMessage);

            progressBar.setVisibility(View.GONE);
            // Retrying reruns carregarDados, which hides this error view and shows the progress
            // bar again.
            showErrorView(errorMessage, getString(R.string.msg_dashboard_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Gives the pager one page per Semana, then moves it to the most recent week.
     */
    private void setupTabs(List<DashboardDetalhe.Semana> lstSemana) {
        //Adapter Sub Fragment
        DashboardDetalhePagerAdapter mPagerAdapter = new DashboardDetalhePagerAdapter(getSupportFragmentManager(), lstSemana);
        mViewPager.setAdapter(mPagerAdapter);

        // The listener is added before the jump to the last week, so that move fires
        // onPageSelected and sets the arrows. ViewPager clamps the requested index getCount() to
        // the last page; with 5 weeks it lands on index 4.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Left is hidden on the first page and right on the last. With a single week both
                // arrows stay hidden.
                btnViewLeft.setVisibility(View.GONE);
                btnViewRight.setVisibility(View.GONE);

                if(i == 0) {
                    btnViewLeft.setVisibility(View.GONE);
                } else {
                    btnViewLeft.setVisibility(View.VISIBLE);
                }

                // The adapter is not null here, because the listener is only added after
                // setAdapter.
                if(i == mViewPager.getAdapter().getCount() - 1) {
                    btnViewRight.setVisibility(View.GONE);
                } else {
                    btnViewRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //Posicionando a última semana
        mViewPager.setCurrentItem(mViewPager.getAdapter().getCount(), true);
    }

    /**
     * Cancels the pending detail request, so a late response does not update this screen after it
     * has paused or closed.
     */
    @Override
    protected void onPause_onDestroy() {
        //Cancelar a requisição desta tela
        VolleyController.getInstance(activity).cancelRequest(TAG, "DASHBOARD_DETALHE");
    }
}
