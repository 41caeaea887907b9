/*
 * Binds chat messages to rows of two layouts, picked by whether this user sent the message,
 * showing the text, the send time and, when the message names an audio file, an audio row. For
 * audio, bindAudio looks for the file in the audio directory. If the file is missing, bindAudio
 * starts one background DownloadUtil on the first display. On later binds it shows an error frame,
 * whose text and refresh button depend on the message's download count. Each bind also stores the
 * row's views in the message and tags the wave view with the file name, so code holding the
 * message can reach the row and a finishing download can check that the row still shows that
 * audio.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AudioUtil;
import br.com.wellaren.cluberlibrary.prestador.util.DownloadUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

/**
 * Chat bubbles: the provider's messages on one side, the others' on the other, each with its text
 * and, for audio messages, a player row. The play and refresh buttons go to the click listener
 * with the message; the message keeps the row's views so the screen can drive its player.
 */
public class ChatAdapter extends GenericAdapter<MensagemChat, ChatAdapter.ViewHolder> {

    private static final String TAG = "ChatAdapter";

    /**
     * There are two view types: a sent message gets item_chat_enviada and any other gets
     * item_chat_recebida, so RecyclerView only rebinds a recycled row with a message from the same
     * side.
     */
    private static final int ITEM_TYPE_ENVIADA = 0,
                             ITEM_TYPE_RECEBIDA = 1;

    /**
     * Downloads of a missing audio that the user may still ask for with the refresh button; the
     * automatic one on the first display counts as the first.
     */
    private static final int TENTATIVAS_DOWNLOAD = 3;

    public ChatAdapter(Context context, List<MensagemChat> list) {
        super(context, list);
    }

    public ChatAdapter(Context context, List<MensagemChat> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).isMensagemEnviada() ? ITEM_TYPE_ENVIADA : ITEM_TYPE_RECEBIDA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(viewType == ITEM_TYPE_ENVIADA ? R.layout.item_chat_enviada : R.layout.item_chat_recebida, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MensagemChat mensagem = mList.get(position);

        // Audio-only messages have empty text, so the text view is hidden instead of leaving an
        // empty gap; the send time is shown on every row.
        holder.textMensagem.setText(mensagem.getMensagem());
        holder.textMensagem.setVisibility(TextUtils.isEmpty(mensagem.getMensagem()) ? View.GONE : View.VISIBLE);
        holder.textData.setText(AppUtil.formatDateTime(mensagem.getDataHoraEnviou()));

        // A recycled row may have shown audio before, so both branches set the audio row's
        // visibility.
        if (TextUtils.isEmpty(mensagem.getAudio())) {
            holder.layoutAudio.setVisibility(View.GONE);
        } else {
            holder.layoutAudio.setVisibility(View.VISIBLE);
            bindAudio(holder, mensagem);
        }
    }

    private void bindAudio(ViewHolder holder, MensagemChat mensagem) {
        // The message keeps this row's views: a tap on play or refresh drives them through it.
        mensagem.setAudioWaveView(holder.audioWave);
        mensagem.setCronometro(holder.textCronometro);
        mensagem.setFrmErroAudio(holder.layoutErroAudio);
        mensagem.setBtnPlayAudio(holder.btnPlay);
        mensagem.setTextErroAudio(holder.textErroAudio);
        // A download that ends after the row shows another message leaves it alone (DownloadUtil).
        holder.audioWave.setTag(mensagem.getAudio());

        holder.btnPlay.setImageResource(mensagem.isMensagemEnviada() ? R.drawable.ic_twotone_play_circle_24_enviado : R.drawable.ic_twotone_play_circle_24_recebido);
        // These are reset before the file check, because a recycled row would otherwise keep the
        // previous message's wave and duration while a download runs or when reading the file
        // fails.
        holder.audioWave.setRawData(new byte[0]);
        holder.textCronometro.setText(null);

        // The file name from getAudio is appended directly to the audio directory, e.g. directory
        // + "cliente-1.aac".
        String path = AudioUtil.getDirectoryAudio(mContext) + mensagem.getAudio();

        if (new File(path).exists()) {
            holder.layoutErroAudio.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.VISIBLE);
            try {
                holder.audioWave.setRawData(AudioUtil.getBytesFromFile(path));
            } catch (IOException e) {
                // A read failure is only logged: the wave stays empty, but the duration is still
                // read from the file.
                LogUtil.e(TAG, "bindAudio: " + e.getMessage());
            }
            AudioUtil.setTotalTimeFromFile(mContext, holder.textCronometro, path);
        } else if (mensagem.getTentativasDownload() == 0) {
            // Downloaded once on its own; DownloadUtil shows the wave or the error frame when done.
            mensagem.setTentativasDownload(1);
            holder.layoutErroAudio.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.VISIBLE);
            new DownloadUtil(mContext, holder.audioWave, holder.textCronometro, holder.btnPlay, holder.layoutErroAudio)
                    .execute(mensagem.getAudioDownload(), mensagem.getAudio());
        } else {
            // A count of 1 or 2 keeps the refresh button and the retry text; 3 or more hides
            // refresh and shows the final error text.
            boolean esgotou = mensagem.getTentativasDownload() >= TENTATIVAS_DOWNLOAD;
            holder.layoutErroAudio.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.GONE);
            holder.btnRefresh.setVisibility(esgotou ? View.GONE : View.VISIBLE);
            holder.textErroAudio.setText(esgotou ? R.string.msg_mensagem_erro_download_audio : R.string.msg_chat_audio_erro_download);
        }
    }

    /**
     * Holds one row's views, and both buttons use it as their listener, so the adapter's onClick
     * receives the tapped view (play or refresh, told apart by the view) plus the row's position.
     */
    public class ViewHolder extends GenericViewHolder {

        private TextView textMensagem;
        private TextView textData;
        private ViewGroup layoutAudio;
        private ImageButton btnPlay;
        private AudioWaveView audioWave;
        private TextView textCronometro;
        private LinearLayout layoutErroAudio;
        private TextView textErroAudio;
        private ImageButton btnRefresh;

        public ViewHolder(View itemView) {
            super(itemView);

            textMensagem = itemView.findViewById(R.id.item_chat_text_mensagem);
            textData = itemView.findViewById(R.id.item_chat_text_data);
            layoutAudio = itemView.findViewById(R.id.item_chat_layout_audio);
            btnPlay = itemView.findViewById(R.id.text_mensagem_button_play);
            audioWave = itemView.findViewById(R.id.item_chat_audio_wave);
            textCronometro = itemView.findViewById(R.id.item_chat_text_cronometro);
            layoutErroAudio = itemView.findViewById(R.id.item_chat_layout_erro_audio);
            textErroAudio = itemView.findViewById(R.id.item_chat_text_erro_audio);
            btnRefresh = itemView.findViewById(R.id.text_mensagem_button_refresh);

            btnPlay.setOnClickListener(this);
            btnRefresh.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at tap time rather than at bind time, so
            // it stays correct after rows are inserted above it.
            ChatAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
