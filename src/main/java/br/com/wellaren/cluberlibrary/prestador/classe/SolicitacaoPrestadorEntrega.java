/*
 * Holds a delivery request that decodeJson reads from JSON: the request, its status text, the
 * service name, the payment form, the stops with their goods and two chat flags for the pickup. It
 * has no setters, so all values come from decoding.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery request as the provider sees it: the request, its payment and its destinations with
 * their goods. ExibeChatColetaAdmin / ExibeChatColetaClientePrestador say whether the pickup
 * allows the chat with the administration / with the customer (as DestinoMercadoria for a stop).
 */
public class SolicitacaoPrestadorEntrega implements Serializable {

    /**
     * The fully qualified class name, so the key is unique per class and changes if the class is
     * moved or renamed.
     */
    public static final String EXTRA_KEY = SolicitacaoPrestadorEntrega.class.getName();

    private Solicitacao objSolicitacao;
    private String StatusSolicitacaoDesc;
    private String ServicoNome;
    private FormaPagamento objFormaPagamento;
    private List<DestinoMercadoria> lstDestino;
    private boolean ExibeChatColetaAdmin;
    private boolean ExibeChatColetaClientePrestador;

    public Solicitacao getObjSolicitacao() {
        return objSolicitacao;
    }

    public String getStatusSolicitacaoDesc() {
        return StatusSolicitacaoDesc;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public FormaPagamento getObjFormaPagamento() {
        return objFormaPagamento;
    }

    public List<DestinoMercadoria> getLstDestino() {
        return lstDestino;
    }

    public boolean showChatColetaAdmin() {
        return ExibeChatColetaAdmin;
    }

    public boolean showChatColetaClientePrestador() {
        return ExibeChatColetaClientePrestador;
    }

    /**
     * Builds a new Gson on each call. No naming policy is set, so JSON keys must match the field
     * names exactly, capitals included. Dates must follow the pattern, which has no zone. Absent
     * keys leave fields null or false.
     */
    public static SolicitacaoPrestadorEntrega decodeJson(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, SolicitacaoPrestadorEntrega.class);
    }
}
