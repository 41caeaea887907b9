/*
 * Lists the document types fetched from the web API and, when one is tapped, opens the system
 * image chooser. The picked image is loaded, Base64-encoded and posted with the provider id and
 * the type id. The tapped type waits in objTipoDocumento between the tap and onActivityResult, and
 * each successful upload adds its type id to enviados. In registration mode (EXTRA_FLAG_CADASTRO)
 * the provider id comes from the LoginPrestador extra, and Continue checks enviados against the
 * mandatory types before calling nextStep. Otherwise the id comes from USUARIO_ID in preferences
 * and the button is hidden. Both requests are tagged so onPause_onDestroy can cancel them.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.TipoDocumentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoDocumento;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.ImagemUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Os documentos do prestador: toca-se um tipo de documento e escolhe-se a imagem, que é enviada
 * à web API. Como etapa do cadastro, "Continuar" segue para a próxima etapa, desde que os
 * documentos obrigatórios (quando o sistema os exige) tenham sido enviados.
 */
public class DocumentoActivity extends BaseActivity {

    private static final String TAG = DocumentoActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult; only a result carrying this code starts an upload.
     */
    private static final int REQUEST_DOCUMENTO = 1001;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Read once in onCreate; it decides where usuarioId comes from and whether Continue is shown.
     */
    private boolean flagCadastro = false;
    private LoginPrestador objLogin;
    /**
     * Sent as PrestadorID with every upload; outside registration it is 0 when USUARIO_ID is
     * missing from preferences.
     */
    private long usuarioId;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Null until the type list loads; the Continue check skips its loop while it is still null.
     */
    private List<TipoDocumento> lstTipoDocumento;

    /** O tipo tocado, à espera da imagem escolhida. */
    private TipoDocumento objTipoDocumento;
    /** Os tipos enviados nesta tela. */
    private Set<Long> enviados = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documento);
        // Links the error view and the data view so hideErrorView and showErrorView can swap them
        // during loading.
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        flagCadastro = getIntent().getBooleanExtra("EXTRA_FLAG_CADASTRO", false);
        objLogin = (LoginPrestador) getIntent().getSerializableExtra(LoginPrestador.EXTRA_KEY);

        progressBar = findViewById(R.id.documento_progress);
        recyclerView = findViewById(R.id.documento_recyclerView);
        Button btnContinuar = findViewById(R.id.documento_btn);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, LinearLayoutManager.VERTICAL, 16, 16));

        if (flagCadastro) {
            // In registration mode the LoginPrestador extra must be present, because its provider
            // id is read here and nextStep is later called on it.
            usuarioId = objLogin.getPrestador().getPrestadorID();
            btnContinuar.setOnClickListener(btnContinuarClickListener);
        } else {
            setDisplayHomeAsUpEnabled(true, true);
            // Outside registration the screen has up navigation and no next step, and the id comes
            // from preferences with 0 as default.
            usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
            btnContinuar.setVisibility(View.GONE);
        }

        // Loading starts at once; the list stays empty until tiposVolleyCallback sets the adapter.
        listarTipos();
    }

    private void listarTipos() {
        // Hiding the error view first lets the retry from tiposVolleyCallback.onError reuse this
        // method unchanged.
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "TipoDocumento";
        Map<String, String> params = new HashMap<>();
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, tiposVolleyCallback, TAG, "TIPO_DOCUMENTO_LISTAR");
    }

    private RecyclerViewListenerHack.OnClickListener<TipoDocumento> listClickListener = new RecyclerViewListenerHack.OnClickListener<TipoDocumento>() {
        @Override
        public void onClickListener(View view, int position, TipoDocumento object) {
            // Kept because the image arrives later in onActivityResult, which has no other way to
            // know which type was tapped.
            objTipoDocumento = object;

            Intent it = new Intent(Intent.ACTION_GET_CONTENT);
            it.setType("image/*");
            startActivityForResult(Intent.createChooser(it, object.getTipoDocumentoDesc()), REQUEST_DOCUMENTO);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, another request code, or a result without a URI is ignored: no upload
        // and no message.
        if (requestCode == REQUEST_DOCUMENTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Loading and encoding happen here before the request; an IOException from either
                // step ends in a toast and no request is sent.
                enviar(objTipoDocumento, ImagemUtil.toBase64(ImagemUtil.carregar(activity, data.getData())));
            } catch (IOException e) {
                LogUtil.w(TAG, "onActivityResult: " + e.getMessage());
                Toast.makeText(getApplicationContext(), R.string.msg_imagem_erro, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void enviar(final TipoDocumento tipoDocumento, String arquivo) {
        showProgressDialog(activity, "", getString(R.string.msg_documento_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorDocumento";

        Map<String, String> params = new HashMap<>();
        // Every field travels as a string; the whole Base64 text of the image goes in Arquivo.
        params.put("PrestadorID", String.valueOf(usuarioId));
        params.put("TipoDocumentoID", String.valueOf(tipoDocumento.getTipoDocumentoID()));
        params.put("Arquivo", arquivo);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressDialog();
                // Only a successful response marks the type as sent; sending the same type again
                // adds the same id, which the set keeps once.
                enviados.add(tipoDocumento.getTipoDocumentoID());
                Toast.makeText(getApplicationContext(), getString(R.string.msg_documento_ok, tipoDocumento.getTipoDocumentoDesc()), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                LogUtil.d(TAG, "documentoVolleyCallback: onError: " + errorMessage);
                dismissProgressDialog();
                // On failure enviados is unchanged, so a mandatory type still blocks Continue
                // until an upload succeeds.
                showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_documento_erro_default));
            }
        }, TAG, "DOCUMENTO_ENVIAR");
    }

    private View.OnClickListener btnContinuarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored preference wins; AppConfig's default applies only when the key is absent.
            boolean obrigatorio = sharedPreferences.getBoolean("DOCUMENTO_PRESTADOR_OBRIGATORIO", AppConfig.Defaults.DOCUMENTO_PRESTADOR_OBRIGATORIO);

            // If the requirement is off, or the list never loaded, the loop is skipped and
            // Continue always proceeds. Example: types A (mandatory) and B (optional) with only B
            // sent gives a toast naming A and no advance.
            if (obrigatorio && lstTipoDocumento != null) {
                for (TipoDocumento tipoDocumento : lstTipoDocumento) {
                    if (tipoDocumento.isObrigatorio() && !enviados.contains(tipoDocumento.getTipoDocumentoID())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_documento_obrigatorio, tipoDocumento.getTipoDocumentoDesc()), Toast.LENGTH_LONG).show();
                        // Stops at the first missing mandatory type, so each tap names only one.
                        return;
                    }
                }
            }

            objLogin.nextStep(activity);
        }
    };

    private VolleyCallback tiposVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // The TypeToken keeps the generic ArrayList<TipoDocumento> type, which Gson needs to
            // build typed elements.
            Type type = new TypeToken<ArrayList<TipoDocumento>>(){}.getType();
            // A response without the TipoDocumento array makes getJSONArray throw JSONException
            // out of onSuccess.
            lstTipoDocumento = new Gson().fromJson(response.getJSONArray("TipoDocumento").toString(), type);

            recyclerView.setAdapter(new TipoDocumentoAdapter(activity, lstTipoDocumento, listClickListener, null));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "tiposVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);
            // Retry calls listarTipos again, which hides this view and shows the progress bar.
            showErrorView(errorMessage, getString(R.string.msg_documento_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarTipos();
                }
            });
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the list request and any pending upload by tag; an upload cancelled here never
        // reaches onSuccess, so its type is not added to enviados.
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "TIPO_DOCUMENTO_LISTAR", "DOCUMENTO_ENVIAR");
    }
}
