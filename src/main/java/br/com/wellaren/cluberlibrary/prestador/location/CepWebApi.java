/*
 * Plain holder that Gson fills from the server's Cep object, matching the capitalised field names
 * to the JSON keys. CEP has no getter and appears only in toString.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

/**
 * Endereco de um CEP (ConfigMapsApi/Cep). O estado pode vir pela sigla ou pelo nome.
 */
public class CepWebApi {

    private String CEP;
    private String Logradouro;
    private String Bairro;
    private String Cidade;
    private String Estado;

    public String getLogradouro() {
        return Logradouro;
    }

    public String getBairro() {
        return Bairro;
    }

    public String getCidade() {
        return Cidade;
    }

    public String getEstado() {
        return Estado;
    }

    @Override
    public String toString() {
        return CEP + ": " + Logradouro + " - " + Bairro + " - " + Cidade + " - " + Estado;
    }
}
