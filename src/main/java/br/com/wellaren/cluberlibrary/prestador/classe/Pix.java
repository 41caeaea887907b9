/*
 * Holds one Pix charge decoded from the server and answers status questions about it. The status
 * ID is compared with three private constants, and each message method reads the date that matches
 * its status. Single charges and lists share one Gson set-up, so dates parse the same way.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Pix charge (QR code / copy-paste code) the provider pays to settle or top up the balance.
 * The simple class name is also the JSON key of the answers that carry it.
 */
public class Pix implements Serializable {

    public static final String EXTRA_KEY = Pix.class.getName();

    /** StatusPixID: awaiting payment, paid, no longer payable (expired or cancelled). */
    private static final long STATUS_VALIDO = 1;
    private static final long STATUS_PAGO = 2;
    private static final long STATUS_INVALIDO = 3;

    private long PixID;
    /**
     * Any value other than 1, 2 or 3 makes isValido, isPago and isInvalido all false. That
     * includes 0, which the field keeps when the key is missing.
     */
    private long StatusPixID;
    private String QRCode;
    private double Valor;
    private Date DataHoraCriacao;
    private Date DataHoraPagamento;
    private Date DataHoraExpiracao;

    public long getPixID() {
        return PixID;
    }

    public String getQRCode() {
        return QRCode;
    }

    public double getValor() {
        return Valor;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public boolean isValido() {
        return StatusPixID == STATUS_VALIDO;
    }

    public boolean isPago() {
        return StatusPixID == STATUS_PAGO;
    }

    public boolean isInvalido() {
        return StatusPixID == STATUS_INVALIDO;
    }

    public String getMsgStatusPago(Resources res) {
        // Reads DataHoraPagamento, so it is meant for a Pix where isPago is true.
        return res.getString(R.string.pix_msg_status_pago, AppUtil.formatDateTime(DataHoraPagamento));
    }

    public String getMsgStatusInvalido(Resources res) {
        // Uses DataHoraExpiracao as the moment the charge stopped being payable, whichever way it
        // became invalid.
        return res.getString(R.string.pix_msg_status_invalido, AppUtil.formatDateTime(DataHoraExpiracao));
    }

    private static Gson getGson() {
        // Builds a new Gson on each call. Dates use the pattern with no zone, so they are read in
        // the device's default time zone.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    }

    public static Pix decodeJson(String json) {
        return getGson().fromJson(json, Pix.class);
    }

    public static List<Pix> decodeJsonList(String json) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Pix objects
        // instead of maps.
        return getGson().fromJson(json, new TypeToken<ArrayList<Pix>>() {
        }.getType());
    }
}
