/*
 * Holds one option by which the provider settles with the platform. It is filled from JSON by
 * field name and can be passed between screens under EXTRA_KEY because it is Serializable.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** A way the provider pays the platform (top-up, settlement, prepaid period); cards carry the card. */
public class FormaPagamentoAcerto implements Serializable {

    public static final String EXTRA_KEY = FormaPagamentoAcerto.class.getName();

    private long TipoPagamentoAcertoID;
    private String TipoPagamentoAcertoDesc;
    private String Icone;
    /**
     * Null for options that are not cards; isCartao and getDescricao both test it.
     */
    private Cartao objCartao;

    public boolean isCartao() {
        return objCartao != null;
    }

    /** The payment type, with the card number when it is a card. */
    public String getDescricao() {
        // Example: a description "Credit" with a card whose number reads "**** 1234" gives "Credit
        // **** 1234"; with no card, only "Credit".
        return isCartao() ? TipoPagamentoAcertoDesc + " " + objCartao.getNumeroCartao() : TipoPagamentoAcertoDesc;
    }

    public long getTipoPagamentoAcertoID() {
        return TipoPagamentoAcertoID;
    }

    public String getTipoPagamentoAcertoDesc() {
        return TipoPagamentoAcertoDesc;
    }

    public String getIcone() {
        return Icone;
    }

    public Cartao getCartao() {
        return objCartao;
    }
}
