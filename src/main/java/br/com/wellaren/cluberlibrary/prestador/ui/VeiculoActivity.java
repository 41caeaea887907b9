/*
 * Shows a form for registering a new vehicle or editing an existing one. On start it reads the
 * vehicle, a registration flag and a LoginPrestador from the intent. It then fetches the vehicle
 * type list from the webservice and, once that list arrives, fills the form from the existing
 * vehicle. The button checks every field and sends them by POST for a new vehicle, or by PUT to
 * the vehicle's own URL when it already has a positive id. On success the held vehicle is replaced
 * with the server's copy, and the screen either moves to the login's next step or finishes with
 * RESULT_OK.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoVeiculo;
import br.com.wellaren.cluberlibrary.prestador.classe.Veiculo;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.JsonUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import com.android.volley.Request;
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

public class VeiculoActivity extends BaseActivity {

	/**
	 * Used both as the log tag and as the group tag for every Volley request here, so
	 * onPause_onDestroy can cancel them together.
	 */
	public static final String TAG = "VeiculoActivity";

	/**
	 * String resource ids picked by prepararResStrings according to veiculoCadastrado(); they hold
	 * no valid id until that method has run.
	 */
	private int resStringOk;
	private int resStringProcessando;
	private int resStringErroDefault;
	private int resStringLoadItens;

	private Activity activity;
	private SharedPreferences sharedPreferences;

	/**
	 * Read from the "EXTRA_FLAG_CADASTRO" extra; it changes the button text, where usuarioId comes
	 * from and what happens after a successful save.
	 */
	private boolean flagCadastro = false;
	/**
	 * Sent as PrestadorID; it comes from objLogin in registration mode, otherwise from the
	 * "USUARIO_ID" preference, which is 0 when that key is missing.
	 */
	private long usuarioId;

	private LoginPrestador objLogin;
	/**
	 * Null when the intent carries no vehicle; after a successful save it holds the server's
	 * returned vehicle.
	 */
	private Veiculo objVeiculo;

	private EditText editMarca;
	private EditText editModelo;
	private EditText editPlaca;
	private EditText editRenavam;
	private EditText editCor;
	private EditText editAno;
	private ClickToSelectEditText<TipoVeiculo> editTipo;

	private TextInputLayout textInputMarca;
	private TextInputLayout textInputModelo;
	private TextInputLayout textInputPlaca;
	private TextInputLayout textInputRenavam;
	private TextInputLayout textInputCor;
	private TextInputLayout textInputAno;
	private TextInputLayout textInputTipo;

	private Button btnAlterar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veiculo);
		super.setDisplayHomeAsUpEnabled(true, true);
		super.setupErrorView(R.id.error_view, R.id.view_data);

		activity = this;
		sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

		objVeiculo = (Veiculo) getIntent().getSerializableExtra(Veiculo.EXTRA_KEY);
		flagCadastro = getIntent().getBooleanExtra("EXTRA_FLAG_CADASTRO", false);
		objLogin = (LoginPrestador) getIntent().getSerializableExtra(LoginPrestador.EXTRA_KEY);

		textInputMarca = findViewById(R.id.veiculo_textInput_marca);
		textInputModelo = findViewById(R.id.veiculo_textInput_modelo);
		textInputPlaca = findViewById(R.id.veiculo_textInput_placa);
		textInputRenavam = findViewById(R.id.veiculo_textInput_renavam);
		textInputCor = findViewById(R.id.veiculo_textInput_cor);
		textInputAno = findViewById(R.id.veiculo_textInput_ano);
		textInputTipo = findViewById(R.id.veiculo_textInput_tipo);

		editMarca = findViewById(R.id.veiculo_edit_marca);
		editModelo = findViewById(R.id.veiculo_edit_modelo);
		editPlaca = findViewById(R.id.veiculo_edit_placa);
		editRenavam = findViewById(R.id.veiculo_edit_renavam);
		editCor = findViewById(R.id.veiculo_edit_cor);
		editAno = findViewById(R.id.veiculo_edit_ano);
		editTipo = findViewById(R.id.veiculo_edit_tipo);

		btnAlterar = findViewById(R.id.veiculo_btn);
		btnAlterar.setOnClickListener(btnClickListener);

		// In registration mode objLogin must be present, because its prestador supplies the id
		// sent with the form.
		if (flagCadastro) {
			super.setDisplayHomeAsUpEnabled(false);
			btnAlterar.setText(R.string.cadastro_btn);
			usuarioId = objLogin.getPrestador().getPrestadorID();
		} else {
			usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
		}

		// Must run before carregarDados, which reads resStringLoadItens for its progress message.
		prepararResStrings();

		// The types are fetched on every start, including recreation, because the type list is
		// not kept in the restored views.
		carregarDados();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (validar()) {
				// Chosen again at click time so the messages match whether this save will create
				// or update.
				prepararResStrings();

				showProgressDialog(activity, "", getString(resStringProcessando), true);

				String marca = editMarca.getText().toString().trim();
				String modelo = editModelo.getText().toString().trim();
				// The plate is sent upper-cased and passed through MaskUtil.unmask.
				String placa = MaskUtil.unmask(editPlaca.getText().toString().toUpperCase());
				String renavam = editRenavam.getText().toString().trim();
				String cor = editCor.getText().toString().trim();
				String ano = editAno.getText().toString().trim();
				// After validar passes this is non-null, but the null branch keeps the expression
				// valid, and JsonUtil converts a nullable id to a string.
				Long tipo = editTipo.getSelectedItem() == null ? null : editTipo.getSelectedItem().getId();

				String url = AppConfig.Defaults.getServerUrlWebservices() + "Veiculo";

				int method = Request.Method.POST;

				Map<String, String> params = new HashMap<>();
				params.put("PrestadorID", String.valueOf(usuarioId));
				params.put("Marca", marca);
				params.put("Modelo", modelo);
				params.put("Placa", placa);
				params.put("Renavam", renavam);
				params.put("Cor", cor);
				params.put("AnoModelo", ano);
				params.put("TipoVeiculoID", JsonUtil.getStringFromNullable(tipo));

				// For example, with VeiculoID 12 the request becomes a PUT to ".../Veiculo/12"
				// with VeiculoID=12 in the body. With no vehicle, or an id of 0, it stays a POST
				// to ".../Veiculo".
				if (veiculoCadastrado()) {
					method = Request.Method.PUT;
					url += "/" + objVeiculo.getVeiculoID();
					params.put("VeiculoID", String.valueOf(objVeiculo.getVeiculoID()));
				}

				// Tagged "VEICULO_ALTERAR" under TAG so a pending save is cancelled when the
				// activity pauses or is destroyed.
				VolleyController.getInstance(activity).makeRequest(method, url, params, veiculoUpdVolleyCallback, TAG, "VEICULO_ALTERAR");
			}
		}
	};

	/**
	 * Clears old errors, then checks every field without stopping at the first failure, so all
	 * empty fields are marked at once. Because of trim, a field of only spaces counts as empty.
	 * Returns false if any field failed.
	 */
	private boolean validar() {
		limparErros();

		String marca = editMarca.getText().toString().trim();
		String modelo = editModelo.getText().toString().trim();
		String placa = editPlaca.getText().toString().trim();
		String renavam = editRenavam.getText().toString().trim();
		String cor = editCor.getText().toString().trim();
		String ano = editAno.getText().toString().trim();
		Long tipo = editTipo.getSelectedItem() == null ? null : editTipo.getSelectedItem().getId();

		boolean valido = true;

		if (marca.isEmpty()) {
			textInputMarca.setError(getString(R.string.msg_veiculo_marca_vazio));
			valido = false;
		}

		if (modelo.isEmpty()) {
			textInputModelo.setError(getString(R.string.msg_veiculo_modelo_vazio));
			valido = false;
		}

		if (placa.isEmpty()) {
			textInputPlaca.setError(getString(R.string.msg_veiculo_placa_vazio));
			valido = false;
		}

		if (renavam.isEmpty()) {
			textInputRenavam.setError(getString(R.string.msg_veiculo_renavam_vazio));
			valido = false;
		}

		if (cor.isEmpty()) {
			textInputCor.setError(getString(R.string.msg_veiculo_cor_vazio));
			valido = false;
		}

		if (ano.isEmpty()) {
			textInputAno.setError(getString(R.string.msg_veiculo_ano_vazio));
			valido = false;
		}

		if (tipo == null) {
			textInputTipo.setError(getString(R.string.msg_veiculo_tipo_vazio));
			valido = false;
		}

		return valido;
	}

	/**
	 * Setting setErrorEnabled(false) after clearing the text also removes the error area from each
	 * TextInputLayout.
	 */
	private void limparErros() {
		textInputMarca.setError(null);
		textInputMarca.setErrorEnabled(false);

		textInputModelo.setError(null);
		textInputModelo.setErrorEnabled(false);

		textInputPlaca.setError(null);
		textInputPlaca.setErrorEnabled(false);

		textInputRenavam.setError(null);
		textInputRenavam.setErrorEnabled(false);

		textInputCor.setError(null);
		textInputCor.setErrorEnabled(false);

		textInputAno.setError(null);
		textInputAno.setErrorEnabled(false);

		textInputTipo.setError(null);
		textInputTipo.setErrorEnabled(false);
	}

	/**
	 * The dialog can be cancelled, and cancelling it finishes the activity, because the form needs
	 * the type list to be usable.
	 */
	private void carregarDados() {
		hideErrorView();

		showProgressDialog(activity, "", getString(resStringLoadItens), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		listarTipos();
	}

	/**
	 * A GET with no parameters; the answer goes to tiposVolleyCallback.
	 */
	private void listarTipos() {
		String url = AppConfig.Defaults.getServerUrlWebservices() + "TipoVeiculo";
		Map<String, String> params = new HashMap<>();
		VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, tiposVolleyCallback, TAG, "TIPO_VEICULO_LISTAR");
	}

	/**
	 * Must run only after editTipo has its items, so setSelectedItem can find the type by its id;
	 * this is why the types callback calls it.
	 */
	private void exibirDados() {
		editMarca.setText(objVeiculo.getMarca());
		editModelo.setText(objVeiculo.getModelo());
		editPlaca.setText(objVeiculo.getPlaca());
		editRenavam.setText(objVeiculo.getRenavam());
		editCor.setText(objVeiculo.getCor());
		editAno.setText(objVeiculo.getAnoModelo());
		editTipo.setSelectedItem(objVeiculo.getTipoVeiculoID());
	}

	/**
	 * True only for a vehicle with an id above zero. A passed vehicle with id 0 is still treated
	 * as new and sent by POST.
	 */
	private boolean veiculoCadastrado() {
		return objVeiculo != null && objVeiculo.getVeiculoID() > 0;
	}

	/**
	 * Picks either the update message set or the create message set, including the loading text
	 * shown by carregarDados.
	 */
	private void prepararResStrings() {
		if (veiculoCadastrado()) {
			resStringOk = R.string.msg_veiculo_upd_ok;
			resStringProcessando = R.string.msg_veiculo_upd_processando;
			resStringErroDefault = R.string.msg_veiculo_upd_erro_default;
			resStringLoadItens = R.string.msg_veiculo_load;
		} else {
			resStringOk = R.string.msg_veiculo_ok;
			resStringProcessando = R.string.msg_veiculo_processando;
			resStringErroDefault = R.string.msg_veiculo_erro_default;
			resStringLoadItens = R.string.msg_veiculo_load_itens;
		}
	}

	/**
	 * Turns the "TipoVeiculo" array into TipoVeiculo objects with Gson and hands them to the type
	 * selector.
	 */
	private VolleyCallback tiposVolleyCallback = new VolleyCallback() {
		@Override
		public void onSuccess(JSONObject response) throws JSONException {
			dismissProgressDialog();

			JSONArray arrTipos = response.getJSONArray("TipoVeiculo");

			Type type = new TypeToken<ArrayList<TipoVeiculo>>(){}.getType();
			List<TipoVeiculo> itens = new Gson().fromJson(arrTipos.toString(), type);

			editTipo.setItems(itens);

			// Filling happens here, after the items are set, so the stored type id can be matched
			// to an item.
			if (objVeiculo != null) {
				exibirDados();
			}
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "tiposVolleyCallback: onError: " + errorMessage);
			dismissProgressDialog();
			// The retry runs carregarDados again, which hides this error view and shows the
			// loading dialog before fetching again.
			showErrorView(errorMessage, getString(R.string.msg_veiculo_load_itens_erro_default), new ErrorView.RetryListener() {
				@Override
				public void onRetry() {
					carregarDados();
				}
			});
		}
	};

	private VolleyCallback veiculoUpdVolleyCallback = new VolleyCallback() {
		@Override
		public void onSuccess(JSONObject response) throws JSONException {
			dismissProgressDialog();

			// The response's "Veiculo" field is read as a JSON string and replaces objVeiculo, so
			// later code sees the server's id.
			objVeiculo = new Gson().fromJson(response.getString("Veiculo"), Veiculo.class);

			// In registration mode objLogin decides the next screen; otherwise the caller gets
			// RESULT_OK.
			if (flagCadastro) {
				abrirProximaTela();
			} else {
				Toast.makeText(getApplicationContext(), resStringOk, Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		public void onError(ErrorMessage errorMessage) {
			LogUtil.d(TAG, "veiculoUpdVolleyCallback: onError: " + errorMessage);
			dismissProgressDialog();
			// The form stays open after an error so the user can correct the fields and press the
			// button again.
			showErrorToast(getApplicationContext(), errorMessage, getString(resStringErroDefault));
		}
	};

	private void abrirProximaTela() {
		objLogin.nextStep(activity);
	}

	@Override
	protected void onPause_onDestroy() {
		// Cancels by TAG and request name, so a response cannot reach this activity's callbacks
		// after it has paused or been destroyed.
		VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "TIPO_VEICULO_LISTAR", "VEICULO_CONSULTAR", "VEICULO_ALTERAR");
	}
}
