/*
 * A document type with its id, its description and a flag for whether it is required. It has only
 * getters, so every value comes from decoding.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

/**
 * A kind of document the provider sends at registration.
 */
public class TipoDocumento {

    private long TipoDocumentoID;
    private String TipoDocumentoDesc;
    private boolean Obrigatorio;

    public long getTipoDocumentoID() {
        return TipoDocumentoID;
    }

    public String getTipoDocumentoDesc() {
        return TipoDocumentoDesc;
    }

    public boolean isObrigatorio() {
        return Obrigatorio;
    }
}
