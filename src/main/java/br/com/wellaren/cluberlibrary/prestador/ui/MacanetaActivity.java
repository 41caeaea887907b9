/*
 * Runs a staged flow in which the logged-in provider builds a trip request and submits it on a
 * client's behalf. The stages are a one-time notice, address picking in DestinoActivity, a service
 * list from the web service, and a route screen with map, price and payment method. The field mode
 * holds the current stage, and changeMode shows that stage's layouts and starts its work.
 * objSolicitacaoMacaneta carries every choice from one stage to the next, and it is saved with the
 * other state fields so a recreated screen resumes at the same stage. On the route screen,
 * directions, simulation insert and price calculation run as a chain in which each callback starts
 * the next step. Confirming posts the request and passes the new id to the trip flow through
 * shared preferences and a local broadcast.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ServicoItemAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.prestador.classe.Cliente;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.classe.ServicoItem;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoMacaneta;
import br.com.wellaren.cluberlibrary.prestador.fragment.ValorCombinadoDialogFragment;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.location.Directions;
import br.com.wellaren.cluberlibrary.prestador.location.DirectionsRequest;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.KeyboardUtils;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class MacanetaActivity extends BaseActivity implements OnMapReadyCallback, ValorCombinadoDialogFragment.ValorCombinadoDialogListener {

    /**
     * Also used as the Volley tag group for every request this screen sends, so onPause_onDestroy
     * can cancel all of them by tag.
     */
    private static final String TAG = MacanetaActivity.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. A field added to the
     * saved state needs a key here and an entry in both places.
     */
    private static final String STATE_MODE = "STATE_MODE";
    private static final String STATE_JSON_LISTA_SERVICO_ITEM = "STATE_JSON_LISTA_SERVICO_ITEM";
    private static final String STATE_SOLICITACAO_MACANETA = "STATE_SOLICITACAO_MACANETA";
    private static final String STATE_FORMA_PAGAMENTO = "STATE_FORMA_PAGAMENTO";
    private static final String STATE_MAP_VIEW_WIDTH = "STATE_MAP_VIEW_WIDTH";
    private static final String STATE_MAP_VIEW_HEIGHT = "STATE_MAP_VIEW_HEIGHT";
    private static final String STATE_FLAG_DESTINO_ACTIVITY = "STATE_FLAG_DESTINO_ACTIVITY";

    /**
     * Stage values held in mode. changeMode handles each of the four, and MODE_AVISO falls through
     * to MODE_ENDERECOS once the notice has been dismissed for good.
     */
    private static final int MODE_AVISO = 1;
    private static final int MODE_ENDERECOS = 2;
    private static final int MODE_SERVICO = 3;
    private static final int MODE_ROTA = 4;

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to choose how the
     * result is applied.
     */
    public static final int REQUEST_ENDERECO = 1002;
    public static final int REQUEST_FORMA_PAGAMENTO = 1003;

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Provider id read from shared preferences, 0 when absent. It is sent as the provider
     * parameter in every web-service call made here.
     */
    private long usuarioId;

    private int mode = MODE_AVISO;
    /**
     * Raw JSON of the last service list, kept as received. It is handed to setObjServicoItem
     * together with the chosen item and survives recreation. listarServicos sets it to null when a
     * new load starts.
     */
    private String jsonLstServicoItem;
    /**
     * Created fresh each time the address picker returns OK, and set to null by resetMode. Most
     * handlers dereference it without a check, so they rely on being reachable only in stages
     * after the addresses are set.
     */
    private SolicitacaoMacaneta objSolicitacaoMacaneta;
    /**
     * Payment method returned by FormaPagamentoActivity. Null means none has been chosen yet;
     * validar rejects that and exibirFormaPagamento shows the default label.
     */
    private FormaPagamento objFormaPagamento;
    /**
     * Set once DestinoActivity has been started, so a second changeMode(MODE_ENDERECOS), such as
     * after recreation while the picker is open, does not open it again. Only resetMode clears it.
     */
    private boolean mFlagDestinoActivity;

    /**
     * mService and mBound are set by mConnection. atualizarLatLng reads the position only while
     * mBound is true.
     */
    private GpsServiceBind mService;
    private boolean mBound = false;
    /**
     * Start at the intent extras (0 when missing) and are overwritten by atualizarLatLng whenever
     * the GPS service has a fix.
     */
    private double latitude;
    private double longitude;

    /**
     * Null until onMapReady runs. The drawing methods check it and skip their work while it is
     * null.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Size of the map view at the last successful fit. boundLocations uses it when the view cannot
     * report a size yet; it is saved across recreation.
     */
    private int mMapViewWidth, mMapViewHeight;
    /**
     * Route line created on the first draw; later draws replace its points instead of adding a new
     * line.
     */
    private Polyline polyline;

    private ErrorView errorViewFooter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ServicoItemAdapter adapter;

    /**
     * Stage containers toggled by changeMode, plus the value area, client section and notice that
     * the callbacks show and hide.
     */
    private ViewGroup layoutServico, layoutValor, layoutMaps, layoutValorBtns, layoutServicoItem, layoutCliente, layoutAviso;
    private TextInputLayout textInputClientes, textInputNome, textInputCelular;
    private ClickToSelectEditText<Cliente> editClientes;
    private EditText editNome, editCelular;
    private TextView textServicoNome, textValor;
    private ImageView imgServico, imgServicoValorDetalhe, imgServicoValorTarifaDinamica;
    private Button btnCalcularValor, btnInformarValor, btnFormaPagamento, btnConfirmar, btnAvancar;
    private ImageButton btnSearchCelular;
    private CheckBox checkCliente, checkNaoExibir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macaneta);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("EXTRA_LATITUDE", 0);
        longitude = intent.getDoubleExtra("EXTRA_LONGITUDE", 0);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        errorViewFooter = findViewById(R.id.macaneta_error_footer);
        progressBar = findViewById(R.id.macaneta_progress_servico);
        recyclerView = findViewById(R.id.macaneta_recyclerView_servico);
        layoutServico = findViewById(R.id.macaneta_layout_servico);
        layoutValor = findViewById(R.id.macaneta_layout_valor);
        layoutMaps = findViewById(R.id.macaneta_layout_maps);
        layoutValorBtns = findViewById(R.id.macaneta_layout_valor_btns);
        layoutServicoItem = findViewById(R.id.macaneta_layout_servico_item);
        layoutCliente = findViewById(R.id.macaneta_layout_cliente);
        layoutAviso = findViewById(R.id.macaneta_layout_aviso);
        textInputClientes = findViewById(R.id.macaneta_textInput_nomes);
        editClientes = findViewById(R.id.macaneta_edit_nomes);
        textInputNome = findViewById(R.id.macaneta_textInput_nome);
        textInputCelular = findViewById(R.id.macaneta_textInput_celular);
        checkCliente = findViewById(R.id.macaneta_check_cliente);
        editNome = findViewById(R.id.macaneta_edit_nome);
        editCelular = findViewById(R.id.macaneta_edit_celular);
        textServicoNome = findViewById(R.id.macaneta_text_servico_desc);
        textValor = findViewById(R.id.macaneta_text_servico_valor);
        imgServico = findViewById(R.id.macaneta_img_servico);
        imgServicoValorDetalhe = findViewById(R.id.macaneta_img_servico_valor_detalhe);
        imgServicoValorTarifaDinamica = findViewById(R.id.macaneta_img_servico_valor_tarifa_dinamica);
        btnCalcularValor = findViewById(R.id.macaneta_btn_calcular_valor);
        btnInformarValor = findViewById(R.id.macaneta_btn_informar_valor);
        btnFormaPagamento = findViewById(R.id.macaneta_btn_forma_pagamento);
        btnConfirmar = findViewById(R.id.macaneta_btn_confirmar);
        btnSearchCelular = findViewById(R.id.macaneta_celular_btn_search);
        btnAvancar = findViewById(R.id.macaneta_aviso_btn_avancar);
        checkNaoExibir = findViewById(R.id.macaneta_aviso_check_nao_exibir);

        btnCalcularValor.setOnClickListener(btnCalcularValorClickListener);
        btnInformarValor.setOnClickListener(btnInformarValorClickListener);
        btnFormaPagamento.setOnClickListener(btnFormaPagamentoClickListener);
        btnConfirmar.setOnClickListener(btnConfirmarClickListener);
        layoutServicoItem.setOnClickListener(layoutServicoItemClickListener);
        checkCliente.setOnCheckedChangeListener(checkClienteCheckedChangeListener);
        // The mask watcher formats the phone as it is typed, and MaskUtil.unmask strips the
        // formatting before the number is sent. celularTextWatcher also fires on the mask's own
        // edits.
        editCelular.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.TEL, editCelular));
        editCelular.addTextChangedListener(celularTextWatcher);
        editCelular.setOnEditorActionListener(editCelularDoneAction);
        btnSearchCelular.setOnClickListener(btnSearchCelularClickListener);
        btnAvancar.setOnClickListener(btnAvancarClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Restoring mode makes changeMode re-enter the same stage. MODE_SERVICO reloads the list
        // from the server, and MODE_ROTA resumes from whatever the restored request object already
        // holds.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(STATE_MODE);
            jsonLstServicoItem = savedInstanceState.getString(STATE_JSON_LISTA_SERVICO_ITEM);
            objSolicitacaoMacaneta = savedInstanceState.getParcelable(STATE_SOLICITACAO_MACANETA);
            objFormaPagamento = (FormaPagamento) savedInstanceState.getSerializable(STATE_FORMA_PAGAMENTO);
            mMapViewWidth = savedInstanceState.getInt(STATE_MAP_VIEW_WIDTH);
            mMapViewHeight = savedInstanceState.getInt(STATE_MAP_VIEW_HEIGHT);
            mFlagDestinoActivity = savedInstanceState.getBoolean(STATE_FLAG_DESTINO_ACTIVITY);
        } else {
            mode = MODE_AVISO;
        }
        changeMode(mode);
    }

    /**
     * Loads the services this provider offers in the origin's city and state, so
     * objSolicitacaoMacaneta must already have its origin set. The cached JSON and the adapter are
     * cleared first so an old list cannot be picked while the request runs. servicosVolleyCallback
     * builds the new adapter or shows the empty or error view.
     */
    private void listarServicos() {
        jsonLstServicoItem = null;

        String url = AppConfig.Defaults.getServerUrlWebservices().concat("ServicoItem/ListaServicoItemPrestadorCidade");
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("origemCidade", objSolicitacaoMacaneta.getCidadeDesc());
        params.put("origemEstado", objSolicitacaoMacaneta.getEstadoSigla());

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);
        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.GET, url, params, servicosVolleyCallback, TAG, "SERVICO_LISTAR");
    }

    /**
     * Looks up existing clients by the phone number entered. validarPreCliente(true) blocks the
     * call when the phone is empty with the client box checked. The name field and client list are
     * emptied first so stale results are not left behind if the lookup fails.
     * preClienteVolleyCallback shows either the matching clients or, on 404, the name field.
     */
    private void listarClientes() {
        if (validarPreCliente(true)) {
            showProgressDialog(activity, "", getString(R.string.msg_macaneta_solicitacao_criar_processando), true);

            editNome.setText(null);
            editClientes.setItems(null);

            String celular = MaskUtil.unmask(editCelular.getText().toString());
            // The unmasked phone goes in the query string, so the params map stays empty.
            String url = AppConfig.Defaults.getServerUrlWebservices().concat("Cliente/PreCliente").concat("?celular=").concat(celular);
            HashMap<String, String> params = new HashMap<>();
            VolleyController.getInstance(activity)
                    .makeRequest(Request.Method.GET, url, params, preClienteVolleyCallback, TAG, "SOLICITACAO_CONSULTAR_CLIENTE");
        }
    }

    /**
     * Stores the picked addresses and moves to the service stage, which loads services for the
     * origin city.
     */
    private void setOrigemDestino(Geocode origem, List<Geocode> destinos) {
        objSolicitacaoMacaneta.setOrigem(origem);
        objSolicitacaoMacaneta.setDestino(destinos);
        changeMode(MODE_SERVICO);
    }

    /**
     * Registers the computed route on the server as a simulation, sending origin, last
     * destination, the directions JSON and the encoded polyline. It needs the directions stored by
     * setRota, so it runs only after a directions success or on re-entering MODE_ROTA with a route
     * already stored. On success the callback stores SimulacaoID and moves on to pricing.
     */
    private void inserirSimulacao() {
        // Shows the value area and hides the footer error, so a retry replaces the previous error
        // state.
        layoutValor.setVisibility(View.VISIBLE);
        errorViewFooter.setVisibility(View.GONE);

        String url = AppConfig.Defaults.getServerUrlWebservices().concat("Simulacao/Inserir");
        Map<String, String> params = new HashMap<>();
        params.put("PrestadorID", String.valueOf(usuarioId));
        params.put("EnderecoOrigem", objSolicitacaoMacaneta.getOrigemEndereco());
        params.put("EnderecoDestino", objSolicitacaoMacaneta.getUltimoDestinoEndereco());
        params.put("objInformacoesDirections", objSolicitacaoMacaneta.getObjDirections().getJsonObject());
        params.put("RotaSimulacao", objSolicitacaoMacaneta.getObjDirections().getPolylineEncoded());
        params.put("Ambiente", "A");
        params.put("MapsApiID", String.valueOf(objSolicitacaoMacaneta.getObjDirections().getMapsApiId()));
        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, inserirSimulacaoVolleyCallback, TAG, "SIMULACAO_INSERIR");
    }

    /**
     * A service with an agreed price shows the buttons to calculate or enter a value and leaves
     * the choice to the provider. Any other service is priced automatically, but only when no
     * value is stored yet, so returning to this stage does not send a second calculation.
     */
    private void calcularValorOuCombinado() {
        if (objSolicitacaoMacaneta.getObjServicoItem().isValorCombinado()) {
            layoutValorBtns.setVisibility(View.VISIBLE);
        } else {
            if (!objSolicitacaoMacaneta.isFlagValor()) {
                calcularValor();
            }
        }
    }

    /**
     * Asks the server to price the trip from estimated distance and time, origin coordinates,
     * number of destinations, destination cities and the provider's current position. Nothing is
     * sent while a progress dialog is showing, so a tap during a running request does not send a
     * duplicate. The result goes to calcularValorVolleyCallback.
     */
    private void calcularValor() {
        layoutValor.setVisibility(View.VISIBLE);
        errorViewFooter.setVisibility(View.GONE);

        if (!isShowingProgressDialog()) {
            showProgressDialog(activity, "", getString(R.string.msg_macaneta_calcular_valor_processando), true);
            String url = AppConfig.Defaults.getServerUrlWebservices().concat("ServicoItem/CalcularValoresPrestador");
            Map<String, String> params = new HashMap<>();
            params.put("prestadorID", String.valueOf(usuarioId));
            params.put("distancia", String.valueOf(objSolicitacaoMacaneta.getDistanciaEstimada()));
            params.put("tempo", String.valueOf(objSolicitacaoMacaneta.getTempoEstimado()));
            params.put("latitude", objSolicitacaoMacaneta.getOrigemLat());
            params.put("longitude", objSolicitacaoMacaneta.getOrigemLon());
            params.put("quantidadeDestinos", String.valueOf(objSolicitacaoMacaneta.getQuantidadeDestinos()));
            params.put("servicoItemID", String.valueOf(objSolicitacaoMacaneta.getObjServicoItem().getServicoItemID()));
            params.put("origemCidade", objSolicitacaoMacaneta.getCidadeDesc());
            params.put("origemEstado", objSolicitacaoMacaneta.getEstadoSigla());
            params.put("ListaDestinoCidade", new Gson().toJson(objSolicitacaoMacaneta.getListDestCidades()));

            // Refreshes the provider position just before sending. When the service is unbound or
            // has no fix, the previous values (possibly the intent extras) are sent.
            atualizarLatLng();
            params.put("latitudePrestador", String.valueOf(latitude));
            params.put("longitudePrestador", String.valueOf(longitude));

            VolleyController.getInstance(activity)
                    .makeRequest(Request.Method.POST, url, params, calcularValorVolleyCallback, TAG, "CALCULAR_VALOR");
        }
    }

    /**
     * Writes the stored value into textValor. With no destinations the valor_maior format is used
     * instead of valor. For a calculated price, a factor other than 1 swaps the detail icon for
     * the dynamic-fare icon: a factor of 1.5 shows the dynamic-fare icon, while 1 shows the detail
     * icon. An agreed value hides both icons, which also makes layoutServicoItemClickListener do
     * nothing.
     */
    private void exibirValor() {
        if (!objSolicitacaoMacaneta.isValorCombinado()) {
            int valorTxt = objSolicitacaoMacaneta.getLstDestino().isEmpty() ? R.string.valor_maior : R.string.valor;
            textValor.setText(getString(
                    R.string.macaneta_valor_calculado,
                    getString(valorTxt, getString(R.string.moeda), objSolicitacaoMacaneta.getValor())));

            if (objSolicitacaoMacaneta.getObjCalculoServicoItem() != null
                    && objSolicitacaoMacaneta.getObjCalculoServicoItem().getFatorTabelaDinamicaAux() != 1) {
                imgServicoValorDetalhe.setVisibility(View.GONE);
                imgServicoValorTarifaDinamica.setVisibility(View.VISIBLE);
            } else {
                imgServicoValorDetalhe.setVisibility(View.VISIBLE);
                imgServicoValorTarifaDinamica.setVisibility(View.GONE);
            }
        } else {
            textValor.setText(getString(
                    R.string.macaneta_valor_combinado,
                    getString(R.string.valor, getString(R.string.moeda), objSolicitacaoMacaneta.getValor())));

            imgServicoValorDetalhe.setVisibility(View.GONE);
            imgServicoValorTarifaDinamica.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chosen method's description with the arrow on the right, or the default label and
     * arrow when nothing is chosen. A method icon is loaded asynchronously and becomes the left
     * drawable when ready; until then only the arrow shows.
     */
    private void exibirFormaPagamento() {
        Resources res = getResources();
        if (objFormaPagamento != null) {
            btnFormaPagamento.setText(objFormaPagamento.getDescricao());
            btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null),
                    null);

            if (!TextUtils.isEmpty(objFormaPagamento.getIcone())) {
                // Converts 16 dp to pixels so the icon keeps the same physical size on every
                // screen density.
                final int tamanho = AppUtil.convertDpToPx(activity, 16f);
                Glide.with(activity)
                        .asDrawable()
                        .load(objFormaPagamento.getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(new RequestOptions().override(tamanho, tamanho))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(
                                        resource,
                                        null,
                                        ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null),
                                        null);
                            }

                            // Leaves the button as it is when Glide clears the load.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        } else {
            btnFormaPagamento.setText(R.string.macaneta_btn_forma_pagamento);
            btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null),
                    null);
        }
    }

    /**
     * Checks, in order, that a payment method is chosen and that a value is stored and not
     * negative. Only the first failing message is shown, as a long toast. A value of exactly 0
     * passes here; the confirm listener asks about it separately.
     */
    private boolean validar() {
        String msg = null;
        boolean isValido = false;

        if (objFormaPagamento == null) {
            msg = getString(R.string.msg_macaneta_forma_pagamento_nao_selecionado);
        } else {
            if (!objSolicitacaoMacaneta.isFlagValor() || objSolicitacaoMacaneta.getValor() < 0) {
                msg = getString(R.string.msg_macaneta_valor_invalido);
            } else {
                isValido = true;
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

        return isValido;
    }

    /**
     * Validates the optional client section, and everything passes while the client box is
     * unchecked. With isConsultar true (phone search) only a non-empty phone is required. With
     * false (service selection) a search must also have been done, meaning the client list or the
     * name field is visible. Then a name of at least 3 characters is needed when the name field
     * shows, and a selected client when the list shows. All rules are checked, so several errors
     * can show at once; a name of "ab" gets the invalid-name error.
     */
    private boolean validarPreCliente(boolean isConsultar) {
        boolean isValido = true;

        limparErrosPreCliente();

        if (checkCliente.isChecked()) {
            if (editCelular.getText().toString().trim().isEmpty()) {
                textInputCelular.setError(getString(R.string.msg_macaneta_celular_vazio));
                isValido = false;
            } else if (!isConsultar && textInputClientes.getVisibility() != View.VISIBLE && textInputNome.getVisibility() != View.VISIBLE) {
                textInputCelular.setError(getString(R.string.msg_macaneta_celular_pesquise_vazio));
                isValido = false;
            }

            if (!isConsultar) {
                String nome = editNome.getText().toString().trim();
                // This uses getId, while the list click handler stores getClienteID: both give the
                // ClienteID of Cliente.
                Long id = editClientes.getSelectedItem() == null ? null : editClientes.getSelectedItem().getId();

                if (textInputNome.getVisibility() == View.VISIBLE) {
                    if (nome.isEmpty()) {
                        textInputNome.setError(getString(R.string.msg_macaneta_nome_vazio));
                        isValido = false;
                    } else if (nome.length() < 3) {
                        textInputNome.setError(getString(R.string.msg_macaneta_nome_invalido));
                        isValido = false;
                    }
                }

                if (id == null && textInputClientes.getVisibility() == View.VISIBLE) {
                    textInputClientes.setError(getString(R.string.msg_macaneta_cliente_vazio));
                    isValido = false;
                }
            }
        }

        return isValido;
    }

    /**
     * Clears the name and phone errors and turns error display off, so the layouts release the
     * space the error text took.
     */
    private void limparErrosPreCliente() {
        textInputNome.setError(null);
        textInputNome.setErrorEnabled(false);

        textInputCelular.setError(null);
        textInputCelular.setErrorEnabled(false);
    }

    /**
     * Drops the results of the previous lookup by emptying and hiding the client list and the name
     * field. After that, validarPreCliente(false) fails until a new search is made for the current
     * phone.
     */
    private void resetaPreCliente() {
        limparErrosPreCliente();

        if (textInputClientes.getVisibility() == View.VISIBLE) {
            editClientes.setItems(null);
            textInputClientes.setVisibility(View.GONE);
        }

        if (textInputNome.getVisibility() == View.VISIBLE) {
            editNome.setText(null);
            textInputNome.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the full request; the result goes to criarSolicitacaoVolleyCallback. It relies on
     * earlier stages: the simulation id from inserirSimulacao, the value from a calculation or the
     * agreed-value dialog, and the pre-client data from service selection. The payment type is set
     * by btnConfirmarAvancar just before this call. When no simulation was inserted, as with no
     * destinations, the simulation id is sent as the request object holds it.
     */
    private void criarSolicitacao() {
        showProgressDialog(activity, "",
                getString(R.string.msg_macaneta_solicitacao_criar_processando),
                true);

        String url = AppConfig.Defaults.getServerUrlWebservices().concat("Solicitacao/CriarSolicitacao");
        Map<String, String> params = new HashMap<>();

        // Description: Prestador que está solicitando a corrida
        params.put("PrestadorID", String.valueOf(usuarioId));

        // Description: Ambiente da Solicitacao
        params.put("Ambiente", "A");

        // Description: ID da Simulação
        params.put("SimulacaoID", String.valueOf(objSolicitacaoMacaneta.getSimulacaoID()));

        // Description: Identifica como corrida de Prestador
        params.put("CorridaPrestador", String.valueOf(true));

        // Description: Endereço de origem
        params.put("OrigemEndereco", objSolicitacaoMacaneta.getOrigemEndereco());

        // Description: Latitude de origem
        params.put("OrigemLat", objSolicitacaoMacaneta.getOrigemLat());

        // Description: Longitude de origem
        params.put("OrigemLon", objSolicitacaoMacaneta.getOrigemLon());

        // Description: CEP de origem
        params.put("OrigemCEP", objSolicitacaoMacaneta.getOrigemCEP());

        // Description: Id do Endereço de origem de acordo com a ApiID
        params.put("OrigemPlaceID", objSolicitacaoMacaneta.getOrigemPlaceID());

        // Description: Id da api utilizada
        params.put("MapsApiID", String.valueOf(objSolicitacaoMacaneta.getMapsApiID()));

        // Description: Cidade da origem do trajeto
        params.put("CidadeDesc", objSolicitacaoMacaneta.getCidadeDesc());

        // Description: Estado de origem do trajeto
        params.put("EstadoSigla", objSolicitacaoMacaneta.getEstadoSigla());

        // Description: Distancia estimada do trajeto em km
        params.put("DistanciaEstimada", String.valueOf(objSolicitacaoMacaneta.getDistanciaEstimada()));

        // Description: Tempo estimado do trajeto
        params.put("TempoEstimado", String.valueOf(objSolicitacaoMacaneta.getTempoEstimado()));

        // Description: Id do tipo de pagamento
        params.put("TipoPagamentoID", String.valueOf(objSolicitacaoMacaneta.getTipoPagamentoID()));

        // Description: Valor da corrida do prestador para o cliente
        params.put("Valor", String.valueOf(objSolicitacaoMacaneta.getValor()));

        // Description: Valor combinado
        params.put("ValorCombinado", String.valueOf(objSolicitacaoMacaneta.isValorCombinado()));

        // Description: Json do objeto CalculoServicoItem (ou do ServicoItem, quando não houve cálculo)
        params.put("objCalculoServicoItem", objSolicitacaoMacaneta.getJsonServicoItemOuCalculo());

        // Description: Pre Cliente celular
        params.put("PreClienteCelular", objSolicitacaoMacaneta.getPreClienteCelular());

        // Description: Pre Cliente nome
        params.put("PreClienteNome", objSolicitacaoMacaneta.getPreClienteNome());

        // Description: ClienteID do PreCliente
        params.put("ClienteID", String.valueOf(objSolicitacaoMacaneta.getClienteID()));

        // Description: Indica que é um Pré-Cliente (Corrida de Macaneta)
        params.put("PreCliente", String.valueOf(objSolicitacaoMacaneta.isPreCliente()));

        // Description: Destinos da corrida
        params.put("lstDestino", new Gson().toJson(objSolicitacaoMacaneta.getLstDestino()));

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, criarSolicitacaoVolleyCallback, TAG, "SOLICITACAO_CRIAR");
    }

    /**
     * Passes the new request to the trip flow and closes this screen. When no request is active
     * (stored id 0), it becomes the active one: the code-selection flag is set,
     * GEOLOCALIZACAO_INDEX is removed and ACTION_INICIAR_EMBARQUE is broadcast. Otherwise it is
     * stored as the next request and ACTION_PROXIMA_SOLICITACAO is broadcast with its extra.
     */
    private void iniciarEmbarque(long solicitacaoId) {
        long ativoSolicitacaoId = sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0);
        if (ativoSolicitacaoId == 0) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putLong("ATIVO_SOLICITACAO_ID", solicitacaoId);
            sharedPreferencesEditor.putBoolean("ATIVO_SELECIONA_CODIGO", true);
            sharedPreferencesEditor.remove("GEOLOCALIZACAO_INDEX");
            // commit finishes writing before the broadcast is sent, so a receiver that reads the
            // preferences sees the new id.
            sharedPreferencesEditor.commit();

            Intent intentBroadcast = new Intent("ACTION_INICIAR_EMBARQUE");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);
        } else {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", solicitacaoId);
            sharedPreferencesEditor.commit();

            Intent intentBroadcast = new Intent("ACTION_PROXIMA_SOLICITACAO");
            intentBroadcast.putExtra("EXTRA_PROXIMA_SOLICITACAO", true);
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(intentBroadcast);
        }
        finish();
    }

    /**
     * Switches the stage by setting mode, clearing every map overlay, showing that stage's layouts
     * and starting its work. The notice shows only until the don't-show flag is saved; after that
     * the method recurses straight into address picking. Address picking hides everything and
     * opens DestinoActivity with the freshest position. The service stage loads the list, and the
     * route stage fills the service header and resumes the pricing chain.
     */
    private void changeMode(int toMode) {
        mode = toMode;
        if (mMap != null) {
            // Clearing here means each stage must redraw its own markers and route; the
            // route-stage branches and restaurarMapa add them back.
            mMap.clear();
        }
        if (mode == MODE_AVISO) {
            if (!sharedPreferences.getBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", false)) {
                layoutServico.setVisibility(View.GONE);
                layoutMaps.setVisibility(View.GONE);
                layoutValorBtns.setVisibility(View.GONE);
                layoutAviso.setVisibility(View.VISIBLE);
            } else {
                changeMode(MODE_ENDERECOS);
            }
        } else if (mode == MODE_ENDERECOS) {
            layoutServico.setVisibility(View.GONE);
            layoutMaps.setVisibility(View.GONE);
            layoutValorBtns.setVisibility(View.GONE);
            layoutAviso.setVisibility(View.GONE);

            atualizarLatLng();
            if (!mFlagDestinoActivity) {
                Intent intent = new Intent(activity, DestinoActivity.class);
                intent.putExtra("EXTRA_LATITUDE", latitude);
                intent.putExtra("EXTRA_LONGITUDE", longitude);
                intent.putExtra("EXTRA_CLIENTEID", 0);
                startActivityForResult(intent, REQUEST_ENDERECO);
                mFlagDestinoActivity = true;
            }
        } else if (mode == MODE_SERVICO) {
            layoutServico.setVisibility(View.VISIBLE);
            layoutMaps.setVisibility(View.GONE);
            layoutValorBtns.setVisibility(View.GONE);
            layoutAviso.setVisibility(View.GONE);

            listarServicos();
        } else if (mode == MODE_ROTA) {
            layoutServico.setVisibility(View.GONE);
            layoutMaps.setVisibility(View.VISIBLE);
            layoutValorBtns.setVisibility(View.GONE);
            layoutAviso.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(objSolicitacaoMacaneta.getObjServicoItem().getIcone())) {
                Glide.with(activity)
                        .load(objSolicitacaoMacaneta.getObjServicoItem().getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imgServico);
            }
            textServicoNome.setText(objSolicitacaoMacaneta.getObjServicoItem().getServicoNome());
            textValor.setText(null);

            // Order of checks: no destination prices without a route. A failed route, set only for
            // agreed-price services, shows the markers. An existing simulation goes to pricing. A
            // stored route goes to inserting the simulation, and anything else fetches directions.
            // For example, after recreation with a route stored but a simulation id of 0, only the
            // simulation insert runs again.
            if (objSolicitacaoMacaneta.getLstDestino().isEmpty()) {
                modeRotaSemDestino();
            } else if (objSolicitacaoMacaneta.isFlagDirectionsErro()) {
                modeDirectionsErro();
            } else {
                if (objSolicitacaoMacaneta.getSimulacaoID() > 0) {
                    calcularValorOuCombinado();
                } else if (objSolicitacaoMacaneta.isFlagDirections()) {
                    inserirSimulacao();
                } else {
                    getDirections();
                }
            }

            // A value stored before, for example before recreation, is shown at once without a new
            // request.
            if (objSolicitacaoMacaneta.isFlagValor()) {
                exibirValor();
            }
            exibirFormaPagamento();
        }
    }

    /**
     * Discards every choice and returns to address picking. mFlagDestinoActivity must be cleared,
     * or changeMode would not reopen DestinoActivity. The directions callback calls this when no
     * route is found for a service without an agreed price.
     */
    private void resetMode() {
        mFlagDestinoActivity = false;
        objSolicitacaoMacaneta = null;
        objFormaPagamento = null;
        adapter = null;
        recyclerView.setAdapter(null);
        exibirFormaPagamento();

        changeMode(MODE_ENDERECOS);
    }

    /**
     * With no destinations there is no route, so pricing goes ahead at once and the map shows only
     * the origin.
     */
    private void modeRotaSemDestino() {
        calcularValorOuCombinado();
        moverMapaRotaSemDestino();
    }

    /**
     * Centers on the origin at zoom 15 with a person marker. It does nothing before the map is
     * ready; restaurarMapa calls it again from onMapReady.
     */
    private void moverMapaRotaSemDestino() {
        // move camera para o ponto de origem
        if (objSolicitacaoMacaneta.getOrigemLatLng() != null && mMap != null) {
            LatLng origemLatLng = objSolicitacaoMacaneta.getOrigemLatLng();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(origemLatLng, 15);
            mMap.moveCamera(cameraUpdate);
            mMap.addMarker(new MarkerOptions().position(origemLatLng).icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_person_pin_circle_black_24dp)));
        }
    }

    /**
     * Used when the route lookup failed for a service that allows an agreed price. The value
     * buttons show with the calculate button INVISIBLE, which keeps its space, so only entering a
     * value remains. The map frames origin and destinations with markers and draws no line.
     */
    private void modeDirectionsErro() {
        layoutValorBtns.setVisibility(View.VISIBLE);
        btnCalcularValor.setVisibility(View.INVISIBLE);

        // move camera para origem e destinos (sem rota)
        if (objSolicitacaoMacaneta.getOrigemLatLng() != null && mMap != null) {
            List<LatLng> listLatLng = new ArrayList<>();
            listLatLng.add(objSolicitacaoMacaneta.getOrigemLatLng());
            mMap.addMarker(new MarkerOptions().position(listLatLng.get(0)).icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_person_pin_circle_black_24dp)));
            for (Destino destino : objSolicitacaoMacaneta.getLstDestino()) {
                listLatLng.add(destino.getLatLng());
                mMap.addMarker(new MarkerOptions().position(destino.getLatLng()).icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_place_black_24dp)));
            }
            boundLocations(listLatLng, false);
        }
    }

    /**
     * Draws the stored route, frames it, and marks the origin (first route point) and each
     * destination. A distance label is placed at the middle point: index size/2, so 101 points put
     * it at index 50. The estimated distance in km is turned into meters for getDistanceText, so
     * 12.345 km becomes 12345. A failure building the label is caught so the route and markers
     * stay.
     */
    private void printPolyline() {
        if (objSolicitacaoMacaneta.getPolyline() != null && mMap != null) {
            // criar polyline
            List<LatLng> listLatLng = objSolicitacaoMacaneta.getPolyline();
            // The line is created once and later draws only replace its points.
            if (polyline == null) {
                polyline = mMap.addPolyline(new PolylineOptions()
                        .addAll(listLatLng)
                        .width(getResources().getDimension(R.dimen.maps_polyline))
                        .color(getResources().getColor(R.color.maps_polyline))
                        .geodesic(true));
            } else {
                polyline.setPoints(listLatLng);
            }

            // move camera para origem e destinos
            boundLocations(listLatLng, false);
            mMap.addMarker(new MarkerOptions().position(listLatLng.get(0)).icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_person_pin_circle_black_24dp)));
            for (Destino destino : objSolicitacaoMacaneta.getLstDestino()) {
                mMap.addMarker(new MarkerOptions().position(destino.getLatLng()).icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_place_black_24dp)));
            }

            // exibe distancia
            try {
                LatLng position = listLatLng.get(listLatLng.size() / 2);
                IconGenerator iconFactory = new IconGenerator(activity);
                Bitmap icon = iconFactory.makeIcon(AppUtil.getDistanceText(getResources(), (int) (objSolicitacaoMacaneta.getDistanciaEstimada() * 1000)));
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
                mMap.addMarker(new MarkerOptions().position(position).icon(markerIcon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the camera so every point fits, then zooms out by 0.5 so edge points do not sit on the
     * border; zoom 14 becomes 13.5, while 0 stays 0. The bounds overload without a size throws
     * IllegalStateException before the map view is laid out, and the catch then uses the last
     * saved view size. Any other failure, including an empty list whose build throws, ends in the
     * outer catch and leaves the camera as it was.
     */
    private void boundLocations(List<LatLng> listLatLng, boolean animate) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : listLatLng) {
                builder.include(latLng);
            }

            try {
                //Zoom aproximado para caber na exibição
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

                //Salva os valores atuais para quando o fragmento do mapa for desatachado e recuperar aqui em baixo
                mMapViewWidth = mapFragment.getView().getWidth();
                mMapViewHeight = mapFragment.getView().getHeight();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                //Mapa ainda sem tamanho definido: usa o último tamanho salvo
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mMapViewWidth, mMapViewHeight, 0));
            }

            //Afasta um pouco o zoom para não ficar excessivo
            float currentZoom = mMap.getCameraPosition().zoom;
            if (currentZoom > 0) {
                currentZoom -= 0.5f;
            }

            if (animate) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        mMap.getCameraPosition().target, currentZoom));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        mMap.getCameraPosition().target, currentZoom));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the route from the origin through every destination. directionsCallback receives
     * the result and either continues to the simulation or handles the failure.
     */
    private void getDirections() {
        LatLng origemLatLng = objSolicitacaoMacaneta.getOrigemLatLng();
        List<LatLng> destinoLatLng = objSolicitacaoMacaneta.getListLatLngDestino();
        DirectionsRequest.getDirections(
                activity,
                TAG,
                origemLatLng,
                destinoLatLng,
                directionsCallback,
                null,
                1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(activity, GpsServiceBind.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "SERVICO_LISTAR", "SOLICITACAO_CONSULTAR_CLIENTE", "CALCULAR_VALOR", "SIMULACAO_INSERIR", "SOLICITACAO_CRIAR");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENDERECO) {
            if (resultCode == RESULT_OK) {
                objSolicitacaoMacaneta = new SolicitacaoMacaneta();
                setOrigemDestino(
                        (Geocode) data.getSerializableExtra(Geocode.EXTRA_KEY),
                        (ArrayList<Geocode>) data.getSerializableExtra("EXTRA_DESTINOS"));
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_FORMA_PAGAMENTO && resultCode == RESULT_OK) {
            objFormaPagamento = (FormaPagamento) data.getSerializableExtra(FormaPagamento.EXTRA_KEY);
            exibirFormaPagamento();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_MODE, mode);
        outState.putString(STATE_JSON_LISTA_SERVICO_ITEM, jsonLstServicoItem);
        outState.putParcelable(STATE_SOLICITACAO_MACANETA, objSolicitacaoMacaneta);
        outState.putSerializable(STATE_FORMA_PAGAMENTO, objFormaPagamento);
        outState.putInt(STATE_MAP_VIEW_WIDTH, mMapViewWidth);
        outState.putInt(STATE_MAP_VIEW_HEIGHT, mMapViewHeight);
        outState.putBoolean(STATE_FLAG_DESTINO_ACTIVITY, mFlagDestinoActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LogUtil.e(TAG, "onMapReady");
        if (PermissionUtil.checkLocationPermission(activity)) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        restaurarMapa();
    }

    /**
     * Redraws only when a service has been chosen: the origin alone when there are no
     * destinations, otherwise the stored route if there is one. A route not yet fetched is drawn
     * later by directionsCallback.
     */
    private void restaurarMapa() {
        if (objSolicitacaoMacaneta != null) {
            if (objSolicitacaoMacaneta.getObjServicoItem() != null) {
                if (objSolicitacaoMacaneta.getLstDestino().isEmpty()) {
                    modeRotaSemDestino();
                } else if (objSolicitacaoMacaneta.isFlagDirections()) {
                    printPolyline();
                }
            }
        }
    }

    @Override
    public void onDialogPositiveClick(double valorCombinado) {
        objSolicitacaoMacaneta.setValorCombinado(valorCombinado);
        exibirValor();
    }

    /**
     * On choosing a service it validates the client section, then stores the service together with
     * the raw list JSON. The pre-client is recorded as name, unmasked phone and selected client id
     * (or 0 when none), or cleared when the box is unchecked. It then moves to the route stage,
     * which starts the route and pricing.
     */
    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<ServicoItem>() {
        @Override
        public void onClickListener(View view, int position, ServicoItem objServicoItem) {
            if (validarPreCliente(false)) {
                objSolicitacaoMacaneta.setObjServicoItem(objServicoItem, jsonLstServicoItem);

                if (checkCliente.isChecked()) {
                    String celular = MaskUtil.unmask(editCelular.getText().toString());
                    long id = editClientes.getSelectedItem() == null ? 0 : editClientes.getSelectedItem().getClienteID();
                    objSolicitacaoMacaneta.setPreCliente(editNome.getText().toString(), celular, id);
                } else {
                    objSolicitacaoMacaneta.setPreCliente(null, null, 0);
                }

                changeMode(MODE_ROTA);
            }
        }
    };

    /**
     * Saves the don't-show flag only when the box is ticked, so the notice reappears next time
     * otherwise. It then moves on to address picking.
     */
    private View.OnClickListener btnAvancarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNaoExibir.isChecked()) {
                sharedPreferences.edit()
                        .putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true)
                        .commit();
            }
            changeMode(MODE_ENDERECOS);
        }
    };

    private View.OnClickListener btnCalcularValorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calcularValor();
        }
    };

    /**
     * Opens the agreed-value dialog prefilled with the current value; the answer comes back
     * through onDialogPositiveClick.
     */
    private View.OnClickListener btnInformarValorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ValorCombinadoDialogFragment.newInstance(objSolicitacaoMacaneta.getValor()).show(getSupportFragmentManager(), "ValorCombinadoDialogFragment");
        }
    };

    /**
     * Opens the payment method list restricted to the chosen service; the choice returns in
     * onActivityResult.
     */
    private View.OnClickListener btnFormaPagamentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long servicoItemID = objSolicitacaoMacaneta.getObjServicoItem().getServicoItemID();
            Intent intent = new Intent(activity, FormaPagamentoActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO", true);
            intent.putExtra("EXTRA_SERVICO_ITEM_ID", servicoItemID);
            startActivityForResult(intent, REQUEST_FORMA_PAGAMENTO);
        }
    };

    /**
     * After validar passes, a value of exactly 0 needs an explicit yes before the request is sent.
     * Answering no only closes the dialog.
     */
    private View.OnClickListener btnConfirmarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                if (objSolicitacaoMacaneta.getValor() == 0) {
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.msg_dialog_macaneta_valor_0)
                            .setPositiveButton(R.string.dialog_macaneta_valor_0_sim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    btnConfirmarAvancar();
                                }
                            }).setNegativeButton(R.string.dialog_macaneta_valor_0_nao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ação de cancelar
                        }
                    }).show();
                } else {
                    btnConfirmarAvancar();
                }
            }
        }
    };

    private View.OnClickListener btnSearchCelularClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listarClientes();
        }
    };

    /**
     * Opens the price breakdown only when one of the value icons is visible and a calculation
     * exists, so agreed or not-yet-calculated values do nothing. EXTRA_FLAG_DESTINO tells the
     * detail screen whether destinations exist.
     */
    private View.OnClickListener layoutServicoItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((imgServicoValorDetalhe.getVisibility() == View.VISIBLE || imgServicoValorTarifaDinamica.getVisibility() == View.VISIBLE)
                    && objSolicitacaoMacaneta.getObjCalculoServicoItem() != null) {
                Intent intent = new Intent(activity, ServicoItemDetalheActivity.class);
                intent.putExtra(CalculoServicoItem.EXTRA_KEY, objSolicitacaoMacaneta.getObjCalculoServicoItem());
                intent.putExtra("EXTRA_FLAG_DESTINO", !objSolicitacaoMacaneta.getLstDestino().isEmpty());
                startActivity(intent);
            }
        }
    };

    /**
     * Toggling the box clears the phone, which also fires celularTextWatcher, and discards any
     * lookup results before the section is shown or hidden.
     */
    private CompoundButton.OnCheckedChangeListener checkClienteCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editCelular.setText(null);
            resetaPreCliente();
            layoutCliente.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * The keyboard's Done triggers the same lookup as the search button. Returning false keeps the
     * default keyboard handling.
     */
    private TextView.OnEditorActionListener editCelularDoneAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnSearchCelular.performClick();
            }
            return false;
        }
    };

    /**
     * Every phone edit, including the mask's own, discards lookup results so they cannot be paired
     * with a different number.
     */
    private TextWatcher celularTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetaPreCliente();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attached only after a 404 lookup shows the name field; it validates when Next is pressed so
     * errors show before a service is chosen.
     */
    private TextView.OnEditorActionListener editNomeDoneAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                validarPreCliente(false);
            }
            return false;
        }
    };

    /**
     * Also attached after a 404 lookup; it validates when the name field loses focus.
     */
    private View.OnFocusChangeListener editNomeFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validarPreCliente(false);
            }
        }
    };

    /**
     * Fills the selector with the clients found and preselects a single match, so validation
     * passes without a tap. The name field is hidden because an existing client is picked instead.
     */
    private VolleyCallback preClienteVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Type listType = new TypeToken<ArrayList<Cliente>>() {
            }.getType();
            List<Cliente> lstCliente = new Gson().fromJson(response.getString("lstCliente"), listType);

            if (lstCliente.size() == 1) {
                Cliente c = lstCliente.get(0);
                editClientes.setItems(lstCliente);
                editClientes.setSelectedItem(c);
            } else {
                editClientes.setItems(lstCliente);
            }
            textInputClientes.setVisibility(View.VISIBLE);
            textInputNome.setVisibility(View.GONE);
            editCelular.clearFocus();
            KeyboardUtils.hideKeyboard(activity);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "PreClienteCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // A 404 means no client has that phone, so the name field is shown for a new
            // pre-client and its validation listeners are attached. Other errors only show a
            // toast.
            if (errorMessage.getCode() == 404) {
                editClientes.setItems(null);
                textInputClientes.setVisibility(View.GONE);
                textInputNome.setVisibility(View.VISIBLE);
                editNome.setOnEditorActionListener(editNomeDoneAction);
                editNome.setOnFocusChangeListener(editNomeFocusChangeListener);
                editNome.requestFocus();
            } else {
                showErrorToast(activity, errorMessage, getString(R.string.msg_macaneta_listar_clientes_erro_default));
            }
        }
    };

    /**
     * Keeps the raw JSON before parsing it, so the exact text can be stored with the chosen item.
     * An empty list shows the empty view. An error shows the error view, whose retry reloads the
     * list.
     */
    private VolleyCallback servicosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            progressBar.setVisibility(View.GONE);

            jsonLstServicoItem = response.getString("ServicoItem");
            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<ServicoItem>>() {
            }.getType();
            List<ServicoItem> lstServicoItem = new Gson().fromJson(jsonLstServicoItem, listType);

            if (activity != null && lstServicoItem != null) {
                if (!lstServicoItem.isEmpty()) {
                    adapter = new ServicoItemAdapter(activity, lstServicoItem, listClickListener, null);
                    recyclerView.setAdapter(adapter);
                } else {
                    showEmptyView(getString(R.string.msg_macaneta_listar_servicos_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "servicosVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);
            showErrorView(errorMessage, getString(R.string.msg_macaneta_listar_servicos_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarServicos();
                }
            });
        }
    };

    /**
     * Stores the new simulation id and continues to pricing.
     */
    private VolleyCallback inserirSimulacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            objSolicitacaoMacaneta.setSimulacaoID(response.getLong("SimulacaoID"));
            calcularValorOuCombinado();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            dismissProgressDialog();
            String msg = errorMessage.getMessageOrDefault(getString(R.string.msg_macaneta_simulacao_criar_erro_default));
            // While the value buttons are visible the provider can still enter a value, so a toast
            // is enough. Otherwise the value area is replaced by the footer error, whose retry
            // inserts the simulation again.
            if (layoutValorBtns.getVisibility() == View.VISIBLE) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            } else {
                layoutValor.setVisibility(View.GONE);
                errorViewFooter.setVisibility(View.VISIBLE);
                errorViewFooter.setSubtitle(msg);
                errorViewFooter.setRetryListener(new ErrorView.RetryListener() {
                    @Override
                    public void onRetry() {
                        inserirSimulacao();
                    }
                });
            }
        }
    };

    /**
     * Parses the calculation and stores both the object and its raw JSON; the JSON is later sent
     * through getJsonServicoItemOuCalculo. The error path matches the simulation one, and its
     * retry recalculates.
     */
    private VolleyCallback calcularValorVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            String jsonCalculoServicoItem = response.getString("CalculoServicoItem");
            CalculoServicoItem calculoServicoItem = new Gson().fromJson(jsonCalculoServicoItem, CalculoServicoItem.class);
            objSolicitacaoMacaneta.setValorCalculado(calculoServicoItem, jsonCalculoServicoItem);
            exibirValor();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            dismissProgressDialog();
            String msg = errorMessage.getMessageOrDefault(getString(R.string.msg_macaneta_calcular_valor_erro_default));
            if (layoutValorBtns.getVisibility() == View.VISIBLE) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            } else {
                layoutValor.setVisibility(View.GONE);
                errorViewFooter.setVisibility(View.VISIBLE);
                errorViewFooter.setSubtitle(msg);
                errorViewFooter.setRetryListener(new ErrorView.RetryListener() {
                    @Override
                    public void onRetry() {
                        calcularValor();
                    }
                });
            }
        }
    };

    private VolleyCallback criarSolicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // optLong gives 0 instead of throwing when the id is absent.
            long solicitacaoId = response.optLong("SolicitacaoID");
            iniciarEmbarque(solicitacaoId);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            // The screen stays open after the dialog, so confirming again resends the request.
            LogUtil.d(TAG, "criarSolicitacaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            String msg = errorMessage.getMessageOrDefault(getString(R.string.msg_macaneta_solicitacao_criar_erro_default));
            AppUtil.showAlertDialogOK(activity, msg);
        }
    };

    /**
     * On success the route is stored, drawn and registered as a simulation. The activity check
     * skips this work when the field is null.
     */
    private DirectionsRequest.DirectionsCallback directionsCallback = new DirectionsRequest.DirectionsCallback() {
        @Override
        public void onSuccess(Directions objDirections, Map<String, Object> callbackParams) {
            if (activity != null) {
                objSolicitacaoMacaneta.setRota(objDirections);
                printPolyline();
                inserirSimulacao();
            }
        }

        @Override
        public void onError(Exception exception, Map<String, Object> callbackParams) {
            processErrorOrNotFound();
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            processErrorOrNotFound();
        }

        // Shared by error and not-found. For an agreed-price service the failure is flagged, so
        // later route-stage entries show markers, and the provider can still enter a value. Any
        // other service shows a toast and restarts at address picking.
        private void processErrorOrNotFound() {
            if (activity != null) {
                if (objSolicitacaoMacaneta != null
                        && objSolicitacaoMacaneta.getObjServicoItem() != null
                        && objSolicitacaoMacaneta.getObjServicoItem().isValorCombinado()) {
                    objSolicitacaoMacaneta.setFlagDirectionsErro(true);
                    AppUtil.showAlertDialogOK(activity, R.string.msg_maps_directions_rota_erro_combinado);
                    modeDirectionsErro();
                } else {
                    Toast.makeText(activity, R.string.msg_maps_directions_rota_erro, Toast.LENGTH_LONG).show();
                    resetMode();
                }
            }
        }
    };

    /**
     * Keeps the service from the binder. A disconnect only clears mBound, so atualizarLatLng stops
     * reading until the next bind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Does nothing when unbound or when the service has no fix, which leaves the previous
     * coordinates in place.
     */
    private void atualizarLatLng() {
        if (mBound) {
            Location location = mService.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    /**
     * Copies the payment type onto the request before posting. objFormaPagamento is non-null here
     * because validar has already passed.
     */
    private void btnConfirmarAvancar() {
        objSolicitacaoMacaneta.setTipoPagamentoID(objFormaPagamento.getTipoPagamentoID());
        criarSolicitacao();
    }
}
