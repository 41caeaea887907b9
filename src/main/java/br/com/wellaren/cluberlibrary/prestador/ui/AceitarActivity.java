/*
 * Shows an incoming service request to the provider over the lock screen, with a countdown, an
 * alarm sound or vibration, and the request details taken from the intent's SolicitacaoPush. From
 * there the provider accepts, rejects or acknowledges it, and each choice or the countdown's end
 * posts to the web services through VolleyController. Meanwhile, runnables on mHandler wait for a
 * GPS fix from the bound GpsServiceBind and ask for a route estimate to the pickup point. If GPS
 * or the route request is too slow, they fall back to a straight-line estimate. The accept
 * callback then chains into starting the trip or the pickup, or it closes the screen. Static flags
 * expose whether the screen is created, resumed or showing an error.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DestinoAceitarAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.classe.SuspensaoHist;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.location.Directions;
import br.com.wellaren.cluberlibrary.prestador.location.DirectionsRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.service.NotificationService;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ebanx.swipebtn.OnActiveListener;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AceitarActivity extends BaseActivity {

	/**
	 * Tag for logs, and also the group tag that VolleyController uses to cancel this screen's
	 * requests.
	 */
	private static final String TAG = "AceitarActivity";
	/**
	 * Used for both waits: how long to wait for a GPS fix, and then how long to wait for the
	 * directions response.
	 */
	private static final int GPS_LATLNG_TIMEOUT = 3000;
	/**
	 * An error alert closes itself and opens the map after this many milliseconds if nobody taps
	 * OK.
	 */
	private static final int ALERT_DIALOG_ERRO_TIMEOUT = 15000;

	/**
	 * Static so other classes can see whether this screen exists. It is set in onCreate and
	 * cleared in onPause_onDestroy.
	 */
	public static boolean mCreated = false;
	/**
	 * Set when an error alert is shown and cleared in onPause_onDestroy.
	 */
	public static boolean mError = false;
	/**
	 * True between onResume and onPause. The timeout request sends it to the server as
	 * telaExibidaFechamento.
	 */
	public static boolean mResumed = false;

	private Activity activity;
	private SharedPreferences sharedPreferences;

	/**
	 * The request shown on screen. Every display choice and every URL built here reads from it.
	 */
	private SolicitacaoPush objSolicitacaoPush;

	private TextView textTimer;
	private TextView textValor;
	private TextView textValorPrestador;
	private TextView textValorRetiradaPassageiro;
	private TextView textCustoKmTotal;
	private TextView textDistanciaEstimada;
	private TextView textValorIncremento;
	private TextView textClienteNome;
	private TextView textClienteNota;
	private TextView textServicoNome;
	private TextView textTipoPagamento;
	private TextView textEnderecoOrigem;
	private TextView textEnderecoOrigemLabel;
	private TextView textEnderecoDestino;
	private TextView textEnderecoDestinoLabel;

	private TextView textDeslocamento;

	private TextView textObjetoLabel;
	private TextView textObjeto;
	private TextView textFatorTabelaDinamica;

	private ImageView imgCliente;
	private ImageView imgAmbiente;
	private ImageView imgJobConcorrente;
	private ImageView imgNivelCliente;

	private ImageView imgAreaRiscoOrigem;
	private ImageView imgAreaRiscoDestino;

	private ViewGroup viewPeso;
	private ViewGroup viewTituloEnderecoOrigem;
	private ViewGroup viewTituloEnderecoDestino;

	private TextView textObsOrigem;

	private TextView textPesoCubado;
	private TextView textPesoTotal;

	private ViewGroup viewValor;
	private ViewGroup viewValorPrestador;
	private ViewGroup viewValorRetiradaPassageiro;
	private ViewGroup viewCustoKmTotal;

	private RecyclerView recyclerViewDestino;

	private Button btnRecusar;
	private SwipeButton btnSwipeRecusar;
	private Button btnAceitar;
	private SwipeButton btnSwipeAceitar;
	private Button btnOk;
	private SwipeButton btnSwipeOk;

	/**
	 * Provider id read from preferences; it stays 0 when "USUARIO_ID" is absent.
	 */
	private long usuarioId;
	/**
	 * Set by mConnection once the GPS service binds. runnableGps polls it until it has a last
	 * location.
	 */
	private GpsServiceBind mService;
	private boolean mBound = false;
	private CountDownTimer countDownTimer;

	private ProgressBar progressBar;
	/**
	 * Polling interval in seconds for runnableGps.
	 */
	private int mSecondsRefresh = 1;
	private Handler mHandler;

	/**
	 * In GPS mode, runnableTimeout asks for directions with the location carried in the push. In
	 * DIRECTIONS mode it falls back to the straight-line estimate.
	 */
	private final int TIMEOUT_MODE_GPS = 1;
	private final int TIMEOUT_MODE_DIRECTIONS = 2;
	private int timeoutMode = TIMEOUT_MODE_GPS;
	/**
	 * Starts as the position sent in the push and is replaced by the GPS service's last location
	 * if one arrives in time.
	 */
	private LatLng latLngPrestador;

	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;

	/**
	 * These three are captured when the alarm starts and reported by telaExibidaAbertura. They
	 * stay 0 if no alarm was started.
	 */
	private int ringerMode;
	private int audioStreamType;
	private int audioStreamVolume;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window flags and type are set before the content view so the window appears over the
		// lock screen with its final type.
		setWindowFlags();
		setContentView(R.layout.activity_aceitar);
		mCreated = true;
		activity = this;
		sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

		// Called with the launching intent before the extra is read. Its effect is defined in
		// NotificationService.
		NotificationService.breakLoop(getApplicationContext(), getIntent());

		// The push extra is required. Everything below dereferences it without a null check.
		objSolicitacaoPush = (SolicitacaoPush) getIntent().getSerializableExtra(SolicitacaoPush.EXTRA_KEY);
		latLngPrestador = objSolicitacaoPush.getPrestadorLatLng();

		textTimer = findViewById(R.id.aceitar_text_timer);
		textDeslocamento = findViewById(R.id.aceitar_text_deslocamento);

		btnAceitar = findViewById(R.id.aceitar_btn_aceitar);
		btnRecusar = findViewById(R.id.aceitar_btn_recusar);
		btnOk = findViewById(R.id.aceitar_btn_ok);

		btnSwipeAceitar = findViewById(R.id.aceitar_btn_swipe_aceitar);
		btnSwipeRecusar = findViewById(R.id.aceitar_btn_swipe_recusar);
		btnSwipeOk = findViewById(R.id.aceitar_btn_swipe_ok);

		viewValor = findViewById(R.id.aceitar_layout_valor);
		viewValorPrestador = findViewById(R.id.aceitar_layout_valor_prestador);
		viewValorRetiradaPassageiro = findViewById(R.id.aceitar_layout_valor_retirada_passageiro);
		viewCustoKmTotal = findViewById(R.id.aceitar_layout_custo_km_total);
		textClienteNome = findViewById(R.id.aceitar_text_cliente_nome);
		textClienteNota = findViewById(R.id.aceitar_text_cliente_nota);
		textValor = findViewById(R.id.aceitar_text_valor);
		textValorPrestador = findViewById(R.id.aceitar_text_valor_prestador);
		textValorRetiradaPassageiro = findViewById(R.id.aceitar_text_valor_retirada_passageiro);
		textCustoKmTotal = findViewById(R.id.aceitar_text_custo_km_total);
		textFatorTabelaDinamica = findViewById(R.id.aceitar_text_fator_tabela_dinamica);
		textServicoNome = findViewById(R.id.aceitar_text_tipo_servico);
		textTipoPagamento = findViewById(R.id.aceitar_text_tipo_pagamento);

		textObjetoLabel = findViewById(R.id.aceitar_text_devolucao_objeto_label);
		textObjeto = findViewById(R.id.aceitar_text_devolucao_objeto);

		textEnderecoOrigemLabel = findViewById(R.id.aceitar_text_endereco_origem_label);
		textEnderecoOrigem = findViewById(R.id.aceitar_text_endereco_origem);
		textEnderecoDestinoLabel = findViewById(R.id.aceitar_text_endereco_destino_label);
		textEnderecoDestino = findViewById(R.id.aceitar_text_endereco_destino);

		textDistanciaEstimada = findViewById(R.id.aceitar_text_distancia_estimada);
		textValorIncremento = findViewById(R.id.aceitar_text_valor_incremento);

		imgCliente = findViewById(R.id.aceitar_img_cliente);
		imgAmbiente = findViewById(R.id.aceitar_img_ambiente);
		imgJobConcorrente = findViewById(R.id.aceitar_img_job_concorrente);
		recyclerViewDestino = findViewById(R.id.aceitar_recyclerView_destino);

		progressBar = findViewById(R.id.aceitar_progress);
		imgNivelCliente = findViewById(R.id.aceitar_cliente_img_nivel);

		viewPeso = findViewById(R.id.aceitar_layout_peso);
		viewTituloEnderecoOrigem = findViewById(R.id.aceitar_layout_endereco_origem_label);
		viewTituloEnderecoDestino = findViewById(R.id.aceitar_layout_endereco_destino_label);

		textObsOrigem = findViewById(R.id.aceitar_text_obs_origem);

		textPesoCubado = findViewById(R.id.aceitar_text_peso_cubado);
		textPesoTotal = findViewById(R.id.aceitar_text_peso_total);

		imgAreaRiscoOrigem = findViewById(R.id.aceitar_img_area_risco_origem);
		imgAreaRiscoDestino = findViewById(R.id.aceitar_img_area_risco_destino);

		btnAceitar.setOnClickListener(btnAceitarClickListener);
		btnRecusar.setOnClickListener(btnRecusarClickListener);
		btnOk.setOnClickListener(btnOkClickListener);

		btnSwipeAceitar.setOnActiveListener(btnAceitarActiveListener);
		btnSwipeRecusar.setOnActiveListener(btnRecusarActiveListener);
		btnSwipeOk.setOnActiveListener(btnOkActiveListener);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerViewDestino.setLayoutManager(linearLayoutManager);
		recyclerViewDestino.setHasFixedSize(false);

		// Placeholder text until the directions or straight-line estimate replaces it.
		textDeslocamento.setText(R.string.aceitar_label_calculando);

		// Bind to GPS service
		Intent intent = new Intent(activity, GpsServiceBind.class);
		// The bind is asynchronous, so mService is still null here. runnableGps is what waits for
		// it.
		activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		mHandler = new Handler();
		// Two timers race. runnableGps polls every second for a fix, and runnableTimeout fires
		// after 3 s if no fix came. Whichever succeeds first removes the other.
		mHandler.postDelayed(runnableGps, (mSecondsRefresh * 1000)); // 1seg
		mHandler.postDelayed(runnableTimeout, GPS_LATLNG_TIMEOUT); // 3seg
		timeoutMode = TIMEOUT_MODE_GPS;

		// All six buttons start hidden, and only the set chosen below is shown.
		btnAceitar.setVisibility(View.GONE);
		btnRecusar.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);

		btnSwipeAceitar.setVisibility(View.GONE);
		btnSwipeRecusar.setVisibility(View.GONE);
		btnSwipeOk.setVisibility(View.GONE);

		textValorIncremento.setVisibility(View.GONE);

		// SharedPreferences
		usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

		// carregarDados fills the views before the countdown starts the alarm.
		carregarDados();
		timerCountdown();

		boolean swipeButton = sharedPreferences.getBoolean("ACEITAR_SWIPE_BUTTON", AppConfig.Defaults.ACEITAR_SWIPE_BUTTON);
		// Types 1 and 4 can be accepted or rejected. Every other type only gets an OK
		// acknowledgement. The preference picks swipe or tap buttons for either case.
		if (objSolicitacaoPush.getTipoSolicitacao() == 1 || objSolicitacaoPush.getTipoSolicitacao() == 4) {
			if (swipeButton) {
				btnSwipeAceitar.setVisibility(View.VISIBLE);
				btnSwipeRecusar.setVisibility(View.VISIBLE);
			} else {
				btnAceitar.setVisibility(View.VISIBLE);
				btnRecusar.setVisibility(View.VISIBLE);
			}
		} else {
			if (swipeButton) {
				btnSwipeOk.setVisibility(View.VISIBLE);
			} else {
				btnOk.setVisibility(View.VISIBLE);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.O_MR1)
	private void setWindowFlags() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardManager.requestDismissKeyguard(this, null);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		// From API 23 the overlay window type is set only when the overlay permission is granted.
		// Below API 23 it is always set to TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				// Aprova a sobreposição de Activitys à este AppTheme
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
			}
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	@SuppressLint("SetTextI18n")
	private void carregarDados() {

		// With no destinations the value strings use R.string.valor_maior instead of
		// R.string.valor. The same format is used for every amount below.
		String textFormatValor = (objSolicitacaoPush.getLstDestino().isEmpty()) ? getString(R.string.valor_maior) : getString(R.string.valor);

		int ambienteImageResource = objSolicitacaoPush.getAmbienteImageResource();
		if (ambienteImageResource > 0) {
			imgAmbiente.setVisibility(View.VISIBLE);
			imgAmbiente.setImageResource(ambienteImageResource);
		} else {
			imgAmbiente.setVisibility(View.GONE);
		}

		// The concurrent-job icon appears only when the count is 2 or more.
		imgJobConcorrente.setVisibility((objSolicitacaoPush.getJobConcorrente() > 1) ? View.VISIBLE : View.GONE);

		textServicoNome.setText(objSolicitacaoPush.getServicoNome());
		textTipoPagamento.setText(objSolicitacaoPush.getTipoPagamentoDesc());
		textDistanciaEstimada.setText(objSolicitacaoPush.getDistanciaTempoEstimadoAux(getResources()));

		// AppUtil.setVisibleTextView decides these two views' visibility from their text. For type
		// 4 the distance view is hidden again further down, which only works because that step
		// comes after this one.
		AppUtil.setVisibleTextView(textTipoPagamento);
		AppUtil.setVisibleTextView(textDistanciaEstimada);

		if (objSolicitacaoPush.isExibeCliente()) {

			imgCliente.setVisibility(View.VISIBLE);
			textClienteNome.setVisibility(View.VISIBLE);
			textClienteNota.setVisibility(View.VISIBLE);

			String clienteNome = objSolicitacaoPush.getClienteNome();

			// With no photo URL the image is hidden even though the client block is shown.
			if (!TextUtils.isEmpty(objSolicitacaoPush.getClienteFoto())) {
				Glide.with(activity).load(objSolicitacaoPush.getClienteFoto())
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.into(imgCliente);
			} else {
				imgCliente.setVisibility(View.GONE);
			}

			textClienteNome.setText(clienteNome);
			textClienteNota.setText(getString(R.string.nota, objSolicitacaoPush.getClienteNota()));

			// Level ids 1 to 4 map to the bronze, silver, gold and diamond icons and tooltips. Any
			// other id clears the drawable, and the null drawable then hides the icon below.
			if (objSolicitacaoPush.getTipoNivelID() == 1L) {
				imgNivelCliente.setImageResource(R.drawable.ic_nivelbronze_24dp);
				TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_bronze));
			} else if (objSolicitacaoPush.getTipoNivelID() == 2L) {
				imgNivelCliente.setImageResource(R.drawable.ic_nivelprata_24dp);
				TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_prata));
			} else if (objSolicitacaoPush.getTipoNivelID() == 3L) {
				imgNivelCliente.setImageResource(R.drawable.ic_nivelouro_24dp);
				TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_ouro));
			} else if (objSolicitacaoPush.getTipoNivelID() == 4L) {
				imgNivelCliente.setImageResource(R.drawable.ic_niveldiamante_24dp);
				TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_diamante));
			} else {
				imgNivelCliente.setImageDrawable(null);
				TooltipCompat.setTooltipText(imgNivelCliente, null);
			}
			imgNivelCliente.setVisibility((imgNivelCliente.getDrawable() == null) ? View.GONE : View.VISIBLE);

		} else {

			imgCliente.setVisibility(View.GONE);
			textClienteNome.setVisibility(View.GONE);
			textClienteNota.setVisibility(View.GONE);
			imgNivelCliente.setVisibility(View.GONE);

		}

		if (objSolicitacaoPush.isExibeEndereco()) {

			viewTituloEnderecoOrigem.setVisibility(View.VISIBLE);
			textEnderecoOrigem.setVisibility(View.VISIBLE);
			viewTituloEnderecoDestino.setVisibility(View.VISIBLE);

			// Only types 1 and 4 show an origin address and its note. Other types hide the whole
			// origin block.
			if (objSolicitacaoPush.getTipoSolicitacao() == 1 || objSolicitacaoPush.getTipoSolicitacao() == 4) {

				textEnderecoOrigem.setText(objSolicitacaoPush.getOrigemEndereco());
				textObsOrigem.setText(objSolicitacaoPush.getOrigemObservacao());
				AppUtil.setVisibleTextView(textObsOrigem);

			} else {

				viewTituloEnderecoOrigem.setVisibility(View.GONE);
				textEnderecoOrigem.setVisibility(View.GONE);
				textObsOrigem.setVisibility(View.GONE);

			}

			// An empty destination list shows the single destination text view. Otherwise the list
			// goes to a DestinoAceitarAdapter in the RecyclerView.
			if (objSolicitacaoPush.getLstDestino().isEmpty()) {

				recyclerViewDestino.setVisibility(View.GONE);
				textEnderecoDestino.setVisibility(View.VISIBLE);

			} else {

				textEnderecoDestino.setVisibility(View.GONE);
				recyclerViewDestino.setVisibility(View.VISIBLE);

				DestinoAceitarAdapter destinoAceitarAdapter = new DestinoAceitarAdapter(activity, objSolicitacaoPush.getLstDestino());
				recyclerViewDestino.setAdapter(destinoAceitarAdapter);

			}

			// Type 4 uses the delivery wording for the address labels.
			if (objSolicitacaoPush.getTipoSolicitacao() == 4) {
				textEnderecoOrigemLabel.setText(R.string.aceitar_entrega_endereco_origem_hint);
				textEnderecoDestinoLabel.setText(R.string.aceitar_entrega_endereco_destino_hint);
			} else {
				textEnderecoOrigemLabel.setText(R.string.aceitar_endereco_origem_hint);
				textEnderecoDestinoLabel.setText(R.string.aceitar_endereco_destino_hint);
			}

		} else {

			viewTituloEnderecoOrigem.setVisibility(View.GONE);
			textEnderecoOrigem.setVisibility(View.GONE);
			viewTituloEnderecoDestino.setVisibility(View.GONE);
			textEnderecoDestino.setVisibility(View.GONE);
			recyclerViewDestino.setVisibility(View.GONE);

		}

		// For a trip for someone else, the origin note is set even when addresses are hidden, so
		// the note can appear without the address.
		if (objSolicitacaoPush.isViagemTerceiro()) {
			textObsOrigem.setText(objSolicitacaoPush.getOrigemObservacao());
			AppUtil.setVisibleTextView(textObsOrigem);
		}

		if (objSolicitacaoPush.isValorVisivelAux()) {
			viewValor.setVisibility(View.VISIBLE);
			// A zero original value means there is no adjustment, so the final value is shown
			// alone. Otherwise the original is shown with the difference as a badge.
			if (objSolicitacaoPush.getValorOriginal() == 0D) {
				textValor.setText(String.format(textFormatValor, getString(R.string.moeda), objSolicitacaoPush.getValor()));
			} else {

				textValor.setText(String.format(textFormatValor, getString(R.string.moeda), objSolicitacaoPush.getValorOriginal()));
				textValorIncremento.setVisibility(View.VISIBLE);

				// Example: valor 25 and original 20 give +5 with the normal badge. Valor 18 and
				// original 20 give -2, shown as 2 with valor_menos and the negative background. An
				// increment of exactly 0 also takes the valor_menos branch.
				double incremento = objSolicitacaoPush.getValor() - objSolicitacaoPush.getValorOriginal();
				if (incremento > 0D) {
					textValorIncremento.setText(String.format(getString(R.string.valor_mais), getString(R.string.moeda), incremento));
				} else {
					textValorIncremento.setText(String.format(getString(R.string.valor_menos), getString(R.string.moeda), incremento * -1));
					textValorIncremento.setBackground(ContextCompat.getDrawable(activity.getBaseContext(), R.drawable.valor_incremento_negativo));
				}

			}
		} else {
			viewValor.setVisibility(View.GONE);
		}

		// The provider amount block has two optional sub-rows, pickup fee and total cost per km.
		// Each is shown only when its amount is above zero, and all three are hidden together when
		// the provider value is not visible.
		if (objSolicitacaoPush.isValorPrestadorVisivelAux()) {
			viewValorPrestador.setVisibility(View.VISIBLE);
			textValorPrestador.setText(String.format(textFormatValor, getString(R.string.moeda), objSolicitacaoPush.getValorPrestador()));

			if (objSolicitacaoPush.getValorRetiradaPassageiro() > 0D) {
				viewValorRetiradaPassageiro.setVisibility(View.VISIBLE);
				textValorRetiradaPassageiro.setText(String.format(textFormatValor, getString(R.string.moeda), objSolicitacaoPush.getValorRetiradaPassageiro()));
			} else {
				viewValorRetiradaPassageiro.setVisibility(View.GONE);
			}

			if (objSolicitacaoPush.getCustoKMTotal() > 0D) {
				viewCustoKmTotal.setVisibility(View.VISIBLE);
				textCustoKmTotal.setText(String.format(textFormatValor, getString(R.string.moeda), objSolicitacaoPush.getCustoKMTotal()));
			} else {
				viewCustoKmTotal.setVisibility(View.GONE);
			}
		} else {
			viewValorPrestador.setVisibility(View.GONE);
			viewValorRetiradaPassageiro.setVisibility(View.GONE);
			viewCustoKmTotal.setVisibility(View.GONE);
		}

		// The dynamic pricing factor is shown only when it differs from exactly 1, for example
		// 1.5.
		if (objSolicitacaoPush.getFatorTabelaDinamicaAux() != 1d) {
			textFatorTabelaDinamica.setText(getString(R.string.fator_tarifa_dinamica, AppUtil.formatDecimal(objSolicitacaoPush.getFatorTabelaDinamicaAux(), 0, 2)));
			textFatorTabelaDinamica.setVisibility(View.VISIBLE);
		} else {
			textFatorTabelaDinamica.setVisibility(View.GONE);
		}

		// Only type 2 shows the returned-object field.
		if (objSolicitacaoPush.getTipoSolicitacao() == 2) {
			textObjetoLabel.setVisibility(View.VISIBLE);
			textObjeto.setVisibility(View.VISIBLE);
			textObjeto.setText(objSolicitacaoPush.getDevolucaoObjeto());
		} else {
			textObjetoLabel.setVisibility(View.GONE);
			textObjeto.setVisibility(View.GONE);
		}

		// Type 4 shows the cubed and total weights in place of the estimated distance.
		if (objSolicitacaoPush.getTipoSolicitacao() == 4) {

			viewPeso.setVisibility(View.VISIBLE);
			textPesoCubado.setText(getString(R.string.peso, objSolicitacaoPush.getPesoCubado()));
			textPesoTotal.setText(getString(R.string.peso, objSolicitacaoPush.getPesoTotal()));
			textDistanciaEstimada.setVisibility(View.GONE);

		} else {
			viewPeso.setVisibility(View.GONE);
		}

		if (objSolicitacaoPush.getAreaRiscoID() > 0) {
			imgAreaRiscoOrigem.setVisibility(View.VISIBLE);
		} else {
			imgAreaRiscoOrigem.setVisibility(View.GONE);
		}
		// The destination risk icon is hidden first, then shown if any destination has a risk area
		// id above 0. The loop stops at the first match.
		imgAreaRiscoDestino.setVisibility(View.GONE);
		for (Destino destino : objSolicitacaoPush.getLstDestino()) {
			if (destino.getAreaRiscoID() > 0) {
				imgAreaRiscoDestino.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Tap and swipe variants of each button call the same action, so each behaves the same
	 * whichever button style is configured.
	 */
	View.OnClickListener btnAceitarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			aceitarSolicitacao();
		}
	};

	OnActiveListener btnAceitarActiveListener = new OnActiveListener() {
		@Override
		public void onActive() {
			aceitarSolicitacao();
		}
	};

	View.OnClickListener btnRecusarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			recusarSolicitacao();
		}
	};

	OnActiveListener btnRecusarActiveListener = new OnActiveListener() {
		@Override
		public void onActive() {
			recusarSolicitacao();
		}
	};

	View.OnClickListener btnOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			okSolicitacao();
		}
	};

	OnActiveListener btnOkActiveListener = new OnActiveListener() {
		@Override
		public void onActive() {
			okSolicitacao();
		}
	};

	/**
	 * Polls the bound service every mSecondsRefresh seconds. On the first available location it
	 * cancels the GPS timeout, stores the fix and requests directions, which re-arms the timeout
	 * in DIRECTIONS mode.
	 */
	private Runnable runnableGps = new Runnable() {
		@Override
		public void run() {
			if ((mService != null) && (mService.getLastLocation() != null)) {
				mHandler.removeCallbacks(runnableTimeout);
				latLngPrestador = new LatLng(mService.getLastLocation().getLatitude(), mService.getLastLocation().getLongitude());
				calcularDirections();
				// Finaliza o checker do location service.
				mHandler.removeCallbacks(runnableGps);
			} else {
				mHandler.postDelayed(this, (mSecondsRefresh * 1000));
			}
		}
	};

	/**
	 * Stops GPS polling and cancels any directions request in flight. In GPS mode it asks for
	 * directions using the push's position, and in DIRECTIONS mode it shows the straight-line
	 * estimate.
	 */
	private Runnable runnableTimeout = new Runnable() {
		@Override
		public void run() {
			LogUtil.w(TAG, "runnableTimeout: #" + timeoutMode + ": Past " + GPS_LATLNG_TIMEOUT + " miliseconds");
			mHandler.removeCallbacks(runnableGps);
			VolleyController.getInstance(activity).cancelRequest(TAG, "DIRECTIONS_API");
			if (timeoutMode == TIMEOUT_MODE_GPS) {
				calcularDirections();
			} else {
				calcularDirectionsMatematicamente();
			}
		}
	};

	/**
	 * Posted by showErrorAlert so that an unanswered alert still leaves the screen and opens the
	 * map.
	 */
	private Runnable runnableClose = new Runnable() {
		@Override
		public void run() {
			LogUtil.w(TAG, "runnableClose");
			finishAbrirMapa();
		}
	};

	/**
	 * Result of AceitarSolicitacao. Type 1 goes to iniciarEmbarque. Type 4 starts the pickup only
	 * when the request asks for it and no other request is active. Everything else shows a toast
	 * and closes. Any exception while chaining leaves the screen through the map.
	 */
	private VolleyCallback aceitarVolleyCallback = new VolleyCallback() {
		@Override
		public void onSuccess(JSONObject result) throws JSONException {
			dismissProgressDialog();
			try {
				if (objSolicitacaoPush.getTipoSolicitacao() == 1) {
					iniciarEmbarque();
				} else if (objSolicitacaoPush.isIniciarColetaAoAceitar() && objSolicitacaoPush.getTipoSolicitacao() == 4 && sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0) == 0L) {
					iniciarColeta();
				} else {
					Toast.makeText(activity, R.string.msg_aceitar_ok, Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				finishAbrirMapa();
			}
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "aceitarVolleyCallback: onError: " + errorMessage);
			dismissProgressDialog();
			// The server message is preferred, with a default text when it has none. The alert
			// then closes the screen through finishAbrirMapa.
			String message = errorMessage.getMessageOrDefault(getString(R.string.msg_aceitar_erro_default));
			showErrorAlert(message);
		}
	};

	/**
	 * Used for the screen-shown report, whose result is only logged on error.
	 */
	private VolleyCallback vazioVolleyCallback = new VolleyCallback() { // NOSONAR
		@Override
		public void onSuccess(JSONObject result) throws JSONException {
			// NOOP
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "vazioVolleyCallback: onError: " + errorMessage);
		}
	};

	/**
	 * Shared by reject and timeout. It reads the "Suspensao" object from the response and
	 * broadcasts ACTION_PRESTADOR_SUSPENSAO_OU_STATUS when Prestador classifies it as a
	 * punishment. It uses the application context because the activity has normally already
	 * finished by then.
	 */
	private VolleyCallback rejeitarVolleyCallback = new VolleyCallback() {
		@Override
		public void onSuccess(JSONObject result) throws JSONException {
			SuspensaoHist suspensaoHist = SuspensaoHist.decodeJson(result.getString("Suspensao"));
			if (Prestador.isSuspensaoPunicao(getApplicationContext(), suspensaoHist)) {
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
			}
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "rejeitarVolleyCallback: onError: " + errorMessage);
		}
	};

	/**
	 * On success the request becomes active and navigation starts. On failure only a toast is
	 * shown and the screen stays open.
	 */
	private VolleyCallback iniciarColetaVolleyCallback = new VolleyCallback() {
		@Override
		public void onSuccess(JSONObject result) throws JSONException {
			dismissProgressDialog();
			fazerColetaMapa();
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "iniciarColetaVolleyCallback: onError: " + errorMessage);
			dismissProgressDialog();
			showErrorToast(activity, errorMessage, getString(R.string.msg_aceitar_iniciar_coleta_erro_default));
		}
	};

	/**
	 * Google Directions callbacks.
	 */
	private DirectionsRequest.DirectionsCallback directionsCallback = new DirectionsRequest.DirectionsCallback() {

		@Override
		public void onSuccess(Directions result, Map<String, Object> callbackParams) {

			// Each callback removes runnableTimeout so the timeout does not overwrite a result
			// that already arrived.
			if (activity != null) {

				textDeslocamento.setText(getString(R.string.aceitar_previsao_directions, result.getDistanceText(getResources()), result.getDurationShortText(getResources())));

				mHandler.removeCallbacks(runnableTimeout);

			}

		}

		@Override
		public void onError(Exception exception, Map<String, Object> callbackParams) {

			// A failed or empty directions response falls back to the straight-line estimate
			// immediately.
			if (activity != null) {

				calcularDirectionsMatematicamente();

				mHandler.removeCallbacks(runnableTimeout);

			}

		}

		@Override
		public void notFound(Map<String, Object> callbackParams) {

			if (activity != null) {

				calcularDirectionsMatematicamente();

				mHandler.removeCallbacks(runnableTimeout);

			}

		}

	};

	/**
	 * Asks for the route from latLngPrestador to the origin for types 1 and 4, or to the first
	 * destination for other types. It then arms a 3 s timeout for the answer.
	 */
	private void calcularDirections() {

		try {

			// An empty destination list makes get(0) throw. The catch then falls back to the
			// straight-line estimate, which throws the same way and shows "--".
			LatLng destinoLatLng = ((objSolicitacaoPush.getTipoSolicitacao() == 1) || (objSolicitacaoPush.getTipoSolicitacao() == 4)) ? objSolicitacaoPush.getOrigemLatLng() : objSolicitacaoPush.getLstDestino().get(0).getLatLng();

			DirectionsRequest.getDirections(activity, TAG, latLngPrestador, destinoLatLng, directionsCallback, null, 4);

			mHandler.postDelayed(runnableTimeout, GPS_LATLNG_TIMEOUT);
			timeoutMode = TIMEOUT_MODE_DIRECTIONS;

		} catch (Exception e) {

			e.printStackTrace();
			calcularDirectionsMatematicamente();

		}

	}

	@SuppressLint("SetTextI18n")
	private void calcularDirectionsMatematicamente() {

		try {

			LatLng destinoLatLng = ((objSolicitacaoPush.getTipoSolicitacao() == 1) || (objSolicitacaoPush.getTipoSolicitacao() == 4)) ? objSolicitacaoPush.getOrigemLatLng() : objSolicitacaoPush.getLstDestino().get(0).getLatLng();

			// Example: a straight-line distance of 2000 m is shown as 3000 through the 1.5 factor,
			// and the duration helper receives 2 × 180 = 360.
			double distanciaDestino = SphericalUtil.computeDistanceBetween(latLngPrestador, destinoLatLng);

			// Distância x Fator de segurança (lat/lng)
			String distanceText = AppUtil.getDistanceText(getResources(), (int) (distanciaDestino * 1.5));

			// Distância (km) x tempo médio por km
			String durationText = AppUtil.getDurationShortText(getResources(), (int) (((distanciaDestino / 1000) * 180)));

			textDeslocamento.setText(getString(R.string.aceitar_previsao_directions_aprox, distanceText, durationText));

		} catch (Exception e) {

			e.printStackTrace();
			textDeslocamento.setText("--");

		}

	}

	private void timerCountdown() {

		long timerDuration = objSolicitacaoPush.getTempoRestanteTipoInMillis(true);

		if (timerDuration > 0) {

			// The progress bar counts in whole seconds. For example, 30000 ms gives a max of 30,
			// and each tick sets the seconds left.
			progressBar.setMax((int) (timerDuration / 1000));
			progressBar.setSecondaryProgress((int) (timerDuration / 1000));

			playSoundOrVibrate();

			countDownTimer = new CountDownTimer(timerDuration, 1000) {
				@SuppressLint("SetTextI18n")
				public void onTick(long millisUntilFinished) {
					textTimer.setText(String.valueOf(millisUntilFinished / 1000));
					progressBar.setProgress((int) (millisUntilFinished / 1000));
				}

				// When the timer runs out, the alarm stops and a timeout is reported with an
				// alert.
				public void onFinish() {
					textTimer.setText("0");
					progressBar.setProgress(0);
					stopSoundOrVibrate();
					fecharTelaTimeout(true);
				}
			}.start();

		} else {
			fecharTelaTimeout(false);
		}

	}

	private void aceitarSolicitacao() {

		cancelCountDownTimer();

		stopSoundOrVibrate();

		showProgressDialog(activity, "", getString(R.string.msg_aceitar_processando), true);

		String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AceitarSolicitacao";
		url += "?solicitacaoID=" + objSolicitacaoPush.getSolicitacaoID();
		url += "&prestadorID=" + usuarioId;
		url += "&valorRetiradaPassageiro=" + objSolicitacaoPush.getValorRetiradaPassageiro();
		url += urlLocationParams();

		Map<String, String> params = new HashMap<>();

		VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, aceitarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_ACEITAR");

	}

	private void recusarSolicitacao(String webapi) {

		cancelCountDownTimer();

		stopSoundOrVibrate();

		String url = AppConfig.Defaults.getServerUrlWebservices() + webapi;
		url += "?solicitacaoID=" + objSolicitacaoPush.getSolicitacaoID();
		url += "&prestadorID=" + usuarioId;
		Map<String, String> params = new HashMap<>();

		VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, rejeitarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_REJEITAR", true,true,false);

	}

	@Override
	public void onBackPressed() {
		// Action disabled!
	}

	private void recusarSolicitacao() {
		// The screen finishes right after the request is sent, without waiting for the server
		// reply.
		recusarSolicitacao("Prestador/RejeitarSolicitacao");
		finish();
	}

	private void okSolicitacao() {
		cancelCountDownTimer();
		stopSoundOrVibrate();
		finish();
	}

	/**
	 * Reports a timeout only for types 1 and 4. Other types ignore the call and stay open with
	 * their OK button. With showAlert the alert later closes the screen and opens the map. Without
	 * it the screen finishes directly.
	 */
	private void fecharTelaTimeout(boolean showAlert) {
		if (objSolicitacaoPush.getTipoSolicitacao() == 1 || objSolicitacaoPush.getTipoSolicitacao() == 4) {
			cancelCountDownTimer();
			stopSoundOrVibrate();
			String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/TimeoutSolicitacao";
			url += "?solicitacaoID=" + objSolicitacaoPush.getSolicitacaoID();
			url += "&prestadorID=" + usuarioId;
			url += "&telaExibidaFechamento=" + mResumed;
			Map<String, String> params = new HashMap<>();
			VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, rejeitarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_REJEITAR", true,true,false);
			if (showAlert) {
				showErrorAlert(getString(R.string.msg_aceitar_previsao_tempo_esgotado));
			} else {
				finish();
			}
		}
	}

	private void telaExibidaAbertura() {

		String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/TelaExibidaAbertura";
		url += "?solicitacaoID=" + objSolicitacaoPush.getSolicitacaoID();

		Map<String, String> params = new HashMap<>();
		params.put("PrestadorID", String.valueOf(usuarioId));
		params.put("ModoCampainha", String.valueOf(ringerMode));
		params.put("AudioTipo", String.valueOf(audioStreamType));
		params.put("AudioVolume", String.valueOf(audioStreamVolume));
		params.put("Exception", textException);

		VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, vazioVolleyCallback, TAG, "ACEITAR_TELA_EXIBIDA_ABERTURA");

	}

	/**
	 * Text of the exception thrown while starting the alarm. It stays null when the alarm started
	 * normally.
	 */
	private String textException;

	private void playSoundOrVibrate() {

		try {

			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

			ringerMode = audioManager.getRingerMode();
			// Preference value "2" selects the music stream. Any other value uses the ring stream.
			audioStreamType = (sharedPreferences.getString("ALARME_STREAM", AppConfig.Defaults.ALARME_STREAM).equals("2")) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
			audioStreamVolume = audioManager.getStreamVolume(audioStreamType);

			// No stream de toque com o aparelho em modo vibratório, apenas vibra.
			if ((audioStreamType == AudioManager.STREAM_RING) && (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				// Vibrator patterns alternate off and on durations, starting with a 0 ms wait: 600
				// on, 1000 off, 800 on, 2000 off, and so on. Repeat index 1 loops from the first
				// vibration until cancel is called.
				long[] pattern = {0, 600, 1000, 800, 2000, 600, 1000, 800, 2000};

				mVibrator.vibrate(pattern, 1);

			} else {

				Uri alarmToneUri;
				String alarmSound = sharedPreferences.getString("ALARME_SOLICITACAO", AppConfig.Defaults.ALARME_SOLICITACAO);
				// Preference value "2" plays the device's default ringtone. Anything else plays
				// the bundled raw sound.
				if (alarmSound.equals("2")) {

					alarmToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

				} else {
					alarmToneUri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.uber_call);
				}

				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(activity, alarmToneUri);
				mMediaPlayer.setAudioStreamType(audioStreamType);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			}

		} catch (Exception e) {
			e.printStackTrace();
			// A half-built player is released so stopSoundOrVibrate does not try to stop a player
			// that never started.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			textException = AppUtil.getTextException(e);
		}

	}

	private void stopSoundOrVibrate() {

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}

	}

	private void cancelCountDownTimer() {
		// Nulling the timer makes repeated calls harmless, since accept, reject, OK and timeout
		// can each call this.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/*
		Tipo de solicitação que não necessita tomar multiplas ações 'Aceitar'.
		Assim ao clicar 'Aceitar', deve-se navegar até o passageiro.
	*/
	private void iniciarEmbarque() {

		// Permite não iniciar uma nova jornada. Ao receber uma segunda solicitação enquanto estiver fazendo uma viagem.
		if ((sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0)) != objSolicitacaoPush.getSolicitacaoID() &&
				(sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0)) != objSolicitacaoPush.getSolicitacaoID()) {

			// With no active request, this one becomes active. The code-selection flag is set, the
			// stored geolocation index is cleared, and the values are committed synchronously
			// before the map opens and reads them.
			if ((sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0)) == 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPush.getSolicitacaoID());
				editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);
				editor.remove("GEOLOCALIZACAO_INDEX");
				editor.commit();

				MapsFragment.abrirMapa(getApplicationContext());
			} else {

				// With a request already active, this one is stored as the next request and
				// announced with ACTION_PROXIMA_SOLICITACAO instead of replacing the active one.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", objSolicitacaoPush.getSolicitacaoID());
				editor.commit();

				Intent localIntent = new Intent("ACTION_PROXIMA_SOLICITACAO");
				localIntent.putExtra("EXTRA_PROXIMA_SOLICITACAO", true);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
			}

		}

		// Reached in every case, including when the request was already active or already queued,
		// in which case nothing is written.
		finish();

	}

	/*
		Tipo de solicitação que necessita chamar o webapi 'IniciarViagem', e assim
		exibir a activity de coleta da encomenda.
	*/
	private void iniciarColeta() {

		// The IniciarViagem response is handled by iniciarColetaVolleyCallback, which either
		// navigates or shows a toast.
		showProgressDialog(activity, "", getString(R.string.msg_aceitar_iniciar_coleta_processando), true);

		String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarViagem";
		url += "?solicitacaoID=" + objSolicitacaoPush.getSolicitacaoID();
		url += urlLocationParams();

		Map<String, String> params = new HashMap<>();

		VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, iniciarColetaVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");

	}

	/**
	 * Returns "&latitude=…&longitude=…" from the bound service's location, or an empty string when
	 * the service is not bound or has no location, so the URL stays valid either way.
	 */
	private String urlLocationParams() {

		if (mBound) {

			Location location = mService.getLocation();

			if (location != null) {

				String url = "";

				url += "&latitude=" + location.getLatitude();
				url += "&longitude=" + location.getLongitude();

				return url;

			}

		}

		return "";

	}

	// Update SharedPreferences.
	// Navega.
	private void fazerColetaMapa() {

		// The request becomes active before navigation opens. With APP_MAPA_APP false, an external
		// navigation app is also sent to the origin coordinates.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPush.getSolicitacaoID());
		editor.commit();

		boolean appMapaApp = sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP);
		if (!appMapaApp) {
			AppUtil.openMapsNavigation(activity, objSolicitacaoPush.getOrigemLat(), objSolicitacaoPush.getOrigemLon());
		}

		finishAbrirMapa();

	}

	/**
	 * ServiceConnection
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

	@Override
	protected void onResume() {

		super.onResume();
		mResumed = true;

		// Informa ao servidor que a tela foi exibida.
		telaExibidaAbertura();

	}

	@Override
	protected void onPause() {

		super.onPause();
		mResumed = false;

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mHandler != null) {
			mHandler.removeCallbacks(runnableGps);
			mHandler.removeCallbacks(runnableTimeout);
			mHandler.removeCallbacks(runnableClose);
		}

		if (mBound) {
			activity.unbindService(mConnection);
			mBound = false;
		}

		stopSoundOrVibrate();

	}

	@Override
	protected void onPause_onDestroy() {

		mCreated = false;
		mError = false;

		VolleyController.getInstance(activity)
				.cancelRequest(TAG,
						"PRESTADOR_SOLICITACAO_ACEITAR",
						"PRESTADOR_SOLICITACAO_INICIAR",
						"DIRECTIONS_API");

	}

	/**
	 * Marks the error state and, if the screen is not finishing, shows an OK alert. Both the OK
	 * tap and the 15 s runnableClose lead to finishAbrirMapa. When the screen is finishing,
	 * neither the alert nor the auto-close is scheduled.
	 */
	private void showErrorAlert(final String msg) {
		mError = true;
		if ((activity != null) && (!activity.isFinishing())) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtil.showAlertDialogOK(activity, msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishAbrirMapa();
						}
					});
				}
			});
			mHandler.postDelayed(runnableClose, ALERT_DIALOG_ERRO_TIMEOUT);
		}
	}

	/**
	 * Opens the map through MapsFragment before closing, so every error or close path returns the
	 * provider to the map.
	 */
	private void finishAbrirMapa() {
		MapsFragment.abrirMapa(getApplicationContext());
		finish();
	}

}
