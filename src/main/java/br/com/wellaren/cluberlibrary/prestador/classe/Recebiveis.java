/*
 * Decodes the provider's gateway receivables from the web API's JSON, with Gson filling each field
 * from the key of the same name.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * The provider's receivables at the payment gateway, with an optional notice to show above them.
 */
public class Recebiveis {

    private List<GatewayUnidadeRecebivel> lstGatewayUnidadeRecebivel;
    private boolean ExibeMensagem;
    private String Mensagem;

    public List<GatewayUnidadeRecebivel> getLstGatewayUnidadeRecebivel() {
        return lstGatewayUnidadeRecebivel;
    }

    public boolean isExibeMensagem() {
        return ExibeMensagem;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public static Recebiveis decodeJson(String json) {
        // Recebiveis has no Date field of its own, so the date pattern applies to dates nested in
        // the receivable units; a JSON "null" gives null.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Recebiveis.class);
    }
}
