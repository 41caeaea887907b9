/*
 * Holds one chat message of a request as decoded from the server, plus transient references to the
 * views of the row that shows it. The adapter binds a row by calling the setters, and playback
 * code reaches those views through the getters. Because the view fields are transient, they are
 * null after the object is serialised and must be set again when the row is bound.
 * DeTipoEntidadeID decides both the side of the chat and the sender label.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;

import java.io.Serializable;
import java.util.Date;

import rm.com.audiowave.AudioWaveView;

/**
 * A chat message of a request (text, or an audio file). DeTipoEntidadeID tells who sent it:
 * 1 client, 2 provider (this app), 3 administrator.
 */
public class MensagemChat implements Serializable {

    public static final String EXTRA_KEY = MensagemChat.class.getName();

    private long MensagemChatID;
    private long SolicitacaoID;
    private long DestinoID;
    private long DeTipoEntidadeID;
    private String Mensagem;
    private Date DataHoraEnviou;
    /** File name of the audio, also its name in the app's audio folder. */
    private String Audio;
    /** URL the audio is downloaded from. */
    private String AudioDownload;

    /**
     * Kept on the message so the count of download attempts survives a rebinding of its row. Only
     * callers change it, through setTentativasDownload.
     */
    private int TentativasDownload;

    // The row's views, set by the chat adapter when it binds the message, so a tap on the row can
    // drive its player. Views cannot be serialised.
    private transient AudioWaveView audioWaveView;
    /**
     * Each setter overwrites the previous view, so a message holds the views of the last row that
     * bound it.
     */
    private transient TextView cronometro;
    private transient LinearLayout frmErroAudio;
    private transient ImageButton btnPlayAudio;
    private transient TextView textErroAudio;

    public long getMensagemChatID() {
        return MensagemChatID;
    }

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public long getDestinoID() {
        return DestinoID;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public Date getDataHoraEnviou() {
        return DataHoraEnviou;
    }

    public String getAudio() {
        return Audio;
    }

    public String getAudioDownload() {
        return AudioDownload;
    }

    /**
     * Sent by this provider (shown on the sender's side of the chat).
     */
    public boolean isMensagemEnviada() {
        // Only 2 counts as sent. A client or administrator message, or any unknown value, shows on
        // the other side.
        return DeTipoEntidadeID == 2;
    }

    /**
     * Any value other than 1 or 2 gives the administrator label. That includes 0, which the field
     * keeps when the JSON has no key for it.
     */
    public String getTipoClientePrestadorText(Resources res) {
        if (DeTipoEntidadeID == 1)
            return res.getString(R.string.mensagem_chat_de_cliente);
        if (DeTipoEntidadeID == 2)
            return res.getString(R.string.mensagem_chat_de_prestador);
        return res.getString(R.string.mensagem_chat_de_administrador);
    }

    public int getTentativasDownload() {
        return TentativasDownload;
    }

    public void setTentativasDownload(int tentativasDownload) {
        TentativasDownload = tentativasDownload;
    }

    public AudioWaveView getAudioWaveView() {
        return audioWaveView;
    }

    public void setAudioWaveView(AudioWaveView audioWaveView) {
        this.audioWaveView = audioWaveView;
    }

    public TextView getCronometro() {
        return cronometro;
    }

    public void setCronometro(TextView cronometro) {
        this.cronometro = cronometro;
    }

    public LinearLayout getFrmErroAudio() {
        return frmErroAudio;
    }

    public void setFrmErroAudio(LinearLayout frmErroAudio) {
        this.frmErroAudio = frmErroAudio;
    }

    public ImageButton getBtnPlayAudio() {
        return btnPlayAudio;
    }

    public void setBtnPlayAudio(ImageButton btnPlayAudio) {
        this.btnPlayAudio = btnPlayAudio;
    }

    public TextView getTextErroAudio() {
        return textErroAudio;
    }

    public void setTextErroAudio(TextView textErroAudio) {
        this.textErroAudio = textErroAudio;
    }
}
