/*
 * Lets a service provider enter or update a postal address on an Android screen, then moves on to
 * the next registration step. Loading runs as a chain of requests. The state list comes first,
 * then the provider's record, then the cities of the saved state. Each request is started from the
 * previous one's success callback, and a progress dialog stays up until the chain ends or fails.
 * When AppConfig.Defaults.PAIS is 0, the CEP field gets a mask, and finishing it triggers a
 * postal-code lookup that fills the street, district and state, then loads that state's cities and
 * matches the city by name. Submitting validates the required fields and sends a PUT; the returned
 * address is written into the shared login object before advancing.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.Endereco;
import br.com.wellaren.cluberlibrary.prestador.classe.Estado;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.interfaces.TextFinishCallback;
import br.com.wellaren.cluberlibrary.prestador.location.CepWebApi;
import br.com.wellaren.cluberlibrary.prestador.location.CepWebApiRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.JsonUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;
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

/**
 * Expects a LoginPrestador in the intent extras under LoginPrestador.EXTRA_KEY; objLogin is the
 * one object that the load, save and skip paths all read and update.
 */
public class CadastroEnderecoActivity extends BaseActivity {

    private static final String TAG = CadastroEnderecoActivity.class.getSimpleName();

    /**
     * Set to this in onCreate; the CEP callbacks check it for null before touching any view.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private LoginPrestador objLogin;

    private ImageView imgPerfil;
    private TextView textPerfilNome;
    private TextView textPerfilEmail;

    private TextInputLayout textInputLogradouro;
    private TextInputLayout textInputNumero;
    private TextInputLayout textInputBairro;
    private TextInputLayout textInputCep;
    private TextInputLayout textInputEstado;
    private TextInputLayout textInputCidade;

    private EditText editLogradouro;
    private EditText editNumero;
    private EditText editComplemento;
    private EditText editBairro;
    private EditText editCep;
    private ClickToSelectEditText<Cidade> editCidade;
    private ClickToSelectEditText<Estado> editEstado;

    private Button btnCadastro;

    /**
     * Stays null unless the CEP mask is installed in onCreate, and the add/remove helpers do
     * nothing while it is null.
     */
    private TextWatcher cepTextWatcher;

    /**
     * Runs validar() first; the request is built only when every required field passed, so the
     * selected state and city are known to be non-null.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validar()) {
                showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_processando), true);

                Prestador prestador = objLogin.getPrestador();

                long prestadorID = prestador.getPrestadorID();
                // Null when the provider has no stored address yet; JsonUtil.getObjectFromNullable
                // converts it, and the two ids below, before they go into the JSON object.
                Long enderecoID = prestador.getEndereco() == null ? null : prestador.getEndereco().getEnderecoID();
                String logradouro = editLogradouro.getText().toString().trim();
                String numero = editNumero.getText().toString().trim();
                String complemento = editComplemento.getText().toString().trim();
                String bairro = editBairro.getText().toString().trim();
                // The CEP is sent with its mask removed, the same form validar() checked.
                String cep = MaskUtil.unmask(editCep.getText().toString());
                Long cidadeID = editCidade.getSelectedItem() == null ? null : editCidade.getSelectedItem().getId();
                Long estadoID = editEstado.getSelectedItem() == null ? null : editEstado.getSelectedItem().getId();

                JSONObject enderecoJSON = new JSONObject();
                // If a put throws, the exception is only printed and the request still goes out
                // with the keys added before it.
                try {
                    enderecoJSON.put("PrestadorID", String.valueOf(prestadorID));
                    enderecoJSON.put("EnderecoID", JsonUtil.getObjectFromNullable(enderecoID));
                    enderecoJSON.put("Logradouro", logradouro);
                    enderecoJSON.put("Numero", numero);
                    enderecoJSON.put("Complemento", complemento);
                    enderecoJSON.put("Bairro", bairro);
                    enderecoJSON.put("CEP", cep);
                    enderecoJSON.put("CidadeID", JsonUtil.getObjectFromNullable(cidadeID));
                    enderecoJSON.put("EstadoID", JsonUtil.getObjectFromNullable(estadoID));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The provider id travels both in the query string and as a form parameter, and
                // the whole address is nested as a JSON string under "Endereco".
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/PutPrestadorEndereco?id=" + prestadorID;
                Map<String, String> params = new HashMap<>();
                params.put("PrestadorID", String.valueOf(prestadorID));
                params.put("Endereco", enderecoJSON.toString());

                // The "USUARIO_ALTERAR" tag is one of the names onPause_onDestroy cancels.
                VolleyController
                    .getInstance(activity)
                    .makeRequest(Request.Method.PUT, url, params, cadastroUpdVolleyCallback, TAG, "USUARIO_ALTERAR");
            }
        }
    };

    /**
     * Called by the watcher that MaskUtil.insert returns. It clears old field errors, shows a
     * cancelable dialog and looks up the unmasked CEP; cepWebApiCallback dismisses the dialog.
     */
    private TextFinishCallback cepWatcherCallback = new TextFinishCallback() {
        @Override
        public void onFinish(EditText view) {
            limparErros();
            showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_cep), true, true, null);
            CepWebApiRequest
                .getInstance(activity)
                .requestEndereco(TAG, MaskUtil.unmask(editCep.getText().toString()), cepWebApiCallback, null);
        }
    };

    /**
     * The city list and selection are cleared before any new cities load, so a city from the
     * previously chosen state cannot stay selected. A null state only clears them.
     */
    private ClickToSelectEditText.OnItemSelectedListener<Estado> estadoItemSelectedListener = new ClickToSelectEditText.OnItemSelectedListener<Estado>() {
        @Override
        public void onItemSelectedListener(Estado item, int selectedIndex) {
            editCidade.setItems(null);
            editCidade.setSelectedItem(null);

            if (item != null) {
                // A city id of 0 and a null description tell cidadesVolleyCallback to preselect
                // nothing.
                listarCidades(item.getEstadoID(), 0, null);
            }
        }
    };

    private VolleyCallback cadastroUpdVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // The "Prestador" field holds a JSON string, not an object, so it is decoded
            // separately. Only its address is copied into objLogin before the next step opens.
            Prestador prestador = Prestador.decodeJson(response.getString("Prestador"));
            objLogin.getPrestador().setEndereco(prestador.getEndereco());
            abrirProximaTela();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cadastroUpdVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The default message is passed for cases where errorMessage carries no text of its
            // own.
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_cadastro_upd_erro_default));
        }
    };

    /**
     * First step of the load chain. States must be in place before consultarUsuario runs, because
     * usuarioVolleyCallback selects the saved state by id among these items. The dialog is left
     * open for the next request.
     */
    private VolleyCallback estadosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            JSONArray estadoJsonArray = response.getJSONArray("Estado");

            Type listType = new TypeToken<ArrayList<Estado>>(){}.getType();
            List<Estado> estadoList = new Gson().fromJson(estadoJsonArray.toString(), listType);

            editEstado.setItems(estadoList);
            consultarUsuario();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "estadosVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // A failure here shows the full-screen error view, and retry restarts the whole chain
            // from carregarDados.
            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_itens_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Receives, unchanged, the callbackParams map built in listarCidades, which says how to
     * preselect a city once the list arrives.
     */
    private VolleyCallbackParams cidadesVolleyCallback = new VolleyCallbackParams() {
        @Override
        public void onSuccess(JSONObject response, Map<String, Object> params) throws JSONException {
            dismissProgressDialog();

            JSONArray jsonArray = response.getJSONArray("Cidade");

            Type listType = new TypeToken<ArrayList<Cidade>>(){}.getType();
            List<Cidade> cidadeList = new Gson().fromJson(jsonArray.toString(), listType);

            editCidade.setItems(cidadeList);

            // The long put into the map was autoboxed to Long, so this cast unboxes it.
            long cidadeID = (long) params.get("cidadeID");
            String cidadeDesc = (String) params.get("cidadeDesc");

            // From the initial load, listarCidades gets the saved city id, say 42, and that id is
            // selected directly. From a CEP lookup it gets 0 and the city name, so the first city
            // whose name matches, ignoring case and special characters, is selected. From a state
            // pick it gets 0 and null, so nothing is selected.
            if (cidadeID > 0) {
                editCidade.setSelectedItem(cidadeID);

            } else if (!TextUtils.isEmpty(cidadeDesc)) {
                for (Cidade cidade : editCidade.getItems()) {
                    if (cidade != null && AppUtil.equalsIgnoreCaseAndSpecial(cidade.getCidadeDesc(), cidadeDesc)) {
                        editCidade.setSelectedItem(cidade);
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage, Map<String, Object> params) {
            LogUtil.d(TAG, "cidadesVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            long cidadeID = (long) params.get("cidadeID");
            // Only the initial load passes a city id above 0, so an error there is handled as a
            // load failure with the retryable error view. Errors after a state pick or a CEP
            // lookup only show a toast and leave the form usable.
            if (cidadeID > 0) {
                estadosVolleyCallback.onError(errorMessage);
            } else {
                showErrorToast(activity, errorMessage, getString(R.string.msg_cadastro_upd_cidade_erro_default));
            }
        }
    };

    /**
     * Second step of the load chain: it fills the profile header and the form from the server's
     * copy of the provider, then starts the city request when a state was matched.
     */
    private VolleyCallback usuarioVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            Prestador prestador = Prestador.decodeJson(response.getString("Prestador"));

            if (!TextUtils.isEmpty(prestador.getFoto())) {
                Glide.with(activity)
                    .load(prestador.getFoto())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgPerfil);
            }

            textPerfilNome.setText(prestador.getPrestadorNome());
            textPerfilEmail.setText(prestador.getEmail());

            // The watcher is detached while the CEP is filled in code, so this setText is not
            // taken as user input that starts a lookup and overwrites the fields just loaded. It
            // is reattached at the end of this method.
            editCepRemoveTextChangedListener();

            Endereco endereco = prestador.getEndereco();
            // objLogin takes the server's address even when it is null, so the EnderecoID sent on
            // submit matches what the server holds.
            objLogin.getPrestador().setEndereco(endereco);

            if (endereco != null) {
                editLogradouro.setText(endereco.getLogradouro());
                editNumero.setText(endereco.getNumero());
                editComplemento.setText(endereco.getComplemento());
                editBairro.setText(endereco.getBairro());

                // The CEP is shown masked only when PAIS is 0, the same condition under which
                // onCreate installs the mask watcher.
                if (AppConfig.Defaults.PAIS == 0) {
                    editCep.setText(MaskUtil.mask(MaskUtil.MaskType.CEP, endereco.getCEP()));
                } else {
                    editCep.setText(endereco.getCEP());
                }

                editEstado.setSelectedItem(endereco.getEstadoID());
            }

            // With no state selected, no city request follows, so the dialog is closed here.
            // Otherwise the city request keeps it open and cidadesVolleyCallback closes it.
            if (editEstado.getSelectedItem() == null) {
                dismissProgressDialog();
            } else {
                listarCidades(endereco.getEstadoID(), endereco.getCidadeID(), null);
            }

            editCepAddTextChangedListener();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "usuarioVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_usuario_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Fills the form from the postal-code service. Number and complement are blanked because they
     * belonged to whatever address was typed before, and state, city and the city list are reset
     * before the returned state is matched.
     */
    private CepWebApiRequest.CepWebApiCallback cepWebApiCallback = new CepWebApiRequest.CepWebApiCallback() {
        @Override
        public void onSuccess(final CepWebApi cepWebApi, Map<String, Object> params) {
            LogUtil.d(TAG, "cepWebApiCallback: onSuccess: " + cepWebApi);

            if (activity != null) {
                String logradouro = cepWebApi.getLogradouro();
                String bairro = cepWebApi.getBairro();
                final String cidadeApi = cepWebApi.getCidade();
                final String estadoApi = cepWebApi.getEstado();

                editLogradouro.setText(logradouro);
                editNumero.setText(null);
                editComplemento.setText(null);
                editBairro.setText(bairro);
                editCidade.setSelectedItem(null);
                editEstado.setSelectedItem(null);

                editCidade.setItems(null);

                // Estado returned by the CEP service may be the abbreviation or the full name
                if (editEstado.getItems() != null) {
                    for (Estado estado : editEstado.getItems()) {
                        // The first state whose abbreviation or description equals the returned
                        // value, ignoring case, is selected. Its cities are then requested with
                        // the service's city name, which cidadesVolleyCallback matches by
                        // description.
                        if (estado != null && (estado.getSigla().equalsIgnoreCase(estadoApi) || estado.getEstadoDesc().equalsIgnoreCase(estadoApi))) {
                            editEstado.setSelectedItem(estado);
                            listarCidades(estado.getId(), 0, cidadeApi);
                            break;
                        }
                    }
                }

                // No state matched, so no city request is running to close the dialog; it is
                // closed here.
                if (editEstado.getSelectedItem() == null) {
                    dismissProgressDialog();
                }

                // Focus goes to the street when the lookup gave none, otherwise straight to the
                // number, the next field the user must type.
                if (logradouro.isEmpty()) {
                    editLogradouro.requestFocus();
                } else {
                    editNumero.requestFocus();
                }
            }
        }

        @Override
        public void notFound() {
            LogUtil.d(TAG, "cepWebApiCallback: notFound");

            if (activity != null) {
                dismissProgressDialog();
                Toast.makeText(activity, R.string.msg_cadastro_upd_cep_erro_default, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupErrorView ties the error view and the data view to BaseActivity's error-state
        // handling before any load can show an error.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_endereco);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        // Every later step reads objLogin, so the extra must be present when the activity starts.
        objLogin = (LoginPrestador) getIntent().getSerializableExtra(LoginPrestador.EXTRA_KEY);

        imgPerfil = findViewById(R.id.perfil_img);
        textPerfilNome = findViewById(R.id.perfil_text_nome);
        textPerfilEmail = findViewById(R.id.perfil_text_email);

        textInputLogradouro = findViewById(R.id.cadastro_upd_textInput_logradouro);
        textInputNumero = findViewById(R.id.cadastro_upd_textInput_numero);
        textInputBairro = findViewById(R.id.cadastro_upd_textInput_bairro);
        textInputCep = findViewById(R.id.cadastro_upd_textInput_cep);
        textInputCidade = findViewById(R.id.cadastro_upd_textInput_cidade);
        textInputEstado = findViewById(R.id.cadastro_upd_textInput_estado);

        editLogradouro = findViewById(R.id.cadastro_upd_edit_logradouro);
        editNumero = findViewById(R.id.cadastro_upd_edit_numero);
        editComplemento = findViewById(R.id.cadastro_upd_edit_complemento);
        editBairro = findViewById(R.id.cadastro_upd_edit_bairro);
        editCep = findViewById(R.id.cadastro_upd_edit_cep);
        editCidade = findViewById(R.id.cadastro_upd_edit_cidade);
        editEstado = findViewById(R.id.cadastro_upd_edit_estado);

        btnCadastro = findViewById(R.id.cadastro_upd_btn);

        // Picking a state by hand goes through estadoItemSelectedListener, which reloads the city
        // list.
        editEstado.setOnItemSelectedListener(estadoItemSelectedListener);
        btnCadastro.setOnClickListener(btnClickListener);

        if (AppConfig.Defaults.PAIS == 0) {
            // The returned watcher is kept so it can be detached and reattached around CEP changes
            // made in code.
            cepTextWatcher = MaskUtil.insert(MaskUtil.MaskType.CEP, editCep, cepWatcherCallback);
        }

        // Data is loaded on a fresh start, or when isStateErrorVisible() reports that the error
        // view was showing. Otherwise the restored views keep their content and
        // onRestoreInstanceState reattaches the watcher.
        if (savedInstanceState == null || isStateErrorVisible()) {
            carregarDados();
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all empty required fields
     * show their errors at once. Complement is the only optional field. Returns true only if no
     * check failed.
     */
    private boolean validar() {
        limparErros();

        String logradouro = editLogradouro.getText().toString().trim();
        String numero = editNumero.getText().toString().trim();
        String bairro = editBairro.getText().toString().trim();
        String cep = MaskUtil.unmask(editCep.getText().toString());
        Long cidadeID = editCidade.getSelectedItem() == null ? null : editCidade.getSelectedItem().getId();
        Long estadoID = editEstado.getSelectedItem() == null ? null : editEstado.getSelectedItem().getId();

        boolean valid = true;

        if (logradouro.isEmpty()) {
            valid = false;
            textInputLogradouro.setError(getString(R.string.msg_cadastro_upd_logradouro_vazio));
        }
        if (numero.isEmpty()) {
            valid = false;
            textInputNumero.setError(getString(R.string.msg_cadastro_upd_numero_vazio));
        }
        if (bairro.isEmpty()) {
            valid = false;
            textInputBairro.setError(getString(R.string.msg_cadastro_upd_bairro_vazio));
        }
        if (cep.isEmpty()) {
            valid = false;
            textInputCep.setError(getString(R.string.msg_cadastro_upd_cep_vazio));
        }
        if (cidadeID == null) {
            valid = false;
            textInputCidade.setError(getString(R.string.msg_cadastro_upd_cidade_vazio));
        }
        if (estadoID == null) {
            valid = false;
            textInputEstado.setError(getString(R.string.msg_cadastro_upd_estado_vazio));
        }

        return valid;
    }

    /**
     * Besides clearing each message, setErrorEnabled(false) also removes the space TextInputLayout
     * reserves for an error below the field.
     */
    private void limparErros() {
        textInputLogradouro.setError(null);
        textInputLogradouro.setErrorEnabled(false);
        textInputNumero.setError(null);
        textInputNumero.setErrorEnabled(false);
        textInputBairro.setError(null);
        textInputBairro.setErrorEnabled(false);
        textInputCep.setError(null);
        textInputCep.setErrorEnabled(false);
        textInputCidade.setError(null);
        textInputCidade.setErrorEnabled(false);
        textInputEstado.setError(null);
        textInputEstado.setErrorEnabled(false);
    }

    /**
     * Entry point of the load chain, also used by both retry listeners. The header is filled at
     * once from the cached provider, and cancelling the dialog closes the screen, since the form
     * cannot be used without the loaded lists.
     */
    private void carregarDados() {
        hideErrorView();

        Prestador prestador = objLogin.getPrestador();

        textPerfilNome.setText(prestador.getPrestadorNome());
        textPerfilEmail.setText(prestador.getEmail());

        if (!TextUtils.isEmpty(prestador.getFoto())) {
            Glide.with(activity)
                .load(prestador.getFoto())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imgPerfil);
        }

        showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_usuario), true, true,
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

        listarEstados();
    }

    private void listarEstados() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Estado";
        Map<String, String> params = new HashMap<>();

        VolleyController
            .getInstance(activity)
            .makeRequest(Request.Method.GET, url, params, estadosVolleyCallback, TAG, "ESTADO_LISTAR");
    }

    /**
     * A cidadeID above 0 selects that city by id, and otherwise a non-empty cidadeDesc is matched
     * by name; callbackParams reaches cidadesVolleyCallback unchanged. Each call shows the
     * progress dialog, which the callback closes on success or error.
     */
    private void listarCidades(final long estadoID, final long cidadeID, final String cidadeDesc) {
        showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_cidade_processando), true);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cidade/CidadePorEstado";
        Map<String, String> params = new HashMap<>();
        params.put("estadoID", String.valueOf(estadoID));

        Map<String, Object> callbackParams = new HashMap<>();
        callbackParams.put("cidadeID", cidadeID);
        callbackParams.put("cidadeDesc", cidadeDesc);

        VolleyController
            .getInstance(activity)
            .makeRequest(Request.Method.GET, url, params, cidadesVolleyCallback, callbackParams, TAG, "CIDADE_LISTAR");
    }

    /**
     * Third request name of the chain, started only after the states arrive; the provider id from
     * objLogin is appended to the URL path.
     */
    private void consultarUsuario() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/" + objLogin.getPrestador().getPrestadorID();
        Map<String, String> params = new HashMap<>();

        VolleyController
            .getInstance(activity)
            .makeRequest(Request.Method.GET, url, params, usuarioVolleyCallback, TAG, "USUARIO_CONSULTAR");
    }

    /**
     * Both a successful save and the skip menu item hand control to objLogin.nextStep.
     */
    private void abrirProximaTela() {
        objLogin.nextStep(activity);
    }

    private void editCepAddTextChangedListener() {
        if (cepTextWatcher != null) {
            editCep.addTextChangedListener(cepTextWatcher);
        }
    }

    private void editCepRemoveTextChangedListener() {
        if (cepTextWatcher != null) {
            editCep.removeTextChangedListener(cepTextWatcher);
        }
    }

    /**
     * Requests are cancelled by this screen's TAG and the names passed to makeRequest, plus
     * "CEP_CONSULTAR".
     */
    @Override
    protected void onPause_onDestroy() {
        VolleyController
            .getInstance(getApplicationContext())
            .cancelRequest(TAG, "ESTADO_LISTAR", "CIDADE_LISTAR", "USUARIO_CONSULTAR", "CEP_CONSULTAR", "USUARIO_ALTERAR");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The stored preference overrides the AppConfig default. When an address is mandatory,
        // returning false shows no menu, so the skip item is unavailable.
        boolean enderecoObrigatorio = sharedPreferences.getBoolean("ENDERECO_OBRIGATORIO", AppConfig.Defaults.ENDERECO_OBRIGATORIO);
        if (!enderecoObrigatorio) {
            getMenuInflater().inflate(R.menu.activity_cadastros, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastros_pular) {
            abrirProximaTela();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the screen is restored without the error view, carregarDados does not run, so
        // usuarioVolleyCallback never reattaches the CEP watcher; it is reattached here instead.
        if (!isStateErrorVisible()) editCepAddTextChangedListener();
    }
}
