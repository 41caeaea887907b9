package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.ImagemUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

import com.android.volley.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Etapa do cadastro: a foto do perfil, escolhida entre as imagens do aparelho e enviada à web API.
 */
public class CadastroFotoActivity extends BaseActivity {

    private static final String TAG = CadastroFotoActivity.class.getSimpleName();

    private static final int REQUEST_FOTO = 1001;

    private Activity activity;
    private LoginPrestador objLogin;

    private ImageView imgFoto;
    private Bitmap bitmapFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_foto);

        activity = this;
        objLogin = (LoginPrestador) getIntent().getSerializableExtra(LoginPrestador.EXTRA_KEY);

        imgFoto = findViewById(R.id.cadastro_foto_img);
        Button btnEscolher = findViewById(R.id.cadastro_foto_btn_escolher);
        Button btnEnviar = findViewById(R.id.cadastro_foto_btn);

        btnEscolher.setOnClickListener(btnEscolherClickListener);
        btnEnviar.setOnClickListener(btnEnviarClickListener);
    }

    private View.OnClickListener btnEscolherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(Intent.ACTION_GET_CONTENT);
            it.setType("image/*");
            startActivityForResult(Intent.createChooser(it, getString(R.string.lbl_cadastro_foto_escolher)), REQUEST_FOTO);
        }
    };

    private View.OnClickListener btnEnviarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bitmapFoto == null) {
                Toast.makeText(getApplicationContext(), R.string.msg_cadastro_foto_vazio, Toast.LENGTH_LONG).show();
                return;
            }

            showProgressDialog(activity, "", getString(R.string.msg_cadastro_foto_processando), true);

            long prestadorID = objLogin.getPrestador().getPrestadorID();
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/PutPrestadorFoto?id=" + prestadorID;

            Map<String, String> params = new HashMap<>();
            params.put("PrestadorID", String.valueOf(prestadorID));
            params.put("Foto", ImagemUtil.toBase64(bitmapFoto));

            VolleyController.getInstance(activity).makeRequest(Request.Method.PUT, url, params, fotoVolleyCallback, TAG, "USUARIO_FOTO");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                bitmapFoto = ImagemUtil.carregar(activity, data.getData());
                imgFoto.setImageBitmap(bitmapFoto);
            } catch (IOException e) {
                LogUtil.w(TAG, "onActivityResult: " + e.getMessage());
                Toast.makeText(getApplicationContext(), R.string.msg_imagem_erro, Toast.LENGTH_LONG).show();
            }
        }
    }

    private VolleyCallback fotoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            objLogin.nextStep(activity);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "fotoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_cadastro_foto_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "USUARIO_FOTO");
    }
}
