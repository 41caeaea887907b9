/*
 * Holds a delivery stop together with its goods, payment way and chat flags. decodeJsonList reads
 * a whole JSON array of them, including the nested DestinoCompleto objects. The payment way is the
 * one field that can be replaced after decoding.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A delivery stop with its goods. ExibeChatEntregaAdmin / ExibeChatEntregaClientePrestador say
 * whether this stop allows the chat with the administration / with the customer.
 */
public class DestinoMercadoria implements Serializable {

    /**
     * The class name used as the Intent extra key for passing one stop.
     */
    public static final String EXTRA_KEY = DestinoMercadoria.class.getName();

    private DestinoCompleto objDestino;
    private List<MercadoriaCategoria> lstMercadoria;
    private FormaPagamento objFormaPagamento;
    private boolean ExibeChatEntregaAdmin;
    private boolean ExibeChatEntregaClientePrestador;

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * DestinoMercadoria items rather than maps. The date pattern also applies to the dates of the
     * nested stop.
     */
    public static List<DestinoMercadoria> decodeJsonList(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(json, new TypeToken<ArrayList<DestinoMercadoria>>() {}.getType());
    }

    public DestinoCompleto getObjDestino() {
        return objDestino;
    }

    public List<MercadoriaCategoria> getLstMercadoria() {
        return lstMercadoria;
    }

    public FormaPagamento getObjFormaPagamento() {
        return objFormaPagamento;
    }

    /**
     * Replaces the payment way on this object only.
     */
    public void setObjFormaPagamento(FormaPagamento objFormaPagamento) {
        this.objFormaPagamento = objFormaPagamento;
    }

    /**
     * The getter names differ from the field names; the field names are the ones that must match
     * the JSON keys.
     */
    public boolean showChatEntregaAdmin() {
        return ExibeChatEntregaAdmin;
    }

    public boolean showChatEntregaClientePrestador() {
        return ExibeChatEntregaClientePrestador;
    }
}
