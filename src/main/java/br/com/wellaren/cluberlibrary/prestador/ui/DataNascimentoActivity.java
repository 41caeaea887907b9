/*
 * Collects a birth date and returns it to the caller. Tapping the field opens AppUtil's spinner
 * date picker, which fills the EditText. OK returns the text under "EXTRA_DATA_NASCIMENTO" with
 * RESULT_OK, and Cancel just closes.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

public class DataNascimentoActivity extends BaseActivity {
    private static final String TAG = DataNascimentoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private EditText editDataNascimento;
    private Button btnOK;
    private Button btnCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_nascimento);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        editDataNascimento = findViewById(R.id.data_nascimento_edit);
        btnOK = findViewById(R.id.cartao_token_btn_ok);
        btnCancelar = findViewById(R.id.cartao_token_btn_cancelar);

        editDataNascimento.setOnClickListener(editDataNascimentoClickListener);
        btnOK.setOnClickListener(btnOKClickListener);
        btnCancelar.setOnClickListener(btnCancelarClickListener);
    }

    private View.OnClickListener editDataNascimentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is only set through this picker. The value that OK returns is whatever
            // string the picker wrote here.
            AppUtil.showDatePickerSpinner(activity, editDataNascimento);
        }
    };

    private View.OnClickListener btnOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // OK does nothing while the field is empty, so the screen stays open until a date is
            // picked or Cancel is tapped.
            if(!editDataNascimento.getText().toString().isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_DATA_NASCIMENTO", editDataNascimento.getText().toString());
                setResult(RESULT_OK, intent);

                finish();
            }
        }
    };

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No setResult is called here, so the caller receives Android's default
            // RESULT_CANCELED and no data.
            finish();
        }
    };
}
