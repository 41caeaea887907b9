/*
 * A top-up offer: the credit, a discount percentage and a message, with helpers for the discount
 * text and the amount to pay. The device fingerprint is the only field with a setter, so it is the
 * one value the app adds after decoding.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import java.io.Serializable;

/**
 * A top-up amount the provider can buy, possibly with a discount (a percentage).
 */
public class ValorRecarga implements Serializable {

    private long ValorRecargaID;
    private double ValorCredito;
    private double Desconto;
    private String Mensagem;
    /** Set by the app (device fingerprint asked by the Getnet gateway), not by the web API. */
    private String GetnetDeviceFingerprint;

    public long getValorRecargaID() {
        return ValorRecargaID;
    }

    public double getValorCredito() {
        return ValorCredito;
    }

    public double getDesconto() {
        return Desconto;
    }

    /**
     * E.g. 10 gives "10%" and 7.5 gives "7,5%" (in the device's locale).
     */
    public String getDescontoPorcentagemText() {
        return AppUtil.formatDecimal(Desconto, 0, 2) + "%";
    }

    /**
     * The credit less the discount, to the cent: 50.00 with 10% gives 45.00.
     */
    public double getValorPagar() {
        // The percentage is applied to the credit before rounding. For example, 30.00 at 7.5%
        // gives 30 − 2.25 = 27.75, and 0% leaves the credit unchanged.
        return AppUtil.round(ValorCredito - ValorCredito * Desconto / 100);
    }

    public String getMensagem() {
        return Mensagem;
    }

    public String getGetnetDeviceFingerprint() {
        return GetnetDeviceFingerprint;
    }

    public void setGetnetDeviceFingerprint(String getnetDeviceFingerprint) {
        GetnetDeviceFingerprint = getnetDeviceFingerprint;
    }
}
