/*
 * A provider's vehicle with its registration data and approval status. Two helpers build display
 * text: one from brand, model and plate, and one from the status plus an optional refusal reason.
 * It has only getters, so every value comes from decoding.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;
import android.text.TextUtils;

import br.com.wellaren.cluberlibrary.prestador.R;

import java.io.Serializable;

/**
 * A vehicle of the provider and its approval state (StatusVeiculoID 1 in analysis, 2 approved,
 * other values refused).
 */
public class Veiculo implements Serializable {

    public static final String EXTRA_KEY = Veiculo.class.getName();

    private long VeiculoID;
    private long TipoVeiculoID;
    private String Marca;
    private String Modelo;
    private String Placa;
    private String Renavam;
    private String Cor;
    private String AnoModelo;
    private long StatusVeiculoID;
    private String StatusVeiculoDesc;
    /** Why the vehicle was refused, when it was. */
    private String Motivo;

    public long getVeiculoID() {
        return VeiculoID;
    }

    public long getTipoVeiculoID() {
        return TipoVeiculoID;
    }

    public String getMarca() {
        return Marca;
    }

    public String getModelo() {
        return Modelo;
    }

    public String getPlaca() {
        return Placa;
    }

    public String getRenavam() {
        return Renavam;
    }

    public String getCor() {
        return Cor;
    }

    public String getAnoModelo() {
        return AnoModelo;
    }

    public long getStatusVeiculoID() {
        return StatusVeiculoID;
    }

    /**
     * E.g. "Fiat Uno - ABC1D23".
     */
    public String getVeiculoDescricao() {
        // Plain concatenation with no trimming. A null part appears as the text "null", so a
        // vehicle without a plate reads "Fiat Uno - null".
        return Marca + " " + Modelo + " - " + Placa;
    }

    /**
     * The status, followed by the reason when there is one: "Reprovado: documento ilegível".
     */
    public String getStatusVeiculoDescCompleto(Resources res) {
        // TextUtils.isEmpty treats null and "" alike, so in both cases only the status text is
        // returned, which may itself be null.
        if (TextUtils.isEmpty(Motivo))
            return StatusVeiculoDesc;
        // The string resource receives the status and the reason as its two format arguments, in
        // that order.
        return res.getString(R.string.veiculo_status_motivo, StatusVeiculoDesc, Motivo);
    }
}
