/*
 * Holds a branch's customer-service contact record filled by Gson. It has getters only, and any
 * phone missing from the JSON comes back null.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** The customer-service contacts of the branch that serves the provider's region (FaleConoscoActivity). */
public class FilialSAC implements Serializable {

    private long FilialID;
    private long RegiaoID;
    /**
     * Kept as raw text, with no formatting or dialing done here.
     */
    private String TelefoneContato;
    private String TelefoneContatoWhatsapp;
    private String OutrasInformacoesSAC;

    public long getFilialID() {
        return FilialID;
    }

    public long getRegiaoID() {
        return RegiaoID;
    }

    public String getTelefoneContato() {
        return TelefoneContato;
    }

    public String getTelefoneContatoWhatsapp() {
        return TelefoneContatoWhatsapp;
    }

    public String getOutrasInformacoesSAC() {
        return OutrasInformacoesSAC;
    }
}
