/*
 * Shows a partner's details, first from the object passed in the intent and then from the fuller
 * copy the server returns. objParceiro is the shared state. exibirDados() renders whatever it
 * holds, and the success callback replaces it and renders again. The phone and site listeners read
 * objParceiro at click time, so they always use the latest copy. A failed load keeps the intent's
 * data in the fields and shows the error view with a retry.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Parceiro;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Detalhe de um parceiro da lista de parcerias: capa, nome, tipo, cidade, descrição e contatos
 * (o telefone abre o discador e o site, o navegador).
 */
public class ParceriaDetalheActivity extends BaseActivity {

    private static final String TAG = ParceriaDetalheActivity.class.getSimpleName();

    private Activity activity;
    /**
     * Starts as the intent's object and is replaced on each successful load.
     */
    private Parceiro objParceiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parceria_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        // The intent must carry a Parceiro under Parceiro.EXTRA_KEY. Its id drives the detail
        // request.
        objParceiro = (Parceiro) getIntent().getSerializableExtra(Parceiro.EXTRA_KEY);

        findViewById(R.id.parceria_detalhe_text_telefone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number held at click time, which becomes the server's value after the
                // load.
                AppUtil.dialPhoneNumber(activity, objParceiro.getTelefone());
            }
        });
        findViewById(R.id.parceria_detalhe_text_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openWebPage(activity, objParceiro.getSite());
            }
        });

        // o que veio da lista aparece já; o detalhe completo vem do servidor
        exibirDados();
        // Runs after the first exibirDados(), so the intent's data is on screen while the request
        // is pending.
        carregarDados();
    }

    /**
     * Safe to call more than once. Each call rewrites every field and starts a new image load.
     */
    private void exibirDados() {
        setText(R.id.parceria_detalhe_text_nome, objParceiro.getParceiroNome());
        setText(R.id.parceria_detalhe_text_tipo, objParceiro.getTipoParceiroDesc());
        setText(R.id.parceria_detalhe_text_cidade, objParceiro.getCidadeDesc());
        setText(R.id.parceria_detalhe_text_descricao, objParceiro.getDescricao());
        setText(R.id.parceria_detalhe_text_endereco, objParceiro.getEndereco());
        setText(R.id.parceria_detalhe_text_telefone, objParceiro.getTelefone());
        setText(R.id.parceria_detalhe_text_site, objParceiro.getSite());

        // Glide shows background_image when the cover fails to load, or when the cover value is
        // null through the fallback. RESOURCE caches the decoded image on disk rather than the
        // original download.
        Glide.with(activity).load(objParceiro.getFotoCapa())
                .error(R.drawable.background_image)
                .fallback(R.drawable.background_image)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) findViewById(R.id.parceria_detalhe_img_capa));
    }

    /**
     * Sets the text, then hands the view to AppUtil.setVisibleTextView so each field's visibility
     * follows from the value it was given.
     */
    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        AppUtil.setVisibleTextView(textView);
    }

    private void carregarDados() {
        hideErrorView();
        showProgressDialog(activity, "", getString(R.string.msg_parceria_detalhe_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Parceiro/ParceiroDetalhe";

        Map<String, String> params = new HashMap<>();
        // The id comes from the object currently held, which is the intent's copy on the first
        // load.
        params.put("parceiroID", String.valueOf(objParceiro.getParceiroID()));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params,
                parceiroVolleyCallback, TAG, "PARCEIRO_CONSULTAR");
    }

    private VolleyCallback parceiroVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // Fields missing from the server's JSON become null or zero in the new object and are
            // shown that way.
            objParceiro = new Gson().fromJson(result.getString("Parceiro"), Parceiro.class);
            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "parceiroVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // A retry repeats the request with the same partner id.
            showErrorView(errorMessage, getString(R.string.msg_parceria_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the detail request by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PARCEIRO_CONSULTAR");
    }
}
