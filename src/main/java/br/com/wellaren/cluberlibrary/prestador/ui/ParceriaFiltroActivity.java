/*
 * Lets the user choose a city, a partner type and a name to filter partners, and returns that
 * choice to the calling screen as a result Intent. On start it reads the current filter from the
 * launching Intent and shows a cancelable progress dialog. It then loads the lists in a chain: the
 * cities callback fills the city field and only then requests the partner types, whose callback
 * closes the dialog and restores the incoming selections. Apply builds the result and finishes.
 * Clear empties the fields and then applies. onPause_onDestroy cancels both list requests by the
 * tags they were sent with.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoParceiro;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Filtro de Parceiros (Parceria).
 */
public class ParceriaFiltroActivity extends BaseActivity {

    private static final String TAG = ParceriaFiltroActivity.class.getSimpleName();

    /**
     * Intent extra key for the name filter, used both to read the incoming value in onCreate and
     * to return the edited value in filtrar.
     */
    public static final String EXTRA_PARCEIRO_NOME = "EXTRA_PARCEIRO_NOME";

    private Activity activity;
    private ClickToSelectEditText editCidade;
    private ClickToSelectEditText editTipoParceiro;
    private EditText editNome;
    private Button btnAplicar;
    private Button btnLimpar;

    /**
     * Filter values received from the caller, kept until both lists have loaded so exibirFiltros
     * can apply them to populated fields.
     */
    private Cidade objCidade;
    private TipoParceiro objTipoParceiro;
    private String strNome;

    /**
     * Ao clicar no botão Aplicar.
     */
    private View.OnClickListener btnAplicarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // filtrar only sets the result Intent; finish afterwards closes the screen so the
            // caller receives it.
            filtrar();
            finish();
        }
    };

    /**
     * Ao clicar no botão Limpar.
     */
    private View.OnClickListener btnLimparClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing first means the simulated Apply click returns a null city, a null type and
            // an empty name, so the caller gets a cleared filter, not just a cleared form.
            limpar();
            // Aplicar os filtros.
            btnAplicar.performClick();
        }
    };

    /**
     * Lista as Cidades do Serviço.
     */
    private VolleyCallback cidadesVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Decodificar o JSON
            JSONArray jsonArray = result.getJSONArray(Cidade.class.getSimpleName());
            // The TypeToken keeps the generic ArrayList<Cidade> type so Gson builds Cidade
            // objects; the array is read from the key equal to the simple class name, "Cidade".
            Type type = new TypeToken<ArrayList<Cidade>>() {}.getType();
            List<Cidade> cidades = new Gson().fromJson(jsonArray.toString(), type);

            // The progress dialog stays open here because the types request starts next, and
            // tiposVolleyCallback is the one that dismisses it.
            editCidade.setItems(cidades);
            listarTipos();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cidadesVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_parceria_filtro_itens_erro_default),
                    new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    // Retry restarts the whole chain from the cities and shows the progress dialog
                    // again, since types are only requested after cities succeed.
                    carregarFiltros();
                }
            });
        }
    };

    /**
     * Lista os tipos de Parceiro.
     */
    private VolleyCallback tiposVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Last step of the loading chain, closing the dialog opened by carregarFiltros.
            dismissProgressDialog();

            // Decodificar o JSON
            JSONArray jsonArray = result.getJSONArray(TipoParceiro.class.getSimpleName());
            Type type = new TypeToken<ArrayList<TipoParceiro>>() {}.getType();
            List<TipoParceiro> tiposParceiro = new Gson().fromJson(jsonArray.toString(), type);

            editTipoParceiro.setItems(tiposParceiro);
            // Runs only after both fields have their items, so the incoming city, type and name
            // are set on filled pickers.
            exibirFiltros();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "tiposVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_parceria_filtro_itens_erro_default),
                    new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    // This retry repeats only the types request, because the cities are already
                    // loaded; no progress dialog is shown while it runs.
                    hideErrorView();
                    listarTipos();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parceria_filtro);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        // Any of these extras may be absent, which leaves null; exibirFiltros passes that null on
        // to the fields.
        objCidade = (Cidade)getIntent().getSerializableExtra(Cidade.EXTRA_KEY);
        objTipoParceiro = (TipoParceiro)getIntent().getSerializableExtra(TipoParceiro.EXTRA_KEY);
        strNome = getIntent().getStringExtra(EXTRA_PARCEIRO_NOME);

        editCidade = findViewById(R.id.parceria_filtro_edit_cidade);
        editTipoParceiro = findViewById(R.id.parceria_filtro_edit_tipo_parceiro);
        editNome = findViewById(R.id.parceria_filtro_edit_nome);
        btnAplicar = findViewById(R.id.parceria_filtro_btn);
        btnLimpar = findViewById(R.id.parceria_filtro_btn_limpar);

        btnAplicar.setOnClickListener(btnAplicarClickListener);
        btnLimpar.setOnClickListener(btnLimparClickListener);

        carregarFiltros();
    }

    /**
     * Carrega os filtros.
     */
    private void carregarFiltros() {
        hideErrorView();
        // Canceling the dialog finishes the activity without calling filtrar, so no RESULT_OK is
        // set for the caller.
        showProgressDialog(activity, "", getString(R.string.msg_parceria_filtro_itens_processando), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        listarCidades();
    }

    /**
     * Lista as cidades do serviço.
     */
    private void listarCidades() {
        // GET with an empty parameter map; the TAG and "CIDADE_LISTAR" pair is what
        // onPause_onDestroy uses to cancel it.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Parceiro/Cidades";
        HashMap<String,String> map = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                cidadesVolleyCallback, TAG, "CIDADE_LISTAR");
    }

    /**
     * Lista os tipos de Parceiro.
     */
    private void listarTipos() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "TipoParceiro";
        HashMap<String, String> map = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                tiposVolleyCallback, TAG, "TIPO_PARCEIRO_LISTAR");
    }

    /**
     * Exibe os filtros preenchidos.
     */
    private void exibirFiltros() {
        editCidade.setSelectedItem(objCidade);
        editTipoParceiro.setSelectedItem(objTipoParceiro);
        editNome.setText(strNome);
    }

    /**
     * Retorna os filtros selecionados.
     */
    private void filtrar() {
        Intent intent = new Intent();
        // After Limpar both selections are null and are returned as null extras; the name is
        // trimmed, so " loja " comes back as "loja".
        intent.putExtra(Cidade.EXTRA_KEY, (Cidade) editCidade.getSelectedItem());
        intent.putExtra(TipoParceiro.EXTRA_KEY, (TipoParceiro) editTipoParceiro.getSelectedItem());
        intent.putExtra(EXTRA_PARCEIRO_NOME, editNome.getText().toString().trim());
        setResult(RESULT_OK, intent);
    }

    /**
     * Limpar os filtros selecionados.
     */
    private void limpar() {
        // Resets the fields only; the result is set by the Apply click that btnLimparClickListener
        // performs next.
        editCidade.setSelectedItem(null);
        editTipoParceiro.setSelectedItem(null);
        editNome.setText(null);
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels both requests with the same tag pair each was created with, whichever is still
        // pending.
        VolleyController.getInstance(getApplicationContext())
                .cancelRequest(TAG, "CIDADE_LISTAR", "TIPO_PARCEIRO_LISTAR");
    }
}
