/*
 * Holds one follow-up message filled by Gson. getTipoClientePrestadorText turns the sender type
 * into a localized label for display.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.Date;

import br.com.wellaren.cluberlibrary.prestador.R;

/** A message in the follow-up of a lost-object return. TipoClientePrestadorID: 1 passenger, 2 provider. */
public class FollowUpObjetos implements Serializable {

    /**
     * The class name used as the Intent extra key for passing one message.
     */
    public static final String EXTRA_KEY = FollowUpObjetos.class.getName();

    private long TipoClientePrestadorID;
    private Date DataHora;
    private String Observacao;

    /**
     * Only the ID 1 gives the passenger label. Any other value, including 0 when the JSON lacks
     * it, gives the provider label.
     */
    public String getTipoClientePrestadorText(Resources res) {
        return res.getString(TipoClientePrestadorID == 1L ? R.string.follow_up_tipo_cliente : R.string.follow_up_tipo_prestador);
    }

    public long getTipoClientePrestadorID() {
        return TipoClientePrestadorID;
    }

    public Date getDataHora() {
        return DataHora;
    }

    public String getObservacao() {
        return Observacao;
    }
}
