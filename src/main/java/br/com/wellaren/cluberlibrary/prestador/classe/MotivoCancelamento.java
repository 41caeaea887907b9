/*
 * Holds one cancellation reason as an ID and a display text, filled from JSON. The ID is what
 * identifies the chosen reason.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

/**
 * A reason the provider can give after cancelling a request.
 */
public class MotivoCancelamento {

    private long MotivoCancelamentoID;
    private String MotivoCancelamentoDesc;

    public long getMotivoCancelamentoID() {
        return MotivoCancelamentoID;
    }

    public String getMotivoCancelamentoDesc() {
        return MotivoCancelamentoDesc;
    }
}
