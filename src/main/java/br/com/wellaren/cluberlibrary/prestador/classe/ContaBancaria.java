/*
 * Holds a bank account record filled by Gson from its field names. It is read-only: there are
 * getters only, with no setters and no validation.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * The provider's bank account, where the web API pays out the provider's balance.
 */
public class ContaBancaria implements Serializable {

    /**
     * Gson maps these fields by name, so each name must match its JSON key; a missing key leaves 0
     * or null.
     */
    private long ContaBancariaID;
    private String Banco;
    private String Agencia;
    private String Conta;
    private String Titular;
    /** CPF/CNPJ of the holder, digits only. */
    private String Documento;

    public long getContaBancariaID() {
        return ContaBancariaID;
    }

    public String getBanco() {
        return Banco;
    }

    public String getAgencia() {
        return Agencia;
    }

    public String getConta() {
        return Conta;
    }

    public String getTitular() {
        return Titular;
    }

    public String getDocumento() {
        return Documento;
    }
}
