/*
 * Holds an address that the app builds through its constructor and sends as JSON. Gson uses the
 * field names as keys.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** The provider's address; sent with Gson as the "Endereco" parameter (the field names are the keys). */
public class Endereco implements Serializable {

    /**
     * Boxed Long fields may be null, and Gson by default leaves null fields out of the JSON it
     * writes.
     */
    private Long EnderecoID;
    private String Logradouro;
    private String Numero;
    private String Complemento;
    private String Bairro;
    private String CEP;
    private Long CidadeID;
    private Long EstadoID;
    /**
     * A primitive, so it is always written, and as 0 when no provider is given. It has no getter.
     */
    private long PrestadorID;

    /**
     * Every field is set as given, with no checks, so nulls pass straight into the JSON.
     */
    public Endereco(Long enderecoID, String logradouro, String numero, String complemento, String bairro, String cep, Long cidadeID, Long estadoID, long prestadorID) {
        EnderecoID = enderecoID;
        Logradouro = logradouro;
        Numero = numero;
        Complemento = complemento;
        Bairro = bairro;
        CEP = cep;
        CidadeID = cidadeID;
        EstadoID = estadoID;
        PrestadorID = prestadorID;
    }

    public Long getEnderecoID() {
        return EnderecoID;
    }

    public String getLogradouro() {
        return Logradouro;
    }

    public String getNumero() {
        return Numero;
    }

    public String getComplemento() {
        return Complemento;
    }

    public String getBairro() {
        return Bairro;
    }

    public String getCEP() {
        return CEP;
    }

    public Long getCidadeID() {
        return CidadeID;
    }

    public Long getEstadoID() {
        return EstadoID;
    }
}
