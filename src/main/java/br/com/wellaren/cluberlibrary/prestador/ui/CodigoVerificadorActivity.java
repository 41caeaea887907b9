/*
 * Gates a step behind a verification code passed in by the caller, in one of two modes: six
 * buttons (one holds the real code, the rest random four-digit decoys) or a text field for typing
 * the code. onCreate reads the extras, picks the mode and fills the buttons, and the click
 * listeners compare the chosen or typed value with the expected code. A match finishes with
 * RESULT_OK. A miss goes through errouCodigoVerificador, which raises the error count, stores it
 * in a RESULT_CANCELED result and reports it to the server through a tagged Volley POST. A wrong
 * button pick switches the screen to typing mode, so selection gets a single try.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class CodigoVerificadorActivity extends BaseActivity {

    private static final String TAG = "CodigoVerificadorActivity";
    /**
     * Set to this in onCreate and used as the Context for the AlertDialog, shared preferences and
     * VolleyController.
     */
    private Activity activity;

    // Extras
    private long solicitacaoID;
    /**
     * Expected code read from EXTRA_CODIGO_VERIFICADOR, 0 when the extra is absent.
     */
    private int intCodigoCerificador;
    /**
     * True shows the button-selection mode, false the typing mode; defaults to true when the extra
     * is missing.
     */
    private Boolean SelecionarCodigo;
    public static final String EXTRA_CODIGO_VERIFICADOR = "EXTRA_CODIGO_VERIFICADOR";
    public static final String EXTRA_CODIGO_VERIFICADOR_SELECIONAR = "EXTRA_CODIGO_VERIFICADOR_SELECIONAR";
    /**
     * Read on launch as the starting count and written back into the result Intent after each
     * miss.
     */
    public static final String EXTRA_QUANTIDADE_ERROS = "EXTRA_QUANTIDADE_ERROS";
    /**
     * Seeded from EXTRA_QUANTIDADE_ERROS and raised by one per miss, so a caller that passes the
     * returned count back in continues from it.
     */
    private int qtdeErros;

    private TextView textTitulo;
    private TextInputEditText editCodigoVerificador;
    private TextInputLayout textInputCodigoVerificador;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnValor1;
    private Button btnValor2;
    private Button btnValor3;
    private Button btnValor4;
    private Button btnValor5;
    private Button btnValor6;
    private ViewGroup layout_codigoSelecionar;
    private ViewGroup layout_codigoDigitar;
    private ViewGroup layout_linhabtn3;
    /**
     * Values shown on the six buttons, slot n belonging to button n; during generation 0 marks a
     * slot still to be filled.
     */
    private int intCodigo1;
    private int intCodigo2;
    private int intCodigo3;
    private int intCodigo4;
    private int intCodigo5;
    private int intCodigo6;

    private View.OnClickListener btnOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field only shows a prompt and does not count as an error.
            if( !editCodigoVerificador.getText().toString().isEmpty() ) {

                // Compares the decimal text of the expected code with the input; for digits this
                // is an exact match, so code 4821 accepts "4821" but not "04821".
                if( String.valueOf(intCodigoCerificador).compareToIgnoreCase(editCodigoVerificador.getText().toString()) == 0 ) {
                    // Código válido, retornar a tela pai
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Código inválido!
                    textInputCodigoVerificador.setError(getString(R.string.codigo_verificador_codigo_incorreto));
                    // The field stays visible after the error text is set, so typing mode allows
                    // repeated tries, each one counted.
                    errouCodigoVerificador();
                }
            } else {
                // O código está vazio!
                textInputCodigoVerificador.setError(getString(R.string.codigo_verificador_codigo_valido));
            }
        }
    };

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes with whatever result is already set: Activity's default RESULT_CANCELED
            // with no data, or, after a miss, RESULT_CANCELED carrying the error count.
            finish();
        }
    };

    private View.OnClickListener btnValorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id is checked against its own slot; a view with none of the six ids
            // leaves acerto false and is treated as a miss.
            boolean acerto = false;
            if( v.getId() == R.id.codigo_verificador_codigo_1 ) {
                acerto = (intCodigoCerificador == intCodigo1);
            }
            if( v.getId() == R.id.codigo_verificador_codigo_2 ) {
                acerto = (intCodigoCerificador == intCodigo2);
            }
            if( v.getId() == R.id.codigo_verificador_codigo_3 ) {
                acerto = (intCodigoCerificador == intCodigo3);
            }
            if( v.getId() == R.id.codigo_verificador_codigo_4 ) {
                acerto = (intCodigoCerificador == intCodigo4);
            }
            if( v.getId() == R.id.codigo_verificador_codigo_5 ) {
                acerto = (intCodigoCerificador == intCodigo5);
            }
            if( v.getId() == R.id.codigo_verificador_codigo_6 ) {
                acerto = (intCodigoCerificador == intCodigo6);
            }

            if( acerto ) {
                // Código válido, retornar a tela pai
                setResult(RESULT_OK);
                finish();
            } else {
                // The miss is counted and reported before the dialog appears, regardless of how
                // the dialog is later dismissed.
                errouCodigoVerificador();

                // Código inválido!
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.codigo_verificador_codigo_incorreto)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            // The dialog is not cancelable, so this OK handler is the only way out
                            // and the switch to typing mode always happens.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passa para o modo de digitar o código
                                layout_codigoSelecionar.setVisibility(View.GONE);
                                layout_codigoDigitar.setVisibility(View.VISIBLE);
                                textTitulo.setText(R.string.codigo_verificador_text_titulo_informar);
                            }
                        }).show();
            }
        }
    };

    private View.OnClickListener textInputCodigoVerificadorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also wired in onCreate as the TextInputLayout's click listener, so tapping it
            // removes the message left by the OK button.
            textInputCodigoVerificador.setError(null); // clearing the error once it's tapped
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo_verificador);
        activity = this;
        textTitulo = findViewById(R.id.codigo_verificador_label_titulo);
        editCodigoVerificador =  findViewById(R.id.codigo_verificador_edit);
        textInputCodigoVerificador = findViewById(R.id.codigo_verificador_textInput);
        btnOK = findViewById(R.id.codigo_verificador_btn_ok);
        btnCancelar = findViewById(R.id.codigo_verificador_btn_cancelar);

        btnValor1 = findViewById(R.id.codigo_verificador_codigo_1);
        btnValor2 = findViewById(R.id.codigo_verificador_codigo_2);
        btnValor3 = findViewById(R.id.codigo_verificador_codigo_3);
        btnValor4 = findViewById(R.id.codigo_verificador_codigo_4);
        btnValor5 = findViewById(R.id.codigo_verificador_codigo_5);
        btnValor6 = findViewById(R.id.codigo_verificador_codigo_6);
        layout_codigoSelecionar = findViewById(R.id.codigo_verificador_layout_selecionar);
        layout_codigoDigitar = findViewById(R.id.codigo_verificador_layout_informar);
        layout_linhabtn3 = findViewById(R.id.codigo_verificador_layout_btn_3);
        btnOK.setOnClickListener(btnOKClickListener);
        btnCancelar.setOnClickListener(btnCancelarClickListener);
        btnValor1.setOnClickListener(btnValorClickListener);
        btnValor2.setOnClickListener(btnValorClickListener);
        btnValor3.setOnClickListener(btnValorClickListener);
        btnValor4.setOnClickListener(btnValorClickListener);
        btnValor5.setOnClickListener(btnValorClickListener);
        btnValor6.setOnClickListener(btnValorClickListener);
        textInputCodigoVerificador.setOnClickListener(textInputCodigoVerificadorClickListener);

        // Extras
        Intent it = getIntent();
        // Read with a literal key rather than a constant of this class; defaults to 0 and is only
        // used in the error report URL.
        solicitacaoID = it.getLongExtra("EXTRA_SOLICITACAO_ID", 0);
        intCodigoCerificador = it.getIntExtra(EXTRA_CODIGO_VERIFICADOR, 0);
        SelecionarCodigo = it.getBooleanExtra(EXTRA_CODIGO_VERIFICADOR_SELECIONAR, true);
        qtdeErros =  it.getIntExtra(EXTRA_QUANTIDADE_ERROS, 0);

        // The third button row is hidden by default and shown again only in selection mode.
        layout_linhabtn3.setVisibility(View.GONE);
        // In typing mode the buttons are hidden and these values are never displayed.
        intCodigo1 = 0;
        intCodigo2 = 0;
        intCodigo3 = 0;
        intCodigo4 = 0;
        intCodigo5 = 1;
        intCodigo6 = 1;

        if( SelecionarCodigo ) {
            layout_codigoSelecionar.setVisibility(View.VISIBLE);
            layout_codigoDigitar.setVisibility(View.GONE);
            textTitulo.setText(R.string.codigo_verificador_text_titulo);

            // Slots 5 and 6 go back to 0 so the fill loop below treats all six as empty except the
            // one given the real code.
            intCodigo5 = 0;
            intCodigo6 = 0;
            layout_linhabtn3.setVisibility(View.VISIBLE);

            SecureRandom random = new SecureRandom();
            // Yields 1 to 6; for example i = 3 puts the real code on button 3, and the loop then
            // fills slots 1, 2, 4, 5 and 6 in that order.
            int i = random.nextInt(6) + 1;

            switch (i) {
                case 1:
                    intCodigo1 = intCodigoCerificador;
                    break;
                case 2:
                    intCodigo2 = intCodigoCerificador;
                    break;
                case 3:
                    intCodigo3 = intCodigoCerificador;
                    break;
                case 4:
                    intCodigo4 = intCodigoCerificador;
                    break;
                case 5:
                    intCodigo5 = intCodigoCerificador;
                    break;
                case 6:
                    intCodigo6 = intCodigoCerificador;
                    break;
            }
            // Preenche os botões restantes com códigos aleatórios, com limite de tentativas
            int iLimite = 99;
            // Each pass draws one number and, if accepted, writes it into the first slot still at
            // 0.
            while( intCodigo1 == 0 || intCodigo2 == 0 || intCodigo3 == 0 || intCodigo4 == 0 || intCodigo5 == 0 || intCodigo6 == 0 ) {
                // The upper bound is exclusive, so draws range from 1000 to 9998: always four
                // digits and never 0, so a filled slot leaves the loop condition.
                int aleatorio = ThreadLocalRandom.current().nextInt(1000, 9999);
                // A draw equal to a value already in any slot is discarded and costs one attempt.
                if( aleatorio != intCodigo1 && aleatorio != intCodigo2 && aleatorio != intCodigo3 && aleatorio != intCodigo4 && aleatorio != intCodigo5 && aleatorio != intCodigo6 ) {
                    if( intCodigo1 == 0 ) {
                        intCodigo1 = aleatorio;
                    } else if( intCodigo2 == 0 ) {
                        intCodigo2 = aleatorio;
                    } else if( intCodigo3 == 0 ) {
                        intCodigo3 = aleatorio;
                    } else if( intCodigo4 == 0 ) {
                        intCodigo4 = aleatorio;
                    } else if( intCodigo5 == 0 ) {
                        intCodigo5 = aleatorio;
                    } else if( intCodigo6 == 0 ) {
                        intCodigo6 = aleatorio;
                    }
                }

                // Counts every pass, accepted or rejected, and stops after 99 of them whether or
                // not all slots are filled.
                if( --iLimite == 0 ) {
                    break;
                }
            }

            // Buttons show the slot values as plain decimal text; the listener compares the stored
            // ints, not this text.
            btnValor1.setText(String.valueOf(intCodigo1));
            btnValor2.setText(String.valueOf(intCodigo2));
            btnValor3.setText(String.valueOf(intCodigo3));
            btnValor4.setText(String.valueOf(intCodigo4));
            btnValor5.setText(String.valueOf(intCodigo5));
            btnValor6.setText(String.valueOf(intCodigo6));

        } else {
            layout_codigoSelecionar.setVisibility(View.GONE);
            layout_codigoDigitar.setVisibility(View.VISIBLE);
            textTitulo.setText(R.string.codigo_verificador_text_titulo_informar);
        }
    }

    /**
     * Uses the same TAG and request name as errouCodigoVerificador, so a miss report still in
     * flight is dropped when this BaseActivity hook runs.
     */
    @Override
    protected void onPause_onDestroy() {
        // Cancelar a requisição pendente
        VolleyController.getInstance(activity).cancelRequest(TAG, "PRESTADOR_ERROU_CODIGO_VERIFICADOR");
    }

    /**
     * Fire-and-forget handler: success is ignored and errors are only logged, so the screen never
     * waits on the report.
     */
    private VolleyCallback vazioVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "vazioVolleyCallback: onError: " + error);
        }
    };

    private void errouCodigoVerificador() {
        // Incremented first so the result Intent and the URL both carry the new count, e.g. 2
        // after the second miss when launched with 0.
        qtdeErros++;
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_QUANTIDADE_ERROS, qtdeErros);
        // Replaced on every miss; a later correct code overwrites it with RESULT_OK, which carries
        // no extras.
        setResult(RESULT_CANCELED, returnIntent);

        // Source of USUARIO_ID, which defaults to 0 when it has not been stored.
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        // URL
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/ErrouCodigoVerificador";
        // With solicitacaoID 12, USUARIO_ID 7 and qtdeErros 2, the path gets
        // ?solicitacaoID=12&prestadorID=7&qtdeErros=2 appended.
        url += "?solicitacaoID=" + solicitacaoID;
        url += "&prestadorID=" + sharedPreferences.getLong("USUARIO_ID", 0);
        url += "&qtdeErros=" + qtdeErros;

        // Parâmetros (enviados na URL)
        HashMap<String, String> params = new HashMap<>();

        // Fazer request
        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                vazioVolleyCallback,
                TAG,
                "PRESTADOR_ERROU_CODIGO_VERIFICADOR");
    }

}
