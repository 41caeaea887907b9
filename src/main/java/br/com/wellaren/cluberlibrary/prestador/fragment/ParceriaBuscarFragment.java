/*
 * Shows the provider's partner list and lets the user narrow it by city, partner type and name.
 * onCreateView wires the views and click listeners, then loads the unfiltered list. Tapping the
 * filter bar opens ParceriaFiltroActivity, and onActivityResult stores its answer in objCidade,
 * objTipoParceiro and strNome, reruns listarParceiros and redraws the filter summary through
 * exibirFiltro. listarParceiros issues a GET to the partner web service, and its callback fills
 * the RecyclerView or shows the empty view or an error with a retry. Tapping a row opens the
 * partner detail, and an OK result from it reloads the list with the last filter.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ParceiroAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.Parceiro;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoParceiro;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.ui.ParceriaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ParceriaFiltroActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class ParceriaBuscarFragment extends BaseFragment {

    public static final String TAG = "ParceriaBuscarFragment";

    /**
     * Request code for the filter screen; onActivityResult matches it to read the chosen filter
     * back.
     */
    public static final int REQUEST_FILTRO = 1002;

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ViewGroup layoutFiltro, layoutFiltroValores, layoutFooter;
    private TextView textFiltro, textCidade, textTipoParceiro, textNome;
    private ImageButton btnFooterClose;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ParceiroAdapter adapter;
    /**
     * Provider id from preferences, 0 when the USUARIO_ID key is missing; it is sent as
     * prestadorID on every list request.
     */
    private long usuarioId;
    /**
     * Current filter, null or empty when unset. It is written only in onActivityResult and is read
     * by the filter click listener, exibirFiltro and the reloads.
     */
    private Cidade objCidade;
    private TipoParceiro objTipoParceiro;
    private String strNome;

    public static ParceriaBuscarFragment newInstance() {
        return new ParceriaBuscarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parceria_buscar, container, false);
        // Hands the error view and data view ids to BaseFragment, which the later showErrorView,
        // showEmptyView and hideErrorView calls work with.
        setupErrorView(view, R.id.error_view, R.id.view_data);
        activity = getActivity();
        Context context = activity.getApplicationContext();
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context);
        layoutFiltro = view.findViewById(R.id.parceria_buscar_layout_filtro);
        layoutFiltroValores = view.findViewById(R.id.parceria_buscar_layout_filtro_valores);
        layoutFooter = view.findViewById(R.id.parceria_buscar_footer);
        textFiltro = view.findViewById(R.id.parceria_buscar_text_filtro);
        textCidade = view.findViewById(R.id.parceria_buscar_text_cidade);
        textTipoParceiro = view.findViewById(R.id.parceria_buscar_text_tipo_parceiro);
        textNome = view.findViewById(R.id.parceria_buscar_text_nome);
        btnFooterClose = view.findViewById(R.id.parceria_buscar_footer_btn);
        progressBar = view.findViewById(R.id.parceria_buscar_progress);
        recyclerView = view.findViewById(R.id.parceria_buscar_recyclerView_parceiro);
        layoutFiltro.setOnClickListener(layoutFiltroClickListener);
        layoutFooter.setOnClickListener(layoutFooterClickListener);
        btnFooterClose.setOnClickListener(btnFooterCloseClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adapter content changes do not change the RecyclerView's own size, so swapping or
        // clearing the adapter does not resize the list area.
        recyclerView.setHasFixedSize(true);
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        // All three filter fields are still null at this point, so this shows the plain filter
        // hint and hides the row of filter values.
        exibirFiltro();
        carregarDados();
        return view;
    }

    /**
     * Initial load: the filter bar stays hidden until a non-empty list arrives, and 0, 0 and null
     * request the list with no city, type or name.
     */
    private void carregarDados() {
        // Oculta o filtro
        layoutFiltro.setVisibility(View.GONE);
        // Carrega os dados
        listarParceiros(0, 0, null);
    }

    private View.OnClickListener layoutFiltroClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current filter so the filter screen opens prefilled; its result comes
            // back under REQUEST_FILTRO.
            Intent intent = new Intent(activity, ParceriaFiltroActivity.class);
            intent.putExtra(Cidade.EXTRA_KEY, objCidade);
            intent.putExtra(TipoParceiro.EXTRA_KEY, objTipoParceiro);
            intent.putExtra("EXTRA_PARCEIRO_NOME", strNome);
            startActivityForResult(intent, REQUEST_FILTRO);
        }
    };

    private View.OnClickListener layoutFooterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when the configured catalogue link is empty.
            String linkCatalogo = AppConfig.Defaults.PARCERIA_LINK;
            if (!TextUtils.isEmpty(linkCatalogo)) {
                AppUtil.openWebPage(activity, linkCatalogo);
            }
        }
    };

    private View.OnClickListener btnFooterCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the footer; no code here shows it again while this view lives.
            layoutFooter.setVisibility(View.GONE);
        }
    };

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Parceiro>() {
        @Override
        public void onClickListener(View view, int position, Parceiro object) {
            // Abre a activity do detalhe
            Intent intent = new Intent(activity, ParceriaDetalheActivity.class);
            intent.putExtra(Parceiro.EXTRA_KEY, object);
            // 1000 is the code onActivityResult checks to reload the list with the last filter
            // when the detail returns RESULT_OK.
            startActivityForResult(intent, 1000);
        }
    };

    /**
     * The strNome parameter shadows the field of the same name, so the blank substitution below
     * changes only the local value and never the stored filter.
     */
    private void listarParceiros(final long cidadeId, final long tipoParceiroId, String strNome) {
        // Callback - List
        VolleyCallbackParams parceirosVolleyCallback = new VolleyCallbackParams() {
            @Override
            public void onSuccess(JSONObject result, Map<String, Object> callbackParams) throws JSONException {
                // The spinner is hidden before parsing, so it goes away even when getJSONArray
                // throws because the Parceiro key is missing.
                progressBar.setVisibility(View.GONE);
                JSONArray jsonArray = result.getJSONArray("Parceiro");
                Type listType = new TypeToken<ArrayList<Parceiro>>() {}.getType();
                List<Parceiro> list = new Gson().fromJson(jsonArray.toString(), listType);
                // A new adapter is built for each non-empty response. An empty response shows the
                // empty message and leaves the adapter that listarParceiros cleared.
                if (activity != null && list != null) {
                    if (!list.isEmpty()) {
                        adapter = new ParceiroAdapter(activity, list, listClickListener, null);
                        recyclerView.setAdapter(adapter);
                        // Only carregarDados hides the bar, so once it is shown it stays visible
                        // across later searches, including empty ones.
                        layoutFiltro.setVisibility(View.VISIBLE);
                    } else {
                        showEmptyView(getString(R.string.msg_parceria_buscar_listar_vazio));
                    }
                }
            }

            @Override
            public void onError(ErrorMessage errorMessage, Map<String, Object> callbackParams) {
                LogUtil.d(TAG, "parceirosVolleyCallback: onError: " + errorMessage);
                progressBar.setVisibility(View.GONE);
                // The values are read from callbackParams rather than the outer parameters. They
                // were stored below as boxed Long and String, so these casts match and the retry
                // repeats the exact failed request.
                final long cidadeId = (Long) callbackParams.get("cidadeID");
                final long tipoParceiroId = (Long) callbackParams.get("tipoParceiroID");
                final String strNome = (String) callbackParams.get("strNome");
                showErrorView(errorMessage, getString(R.string.msg_parceria_buscar_listar_erro_default), new ErrorView.RetryListener() {
                    @Override
                    public void onRetry() {
                        listarParceiros(cidadeId, tipoParceiroId, strNome);
                    }
                });
            }
        };
        // Cancela a requisição anterior
        String cTAG = TAG;
        String cId = "PARCEIRO_LISTAR";
        // The same tag and id pair is used here, in makeRequest and in onPause_onDestroy, so all
        // three refer to the one list request.
        VolleyController.getInstance(activity).cancelRequest(cTAG, cId);
        // Oculta o erro
        hideErrorView();
        // Exibe progress
        progressBar.setVisibility(View.VISIBLE);
        // Limpa o adapter do recycler
        recyclerView.setAdapter(null);
        // Parâmetros
        if (strNome == null) {
            // A null name is sent as an empty string, and that empty string is also what a retry
            // resends.
            strNome = "";
        }
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Parceiro/ListaParceiro";
        Map<String, String> params = new HashMap<>();
        // Ids are sent as decimal strings. For example, a filter with city id 5 and no partner
        // type yields cidadeID=5 and tipoParceiroID=0.
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("cidadeID", String.valueOf(cidadeId));
        params.put("tipoParceiroID", String.valueOf(tipoParceiroId));
        params.put("nome", strNome);
        // Cria um map com os parâmetros usados no callback
        Map<String, Object> callbackParams = new HashMap<>();
        // Autoboxing stores the ids as Long, which the casts in onError rely on.
        callbackParams.put("cidadeID", cidadeId);
        callbackParams.put("tipoParceiroID", tipoParceiroId);
        callbackParams.put("strNome", strNome);
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, parceirosVolleyCallback, callbackParams, cTAG, cId);
    }

    /**
     * With no city, no type and a null or empty name, only the hint text shows. Otherwise each set
     * value gets its own visible label and unset ones are hidden, and a name such as abc is
     * displayed in quotes as "abc".
     */
    private void exibirFiltro() {
        if (objCidade == null && objTipoParceiro == null && TextUtils.isEmpty(strNome)) {
            textFiltro.setVisibility(View.VISIBLE);
            layoutFiltroValores.setVisibility(View.GONE);
        } else {
            textFiltro.setVisibility(View.GONE);
            layoutFiltroValores.setVisibility(View.VISIBLE);
            if (objCidade != null) {
                textCidade.setText(objCidade.getCidadeDesc());
                textCidade.setVisibility(View.VISIBLE);
            } else {
                textCidade.setVisibility(View.GONE);
            }
            if (objTipoParceiro != null) {
                textTipoParceiro.setText(objTipoParceiro.getTipoParceiroDesc());
                textTipoParceiro.setVisibility(View.VISIBLE);
            } else {
                textTipoParceiro.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(strNome)) {
                textNome.setText("\"" + strNome + "\"");
                textNome.setVisibility(View.VISIBLE);
            } else {
                textNome.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTRO) {
            if (resultCode == Activity.RESULT_OK) {
                // Any of the three extras may come back null; the zero defaults below and
                // exibirFiltro both handle that.
                objCidade = (Cidade) data.getSerializableExtra(Cidade.EXTRA_KEY);
                objTipoParceiro = (TipoParceiro) data.getSerializableExtra(TipoParceiro.EXTRA_KEY);
                strNome = data.getStringExtra("EXTRA_PARCEIRO_NOME");
                // Busca a lista com os filtros
                long cidadeId = objCidade == null ? 0 : objCidade.getCidadeID();
                long tipoParceiroId = objTipoParceiro == null ? 0 : objTipoParceiro.getTipoParceiroID();
                // The request is issued before the summary is redrawn. exibirFiltro touches only
                // the filter views, so the order does not affect the list.
                listarParceiros(cidadeId, tipoParceiroId, strNome);
                exibirFiltro();
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Recarrega a lista usando o último filtro
                long cidadeId = objCidade == null ? 0 : objCidade.getCidadeID();
                long tipoParceiroId = objTipoParceiro == null ? 0 : objTipoParceiro.getTipoParceiroID();
                listarParceiros(cidadeId, tipoParceiroId, strNome);
                exibirFiltro();
            }
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the list request under the same tag and id that listarParceiros registers it
        // with.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PARCEIRO_LISTAR");
    }
}
