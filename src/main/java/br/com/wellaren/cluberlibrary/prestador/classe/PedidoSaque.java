/*
 * Wraps the ID of a withdrawal the server created, decoded with a plain Gson.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.Gson;

/**
 * A withdrawal request of the provider's balance.
 */
public class PedidoSaque {

    private long PedidoSaqueID;

    public long getPedidoSaqueID() {
        return PedidoSaqueID;
    }

    /**
     * A JSON "null" (no withdrawal was created) gives null.
     */
    public static PedidoSaque decodeJson(String json) {
        // No date format is set, since the class has no date fields.
        return new Gson().fromJson(json, PedidoSaque.class);
    }
}
