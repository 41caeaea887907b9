/*
 * Holds a payment way filled by Gson, where a nested Cartao is present only for card payments.
 * isCartao and getDescricao decide by whether that card exists.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** A way the passenger pays for a ride (TipoPagamento); card payments carry the card. */
public class FormaPagamento implements Serializable {

    /**
     * The class name used as the Intent extra key for passing the chosen payment way.
     */
    public static final String EXTRA_KEY = FormaPagamento.class.getName();

    private long TipoPagamentoID;
    private String TipoPagamentoDesc;
    private String Icone;
    private Cartao objCartao;

    /**
     * The card's presence decides the answer; TipoPagamentoID is not checked.
     */
    public boolean isCartao() {
        return objCartao != null;
    }

    /** The payment type, with the card number when it is a card. */
    public String getDescricao() {
        // For the description "Crédito" and a card numbered "**** 1234", the result is "Crédito
        // **** 1234". Without a card it is the description alone.
        return isCartao() ? TipoPagamentoDesc + " " + objCartao.getNumeroCartao() : TipoPagamentoDesc;
    }

    public long getTipoPagamentoID() {
        return TipoPagamentoID;
    }

    public String getTipoPagamentoDesc() {
        return TipoPagamentoDesc;
    }

    public String getIcone() {
        return Icone;
    }

    public Cartao getCartao() {
        return objCartao;
    }
}
