/*
 * Lets the provider rate the client of one request with a star score and an optional comment, then
 * hands the saved rating back to the caller. onCreate reads the request and an optional ad from
 * the intent and fills the header. The button checks that a score was chosen, shows a blocking
 * dialog and POSTs. avaliarVolleyCallback closes the dialog on both outcomes, and on success
 * returns the decoded Avaliacao and closes the screen.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * O prestador avalia o cliente de uma solicitação (SolicitacaoPrestador.EXTRA_KEY): nota de 1 a 5
 * e um comentário. Devolve RESULT_OK com a Avaliacao gravada em Avaliacao.EXTRA_KEY. Ao fim de
 * uma corrida (SolicitacaoOkActivity) também mostra o anúncio recebido em ModelAnuncios.EXTRA_KEY.
 */
public class AvaliacaoActivity extends BaseActivity {

    private static final String TAG = AvaliacaoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private RatingBar ratingNota;
    private EditText editComentario;

    /**
     * Set in onCreate from the intent and needed by both the header and the POST. The activity
     * assumes the caller always supplies it.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;

    private View.OnClickListener btnAvaliarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A rating of 0 means no star was chosen. The comment may stay empty.
            if (ratingNota.getRating() <= 0) {
                Toast.makeText(activity, R.string.msg_avaliacao_nota_vazio, Toast.LENGTH_LONG).show();
                return;
            }

            showProgressDialog(activity, "", getString(R.string.msg_avaliacao_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Avaliacao/AvaliarCliente";
            Map<String, String> params = new HashMap<>();
            // The request and provider ids are sent as decimal strings; a missing USUARIO_ID
            // becomes "0".
            params.put("SolicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
            params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
            // The rating is a float, so 4 stars is sent as "4.0". Half stars, if the bar allows
            // them, give values such as "3.5".
            params.put("Nota", String.valueOf(ratingNota.getRating()));
            params.put("Comentario", editComentario.getText().toString().trim());

            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                    avaliarVolleyCallback, TAG, "AVALIACAO_INSERIR");
        }
    };

    private VolleyCallback avaliarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // The JSON key is the class's simple name, "Avaliacao". A missing key throws
            // JSONException before setResult, so the screen is not closed here.
            Avaliacao objAvaliacao = new Gson().fromJson(result.getString(Avaliacao.class.getSimpleName()), Avaliacao.class);

            Toast.makeText(getApplicationContext(), R.string.msg_avaliacao_ok, Toast.LENGTH_LONG).show();
            // The result is set before finish() so the caller receives RESULT_OK with the rating.
            // Leaving the screen any other way gives the caller no Avaliacao.
            setResult(RESULT_OK, new Intent().putExtra(Avaliacao.EXTRA_KEY, objAvaliacao));
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "avaliarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The dialog is closed and the form stays as filled, so the user can try again.
            showErrorToast(activity, errorMessage, getString(R.string.msg_avaliacao_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliacao);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // There is no null check, so the caller must pass SolicitacaoPrestador.EXTRA_KEY or
        // onCreate fails when it first uses the value.
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        // Optional. When it is absent, the ad view is left as the layout defines it.
        ModelAnuncios objModelAnuncios = (ModelAnuncios) getIntent().getSerializableExtra(ModelAnuncios.EXTRA_KEY);

        ImageView imgCliente = findViewById(R.id.avaliacao_img_cliente);
        TextView textCliente = findViewById(R.id.avaliacao_text_cliente);
        ratingNota = findViewById(R.id.avaliacao_rating);
        editComentario = findViewById(R.id.avaliacao_edit_comentario);
        Button btnAvaliar = findViewById(R.id.avaliacao_btn_avaliar);

        btnAvaliar.setOnClickListener(btnAvaliarClickListener);

        textCliente.setText(objSolicitacaoPrestador.getClienteNome());
        // Without a photo URL, the image view keeps its layout content. RESOURCE caches only the
        // decoded image, not the original download.
        if (!TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
            Glide.with(activity).load(objSolicitacaoPrestador.getClienteFoto()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imgCliente);
        }

        if (objModelAnuncios != null) {
            objModelAnuncios.showView(findViewById(R.id.avaliacao_anuncio_view), TAG);
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the pending rating request by the tag it was sent with.
        VolleyController.getInstance(activity).cancelRequest(TAG, "AVALIACAO_INSERIR");
    }
}
