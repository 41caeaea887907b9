/*
 * Holds one alert for the provider. The title falls back to a string resource, and the read flag
 * is the only field with a setter.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import br.com.wellaren.cluberlibrary.prestador.R;

/** An alert or notice sent to the provider (list of AlertaNotificacaoActivity). */
public class AlertaNotificacao implements Serializable {

    private long AlertaNotificacaoID;
    private String Titulo;
    private String Texto;
    private Date DataHoraInicio;
    private boolean Lido;

    public long getAlertaNotificacaoID() {
        return AlertaNotificacaoID;
    }

    /** The alert's title, or a generic one when the alert has none. */
    public String getTitulo(Resources res) {
        // Null and empty titles both get the default, since TextUtils.isEmpty treats them alike.
        return TextUtils.isEmpty(Titulo) ? res.getString(R.string.alerta_notificacao_titulo_default) : Titulo;
    }

    public String getTexto() {
        return Texto;
    }

    public Date getDataHoraInicio() {
        return DataHoraInicio;
    }

    public boolean isLido() {
        return Lido;
    }

    /**
     * Changes only this object; nothing here passes the change on.
     */
    public void setLido(boolean lido) {
        Lido = lido;
    }
}
