/*
 * Holds one payment card filled by Gson from the web API's JSON, plus static helpers that read a
 * payment's error body and build the Intent for the screen that error asks for. Both getIntent
 * methods run the text through toJson first, so empty or malformed bodies give null instead of
 * throwing. URLs for web forms are built by urlForm. The getters return what Gson set and never
 * change it.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.ui.CartaoTokenActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;

/**
 * A payment card of the provider. NumeroCartao comes masked from the web API. TipoCartao is "C"
 * (credit) or "D" (debit).
 */
public class Cartao implements Serializable {

    /**
     * The class name used as the Intent extra key; getIntentCartaoToken stores the card under it
     * for CartaoTokenActivity.
     */
    public static final String EXTRA_KEY = Cartao.class.getName();

    /** The gateway whose card token comes from its own web form (as in CartaoCadastroActivity). */
    private static final long GATEWAY_FORM_TOKEN = 8L;

    /**
     * Gson fills these fields by their names, so each name must match its JSON key exactly;
     * renaming one silently leaves it at its default.
     */
    private long CartaoID;
    private String NumeroCartao;
    private String NomeNoCartao;
    private String ValidadeMes;
    private String ValidadeAno;
    private String TipoCartao;
    private String BandeiraCartaoImg;
    private String StatusCartaoDesc;
    private boolean Aprovado;

    /**
     * When a payment's error body (ErrorMessage.getObj()) asks for the card again ("CartaoToken":
     * the card), the screen that gets it: the gateway's web form when "TokenGatewayGatewayID" is 8
     * (answers EXTRA_KEY_RESULT = the token), else CartaoTokenActivity for the card of "CartaoToken"
     * and the "FilialID" (answers RESULT_OK). Null when the error asks for no card.
     */
    public static Intent getIntentCartaoToken(Activity activity, String jsonErro, long prestadorID) {
        // A null result here covers a null, empty or unparsable body, so callers only need to
        // check for a null Intent.
        JSONObject json = toJson(jsonErro);
        if (json == null || json.optJSONObject("CartaoToken") == null)
            return null;

        // optLong gives 0 when the key is missing or not a number, so such bodies fall through to
        // CartaoTokenActivity. The form branch still needs a "CartaoToken" object to be present
        // but does not read it.
        if (json.optLong("TokenGatewayGatewayID") == GATEWAY_FORM_TOKEN)
            return AppUtil.intentWebViewForResult(activity, urlForm("Cartao/FormTokenMercadoPago", prestadorID), true, null);

        Intent intent = new Intent(activity, CartaoTokenActivity.class);
        // The nested object is turned back into text so Gson can map it onto a Cartao, which is
        // then passed as a Serializable extra.
        intent.putExtra(EXTRA_KEY, new Gson().fromJson(json.optJSONObject("CartaoToken").toString(), Cartao.class));
        // A missing "FilialID" arrives as 0.
        intent.putExtra(CartaoTokenActivity.EXTRA_FILIAL_ID, json.optLong("FilialID"));
        return intent;
    }

    /**
     * When a payment's error body asks for the Getnet device fingerprint ("GetnetDeviceFingerprint":
     * true), the web page that takes it (answers EXTRA_KEY_RESULT = the fingerprint). Null otherwise.
     */
    public static Intent getIntentGetnetDeviceID(Activity activity, String jsonErro, long prestadorID) {
        JSONObject json = toJson(jsonErro);
        // optBoolean gives false when the key is absent, so only an explicit true opens the
        // fingerprint page.
        if (json == null || !json.optBoolean("GetnetDeviceFingerprint"))
            return null;

        return AppUtil.intentWebViewForResult(activity, urlForm("Cartao/FormGetnetDeviceFingerprint", prestadorID), true, null);
    }

    private static JSONObject toJson(String jsonErro) {
        // isEmpty covers both null and "", so neither reaches the JSONObject constructor.
        if (TextUtils.isEmpty(jsonErro))
            return null;
        try {
            return new JSONObject(jsonErro);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String urlForm(String action, long prestadorID) {
        // The URL is the server base plus the action plus two query values. Each value goes
        // through CryptoSecurity.serverEncrypt and then Uri.encode, so characters in the encrypted
        // text survive inside the query. tipoEntidadeID is always the text "2". For prestadorID
        // 15, the encrypted "15" is what gets encoded.
        return AppConfig.Defaults.getServerUrlWebservices() + action
                + "?tipoEntidadeID=" + Uri.encode(CryptoSecurity.serverEncrypt(String.valueOf(2)))
                + "&usuarioID=" + Uri.encode(CryptoSecurity.serverEncrypt(String.valueOf(prestadorID)));
    }

    /**
     * Returns "" for null or any code other than "C" and "D", so the result can be shown directly.
     */
    public String getTipoCartaoText(Resources res) {
        if ("C".equals(TipoCartao))
            return res.getString(R.string.cartao_tipo_credito);
        if ("D".equals(TipoCartao))
            return res.getString(R.string.cartao_tipo_debito);
        return "";
    }

    public long getCartaoID() {
        return CartaoID;
    }

    public String getNumeroCartao() {
        return NumeroCartao;
    }

    public String getNomeNoCartao() {
        return NomeNoCartao;
    }

    public String getValidadeMes() {
        return ValidadeMes;
    }

    public String getValidadeAno() {
        return ValidadeAno;
    }

    public String getBandeiraCartaoImg() {
        return BandeiraCartaoImg;
    }

    public String getStatusCartaoDesc() {
        return StatusCartaoDesc;
    }

    public boolean isAprovado() {
        return Aprovado;
    }
}
