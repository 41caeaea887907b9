/*
 * Runs the chat of one service request for the logged-in provider. It loads the conversation from
 * a web service, lists it, sends text or recorded audio, and appends messages pushed by local
 * broadcast. The footer switches between text input, a template panel (list, add, edit, delete)
 * and an audio recorder with pause, preview and send, by toggling layout visibility. Received
 * audio and the recorded preview each use their own MediaPlayer, plus a Timer that posts progress
 * to the UI thread. Shared fields hold the recording's file names, the play flags and the
 * chronometer offset, so the entity type must be set before the first requests and recording must
 * stop before preview or upload.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ChatAdapter;
import br.com.wellaren.cluberlibrary.prestador.adapter.MensagemChatTemplateAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChatTemplate;
import br.com.wellaren.cluberlibrary.prestador.classe.UsuariosMensagemChat;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.MensagemChatTemplateActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AudioUtil;
import br.com.wellaren.cluberlibrary.prestador.util.DownloadUtil;
import br.com.wellaren.cluberlibrary.prestador.util.KeyboardUtils;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.CustomErrorView;
import br.com.wellaren.cluberlibrary.prestador.view.ScrollViewWithMaxHeight;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;

import tr.xip.errorview.ErrorView;

public class ChatFragment extends BaseFragment {

    private static final String TAG = "ChatFragment";

    /**
     * Key under which onSaveInstanceState stores the bare recorded file name; onCreateView reads
     * it back to rebuild fileNameAll.
     */
    private static final String STATE_CHAT_AUDIO = "STATE_CHAT_AUDIO";
    private static final String LOG_TAG_DEBUG = "LOG_DEBUG";

    /**
     * Argument key for the chat type. The broadcast receiver also reads the incoming message's
     * chat type under this key, defaulting to 0 when the extra is absent.
     */
    public static final String EXTRA_CHAT_TIPO = "EXTRA_CHAT_TIPO";
    private static final String EXTRA_CHAT_SOLICITACAO = "EXTRA_CHAT_SOLICITACAO";
    private static final String EXTRA_CHAT_DESTINO = "EXTRA_CHAT_DESTINO";

    private static final String EXTRA_CHAT_TIPO_SOLICITACAO = "EXTRA_CHAT_TIPO_SOLICITACAO";

    /**
     * One request code serves both the add and the edit template screens; onActivityResult tells
     * them apart by the returned EXTRA_POSITION.
     */
    private static final int REQUEST_MENSAGEM_CHAT_TEMPLATE = 1001;

    /**
     * Static, so the value assigned in onCreateView is shared by every instance of this fragment
     * and is read by listeners, callbacks and timer tasks.
     */
    private static ChatActivity activity;
    private long usuarioId;
    /**
     * 0 selects the client chat and 1 the administrator chat; getTipoEntidade and exibirDados
     * branch on these two values.
     */
    private int tipoChat;
    private long solicitacaoId;
    /**
     * Compared with 1 in exibirDados to decide whether the conversation is shown for the request's
     * current status.
     */
    private int tipoSolicitacao;
    private UsuariosMensagemChat objUsuariosMensagemChat;

    private long destinoId;
    /**
     * Recipient entity type derived from tipoChat: 1 for chat type 0, 3 for chat type 1, otherwise
     * left at 0, in which case every request leaves the parameter out.
     */
    private int paraTipoEntidadeID;
    /**
     * Id of the received audio message whose play button was last toggled. A value of 0 tells the
     * click handler that no other row needs to be stopped first.
     */
    private long mensagemChatID;

    private SharedPreferences sharedPreferences;
    private ProgressBar progress;
    private ProgressBar progressBtn;
    private ProgressBar progressMsgChTmp;
    private ImageButton btnEnviar;
    private ImageButton btnLista;
    private EditText editMensagem;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewMsgChTmp;
    private ViewGroup layoutMsgChTmp;
    private CustomErrorView errorViewMsgChTmp;
    private MensagemChatTemplateAdapter adapterMsgChTmp;
    private ScrollViewWithMaxHeight scrollViewWithMaxHeight;
    private ChatAdapter adapter;

    private ProgressBar progressBtnAudio;
    private LinearLayout lnlGravarAudio;
    private LinearLayout lnlMensagemTexto;
    private LinearLayout lnlOuvirAudio;
    private ImageButton btnIniciarGravacao;
    private Chronometer chronometer;
    private TextView textCronometroGravacao;
    private LottieAnimationView lavSoundwaveBar;
    private TextView textCronometroAudio;
    private ImageButton btnPlayAudio;
    private ImageButton btnDeletarAudio;
    private ImageButton btnPauseAudio;
    private ImageButton btnEnviarAudio;
    protected AudioWaveView awvAudio;
    /**
     * True while the recorder is capturing; pauseRecording uses it to choose between pausing and
     * resuming.
     */
    private boolean isRecording = false;
    /**
     * Whether a received audio message is playing; the progress timer reads it and the row play
     * button flips it.
     */
    private boolean isRunning = false;
    /**
     * The same flag for the preview of the recording the user has just made, flipped by
     * btnPlayAudio.
     */
    private boolean isRunningG = false;
    /**
     * Set by the delete button and cleared when a new recording starts; enviarAudio skips the
     * upload while it is true.
     */
    private boolean isCanceled = false;
    private MediaRecorder recorder = null;
    /**
     * fileName is the bare name sent to the server and saved across re-creation. fileNameAll is
     * the full path the recorder writes and the preview and upload read. Both are emptied after a
     * successful send or a delete.
     */
    private String fileName = null;
    private String fileNameAll = null;
    private MediaPlayer mediaPlayerG = null;
    /**
     * Milliseconds the chronometer had counted when it was last paused. A value of 0 marks a fresh
     * recording, so chronoStart counts from zero.
     */
    private long mLastStopTime = 0;
    private Timer timerG;

    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Whether the message behind btnPlayer was sent by this user; it chooses between the sent and
     * received icon variants.
     */
    private boolean isMensagemEnviada;


    /**
     * Player, timer and row views for received audio. The four view fields point at the row last
     * tapped and are replaced on each tap, so only one row shows progress at a time.
     */
    private MediaPlayer mediaPlayer = null;
    private Timer timer;
    private ImageButton btnPlayer;
    private AudioWaveView audioWaveView;
    private TextView textTempoCorrente;
    private LinearLayout frmErroAudio;

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    private View.OnClickListener btnEnviarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field sends nothing. Text goes out with an empty audio path, so sendMessage
            // takes its text-only branch.
            String mensagem = editMensagem.getText().toString();
            if (!TextUtils.isEmpty(mensagem)) {
                sendMessage(mensagem, "");
            }
        }
    };

    private View.OnClickListener btnListaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing focus first fires the focus listener with false, which shows the list
            // button and hides send before the panel is toggled.
            editMensagem.clearFocus();

            if (layoutMsgChTmp.getVisibility() == View.VISIBLE) {
                layoutMsgChTmp.setVisibility(View.GONE);
            } else {
                // The keyboard is hidden only when the panel opens; closing the panel leaves the
                // keyboard as it is.
                KeyboardUtils.hideKeyboard(activity);
                layoutMsgChTmp.setVisibility(View.VISIBLE);
            }
        }
    };

    private RecyclerViewListenerHack.OnClickListener listMsgChTmpClickListener = new RecyclerViewListenerHack.OnClickListener() {
        @Override
        public void onClickListener(View view, int position, Object object) {
            // A template row copies its text into the field, which fires the TextWatcher and swaps
            // the list button for send. The add-button row opens the template editor instead.
            if (object instanceof MensagemChatTemplate) {
                MensagemChatTemplate objMensagemChatTemplate = (MensagemChatTemplate) object;
                editMensagem.setText(objMensagemChatTemplate.getMensagem());
            } else if (object instanceof GenericObject) {
                GenericObject objGenericObject = (GenericObject) object;
                if (objGenericObject.isButtonAdd()) {
                    inserirMensagem();
                }
            }
        }
    };

    private RecyclerViewListenerHack.OnLongClickListener listMsgChTmpLongClickListener = new RecyclerViewListenerHack.OnLongClickListener() {
        @Override
        public void onLongPressClickListener(View view, int position, Object object) {
            if (object instanceof MensagemChatTemplate) {
                final MensagemChatTemplate objMensagemChatTemplate = (MensagemChatTemplate) object;
                // Only templates whose provider id matches the logged-in user get the edit/delete
                // popup; long presses on any other template do nothing.
                if (objMensagemChatTemplate.getPrestadorID() == usuarioId) {
                    PopupMenu popup = new PopupMenu(activity, view);
                    popup.inflate(R.menu.popup_mensagem_chat_template);
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.menu_mensagem_chat_template_alterar) {
                                // The position captured at the long press goes to the editor, or
                                // through the delete request's callback params, so it must still
                                // match the row when the result returns.
                                alterarMensagem(objMensagemChatTemplate, position);
                                return true;
                            }
                            if (itemId == R.id.menu_mensagem_chat_template_excluir) {
                                removerMensagem(objMensagemChatTemplate.getMensagemChatTemplateID(), position);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener editMensagemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the field is treated like gaining focus: the template panel closes and send
            // shows if there is text.
            showButtons(true);
        }
    };

    private View.OnFocusChangeListener editMensagemFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            showButtons(hasFocus);
        }
    };

    private TextWatcher editMensagemTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The field length decides the button, so deleting one of several characters keeps
            // the send button.
            if (s.length() > 0) {
                btnLista.setVisibility(View.INVISIBLE);
                btnEnviar.setVisibility(View.VISIBLE);
            } else {
                btnLista.setVisibility(View.VISIBLE);
                btnEnviar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mChatReceiver: " + intent.getAction());
            // Only chat broadcasts are handled. A message is appended only when its request id,
            // destination id and chat type all match this screen. Example: with solicitacaoId 42,
            // destinoId 7 and tipoChat 0, a message is accepted only if it carries 42, 7 and a
            // type extra of 0.
            if (intent.getAction().equals("ACTION_CHAT_MENSAGEM")) {
                MensagemChat objMensagemChat = (MensagemChat) intent.getSerializableExtra(MensagemChat.EXTRA_KEY);
                int pTipoChat = intent.getIntExtra(EXTRA_CHAT_TIPO, 0);

                if (solicitacaoId == objMensagemChat.getSolicitacaoID()
                        && destinoId == objMensagemChat.getDestinoID()
                        && tipoChat == pTipoChat) {
                    onMessageAdded(objMensagemChat);
                }
            }
        }
    };

    private VolleyCallback usuariosMensagemChatVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            // Dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, which has no zone part. The
            // parsed object is kept in objUsuariosMensagemChat for exibirDados.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            JSONObject jsonUsuariosMensagemChat = jsonObject.getJSONObject("UsuariosMensagemChat");
            objUsuariosMensagemChat = gson.fromJson(jsonUsuariosMensagemChat.toString(), UsuariosMensagemChat.class);
            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "usuariosMensagemChatVolleyCallback: onError: " + errorMessage);
            // On failure the data area is replaced by the error view. Retry reruns carregarDados,
            // which hides the error and disables input again.
            progress.setVisibility(View.GONE);
            showErrorView(errorMessage, getString(R.string.msg_mensagem_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    private VolleyCallback enviarMensagemVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            String jsonMensagemChat = jsonObject.getString("MensagemChat");
            MensagemChat objMensagemChat = gson.fromJson(jsonMensagemChat, MensagemChat.class);
            // The server's stored copy is appended rather than the local text, so the new row
            // carries the id and fields the server assigned.
            onMessageAdded(objMensagemChat);

            // Returns the footer to text mode and restores the recorder buttons that enviarAudio
            // disabled, ready for the next recording.
            lnlGravarAudio.setVisibility(View.GONE);
            lnlMensagemTexto.setVisibility(View.VISIBLE);
            btnDeletarAudio.setImageResource(R.drawable.ic_baseline_delete_forever_24);
            btnDeletarAudio.setEnabled(true);
            btnPauseAudio.setImageResource(R.drawable.ic_twotone_pause_circle_24_gravado);
            btnPauseAudio.setEnabled(true);
            progressBtn.setVisibility(View.INVISIBLE);
            progressBtnAudio.setVisibility(View.INVISIBLE);
            editMensagem.setText(null);
            editMensagem.clearFocus();
            btnEnviarAudio.setVisibility(View.VISIBLE);

            // Clearing both names keeps onResume from reopening the sent recording and keeps
            // enviarAudio from sending it again.
            fileNameAll = "";
            fileName = "";
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "enviarMensagemVolleyCallback: onError: " + errorMessage);
            showErrorToast(activity, errorMessage, getString(R.string.msg_enviar_mensagem_erro_erro_default));
            progressBtn.setVisibility(View.INVISIBLE);
            progressBtnAudio.setVisibility(View.INVISIBLE);
            // After a failed audio send the file is still on disk, so its waveform is reloaded and
            // delete is re-enabled; the user can then send again or discard it.
            if (!TextUtils.isEmpty(fileNameAll)) {
                CarregarAudioGravado();
                btnDeletarAudio.setImageResource(R.drawable.ic_baseline_delete_forever_24);
                btnDeletarAudio.setEnabled(true);
            }
            // Both send buttons come back in either case, because sendMessage hid both of them
            // whatever kind of message was sent.
            btnEnviar.setVisibility(View.VISIBLE);
            btnEnviarAudio.setVisibility(View.VISIBLE);
        }
    };

    private VolleyCallback listarMensagensVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            progressMsgChTmp.setVisibility(View.GONE);
            JSONArray jsonMensagensChatTemplate = jsonObject.getJSONArray("MensagemChatTemplate");
            Type listType = new TypeToken<ArrayList<MensagemChatTemplate>>() {
            }.getType();
            // The adapter is rebuilt from the fresh list on each successful load, and the
            // add-button row is then appended as the last row. Nothing is shown when the parsed
            // list is null.
            List<Object> lstMensagensChatTemplate = new Gson().fromJson(jsonMensagensChatTemplate.toString(), listType);
            if (activity != null && lstMensagensChatTemplate != null) {
                adapterMsgChTmp = new MensagemChatTemplateAdapter(activity, lstMensagensChatTemplate, listMsgChTmpClickListener, listMsgChTmpLongClickListener);
                recyclerViewMsgChTmp.setAdapter(adapterMsgChTmp);
                adapterMsgChTmp.add(GenericObject.createButtonNew(getString(R.string.chat_mensagem_chat_template_listar_btn_ins)));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "listarMensagensVolleyCallback: onError: " + errorMessage);
            progressMsgChTmp.setVisibility(View.GONE);
            // The panel's list is swapped for its own error view, whose retry reloads the
            // templates through listarMensagens.
            String mensagem = errorMessage.getMessageOrDefault(getString(R.string.msg_chat_mensagem_chat_template_listar_erro_default));
            recyclerViewMsgChTmp.setVisibility(View.GONE);
            errorViewMsgChTmp.setVisibility(View.VISIBLE);
            errorViewMsgChTmp.setSubtitle(mensagem);
            errorViewMsgChTmp.setRetryText(R.string.app_error_view_retry);
            errorViewMsgChTmp.setRetryListener(new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarMensagens();
                }
            });
        }
    };

    private VolleyCallbackParams removerMensagemVolleyCallback = new VolleyCallbackParams() {
        @Override
        public void onSuccess(JSONObject jsonObject, Map<String, Object> callbackParams) throws JSONException {
            progressMsgChTmp.setVisibility(View.GONE);
            // The row index returns through the callback params set in removerMensagem, so the
            // local list changes only after the server confirms the delete.
            adapterMsgChTmp.removeItem((Integer) callbackParams.get("position"));
        }

        @Override
        public void onError(ErrorMessage errorMessage, Map<String, Object> callbackParams) {
            LogUtil.d(TAG, "removerMensagemVolleyCallback: onError: " + errorMessage);
            progressMsgChTmp.setVisibility(View.GONE);
            // A failed delete leaves the row in place and only shows a toast.
            showErrorToast(activity, errorMessage, getString(R.string.msg_chat_mensagem_chat_template_excluir_erro_default));
        }
    };

    private RecyclerViewListenerHack.OnClickListener listMsgClickListener = new RecyclerViewListenerHack.OnClickListener<MensagemChat>() {
        @Override
        public void onClickListener(View view, int position, MensagemChat obj) {
            int id = view.getId();
            if (id == R.id.text_mensagem_button_play) {
                // Trace: while message A plays, a tap on B finds isRunning true and a different
                // id. The block stops A and resets A's icon, because btnPlayer and
                // isMensagemEnviada still point at A. isRunning is then false, so the toggle below
                // starts B. A second tap on A itself skips this block, and the toggle stops A.
                if (isRunning && mensagemChatID > 0 && mensagemChatID != obj.getMensagemChatID()) {
                    mensagemChatID = 0;
                    onPlay(false, null, null);
                    isRunning = false;
                    if (isMensagemEnviada) {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_enviado);
                    } else {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_recebido);
                    }
                }

                // Only now do the shared fields move to the tapped row; the block above needs them
                // still pointing at the previous one.
                mensagemChatID = obj.getMensagemChatID();
                isMensagemEnviada = obj.isMensagemEnviada();

                isRunning = !isRunning;
                btnPlayer = (ImageButton) view;
                if (isRunning) {
                    if (isMensagemEnviada) {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_pause_circle_24_enviado);
                    } else {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_pause_circle_24_recebido);
                    }
                } else {
                    if (isMensagemEnviada) {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_enviado);
                    } else {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_recebido);
                    }
                }
                // The row's waveform, elapsed-time text and error frame become the targets of the
                // progress timer and the downloader.
                audioWaveView = obj.getAudioWaveView();
                textTempoCorrente = obj.getCronometro();
                frmErroAudio = obj.getFrmErroAudio();

                onPlay(isRunning, obj.getAudio(), obj.getAudioDownload());
            } else if (id == R.id.text_mensagem_button_refresh) {
                // Refresh forces a new download. The cached copy, if any, is deleted and the
                // attempt counter is raised before fetching again. Errors from the delete are
                // ignored.
                File file = new File(AudioUtil.getDirectoryAudio(activity) + obj.getAudio());
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception ex) {
                    }
                }
                obj.setTentativasDownload(obj.getTentativasDownload() + 1);

                audioWaveView = obj.getAudioWaveView();
                textTempoCorrente = obj.getCronometro();
                btnPlayer = obj.getBtnPlayAudio();
                frmErroAudio = obj.getFrmErroAudio();
                frmErroAudio.setVisibility(View.GONE);

                // The download task runs in the background without blocking the UI thread.
                new DownloadUtil(activity, audioWaveView, textTempoCorrente, btnPlayer, frmErroAudio).execute(obj.getAudioDownload(), obj.getAudio());

                // From the third attempt on, the row shows the download error text and the refresh
                // button hides, while the download started on that same tap still runs. Example:
                // counts 1 and 2 keep the button; the third tap makes the count 3 and hides it.
                if (obj.getTentativasDownload() >= 3) {
                    obj.getTextErroAudio().setText(R.string.msg_mensagem_erro_download_audio);
                    view.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * The values travel in the arguments Bundle, so they are available again when the fragment is
     * re-created; onCreate reads them back.
     */
    public static ChatFragment newInstance(int tipoChat, long solicitacaoId, long destinoId, int tipoSolicitacao) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHAT_TIPO, tipoChat);
        args.putLong(EXTRA_CHAT_SOLICITACAO, solicitacaoId);
        args.putLong(EXTRA_CHAT_DESTINO, destinoId);
        args.putInt(EXTRA_CHAT_TIPO_SOLICITACAO, tipoSolicitacao);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tipoChat = getArguments().getInt(EXTRA_CHAT_TIPO);
            solicitacaoId = getArguments().getLong(EXTRA_CHAT_SOLICITACAO);
            destinoId = getArguments().getLong(EXTRA_CHAT_DESTINO);
            tipoSolicitacao = getArguments().getInt(EXTRA_CHAT_TIPO_SOLICITACAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        setupErrorView(view, R.id.error_view, R.id.view_data);

        // The host must be a ChatActivity, because the cast throws otherwise.
        activity = ((ChatActivity) getActivity());
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        progress = view.findViewById(R.id.chat_progress);
        progressBtn = view.findViewById(R.id.chat_progress_btn);
        progressMsgChTmp = view.findViewById(R.id.chat_progress_msg_ch_tmp);
        editMensagem = view.findViewById(R.id.chat_text_mensagem);
        btnEnviar = view.findViewById(R.id.chat_btn_enviar);
        btnLista = view.findViewById(R.id.chat_btn_lista);
        recyclerView = view.findViewById(R.id.chat_recyclerView);
        recyclerViewMsgChTmp = view.findViewById(R.id.chat_recyclerView_msg_ch_tmp);
        layoutMsgChTmp = view.findViewById(R.id.chat_layout_msg_ch_tmp);
        errorViewMsgChTmp = view.findViewById(R.id.chat_error_view_msg_ch_tmp);
        scrollViewWithMaxHeight = view.findViewById(R.id.chat_scrollview_msg_ch_tmp);

        progressBtnAudio = view.findViewById(R.id.chat_progress_btn_audio);
        btnIniciarGravacao = view.findViewById(R.id.chat_btn_gravar_audio);
        lnlGravarAudio = view.findViewById(R.id.chat_layout_gravar_audio);
        lnlMensagemTexto = view.findViewById(R.id.chat_layout_footer);
        lnlOuvirAudio = view.findViewById(R.id.chat_layout_audio_bar);
        textCronometroGravacao = view.findViewById(R.id.chat_text_cronometro_gravacao);
        chronometer = view.findViewById(R.id.chat_chronometer);
        lavSoundwaveBar = view.findViewById(R.id.chat_soundwave_bar);
        btnPlayAudio = view.findViewById(R.id.chat_btn_play_audio);
        awvAudio = view.findViewById(R.id.chat_audiowave);
        textCronometroAudio = view.findViewById(R.id.chat_cronometro_audio);
        btnDeletarAudio = view.findViewById(R.id.chat_btn_deletar_audio);
        btnPauseAudio = view.findViewById(R.id.chat_btn_pausar_gravacao_audio);
        btnEnviarAudio = view.findViewById(R.id.chat_btn_enviar_audio);

        LinearLayoutManager lLayout = new LinearLayoutManager(activity);
        lLayout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lLayout);
        // The chat list is marked fixed-size. The template list is not, since its container grows
        // with its rows up to the scroll view's maximum height.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lLayoutMsgChTmp = new LinearLayoutManager(activity);
        lLayoutMsgChTmp.setOrientation(RecyclerView.VERTICAL);
        recyclerViewMsgChTmp.setLayoutManager(lLayoutMsgChTmp);
        recyclerViewMsgChTmp.setHasFixedSize(false);
        recyclerViewMsgChTmp.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, 1, 8, 8));

        editMensagem.setOnFocusChangeListener(editMensagemFocusChangeListener);
        editMensagem.addTextChangedListener(editMensagemTextWatcher);
        editMensagem.setOnClickListener(editMensagemClickListener);
        btnEnviar.setOnClickListener(btnEnviarClickListener);
        btnLista.setOnClickListener(btnListaClickListener);
        btnIniciarGravacao.setOnClickListener(btnAudioClickListener);
        btnDeletarAudio.setOnClickListener(btnDeletarAudioClickListener);
        btnPlayAudio.setOnClickListener(btnPlayAudioClickListener);
        btnEnviarAudio.setOnClickListener(btnEnviarAudioClickListener);
        btnPauseAudio.setOnClickListener(btnPauseAudioClickListener);

        // MediaRecorder has no pause below Android N, so on those versions the pause button shows
        // a stop icon and pauseRecording stops the recording instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            btnPauseAudio.setImageResource(R.drawable.ic_baseline_stop_circle_24);
        }

        // The record button shows only when the stored preference flag is true; it is hidden by
        // default.
        btnIniciarGravacao.setVisibility(sharedPreferences.getBoolean(" UTILIZA_AUDIO_CHAT", false) ? View.VISIBLE : View.GONE);

        // Registrando o BroadcastReceiver do Chat
        IntentFilter mActionsFilter = new IntentFilter();
        mActionsFilter.addAction("ACTION_CHAT_MENSAGEM");
        // Registered on the application context, the receiver stays active until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(mChatReceiver, mActionsFilter);

        // Read before listarMensagens, which sends it as prestadorID; it falls back to 0 when
        // nothing is stored.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        // The template panel may grow to 40% of the screen height. Example: a 2000 px screen caps
        // it at 800 px.
        scrollViewWithMaxHeight.setMaxHeight((int) (AppUtil.getScreenHeight() * 0.4));

        // Order matters: getTipoEntidade sets paraTipoEntidadeID, which both of the following
        // requests include when it is positive.
        getTipoEntidade();
        listarMensagens();
        carregarDados();

        // Makes sure an Audio folder exists in the external cache directory; mkdir creates only
        // this last level.
        File cacheDir = new File(activity.getExternalCacheDir().getAbsolutePath(), "Audio");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        if (savedInstanceState != null) {
            // Rebuilds the full path from the saved name.
            fileName = savedInstanceState.getString(STATE_CHAT_AUDIO);
            // onResume then finds this file and reopens the recorder footer in preview mode.
            if (!TextUtils.isEmpty(fileName)) {
                fileNameAll = AudioUtil.getDirectoryAudio(activity) + fileName;
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stopping first finalizes the file on disk, so the saved name refers to a complete
        // recording. A recording does not continue across re-creation.
        stopRecording();
        savedInstanceState.putString(STATE_CHAT_AUDIO, fileName);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // A recording left over from before re-creation is reopened in preview mode, with the
        // recorder footer shown and the waveform loaded.
        if (!TextUtils.isEmpty(fileNameAll) && new File(fileNameAll).exists()) {
            lnlGravarAudio.setVisibility(View.VISIBLE);
            lnlMensagemTexto.setVisibility(View.GONE);
            CarregarAudioGravado();
            // Pause is disabled and shows the mic-off icon, because the recorder was stopped and
            // cannot be resumed on this file.
            btnPauseAudio.setEnabled(false);
            btnPauseAudio.setImageResource(R.drawable.ic_baseline_mic_off_24);
        }
        super.onResume();
    }

    private void showButtons(boolean hasFocus) {
        if (hasFocus) {
            layoutMsgChTmp.setVisibility(View.GONE);
        }

        // Send shows only when the field has focus and holds text. When focus is lost, the list
        // button returns even if text remains.
        if (hasFocus && !TextUtils.isEmpty(editMensagem.getText())) {
            btnLista.setVisibility(View.INVISIBLE);
            btnEnviar.setVisibility(View.VISIBLE);
        } else {
            btnLista.setVisibility(View.VISIBLE);
            btnEnviar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each load hides the error view and locks input. loadMessages unlocks it later; the status
     * branch in exibirDados does not.
     */
    private void carregarDados() {
        hideErrorView();
        showButtons(false);
        setMessageInputEnabled(false);
        consultarSolicitacao(solicitacaoId);
    }

    private void consultarSolicitacao(long solicitacaoId) {
        progress.setVisibility(View.VISIBLE);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChat/MensagemChatBySolicitacaoID";
        Map<String, String> params = new HashMap<String, String>();
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        params.put("destinoID", String.valueOf(destinoId));
        // The sender type is always 2, and paraTipoEntidadeID is sent only when it is known.
        params.put("deTipoEntidadeID", String.valueOf(2));
        if (paraTipoEntidadeID > 0) {
            params.put("paraTipoEntidadeID", String.valueOf(paraTipoEntidadeID));
        }

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params,
                usuariosMensagemChatVolleyCallback, TAG, "USUARIOS_MENSAGEM_CHAT_CONSULTAR");
    }

    private void listarMensagens() {
        recyclerViewMsgChTmp.setVisibility(View.VISIBLE);
        progressMsgChTmp.setVisibility(View.VISIBLE);
        errorViewMsgChTmp.setVisibility(View.GONE);

        // Templates are fetched per provider and filtered by recipient type when one is set. The
        // panel is first reset to its list-with-spinner state.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChatTemplate/MensagensPrestador";
        Map<String, String> params = new HashMap<String, String>();
        params.put("prestadorID", String.valueOf(usuarioId));
        if (paraTipoEntidadeID > 0) {
            params.put("paraTipoEntidadeID", String.valueOf(paraTipoEntidadeID));
        }

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params,
                listarMensagensVolleyCallback, TAG, "MENSAGEM_CHAT_TEMPLATE_LISTAR");
    }

    private void inserirMensagem() {
        // Opens the editor without a template or position. onActivityResult appends the returned
        // template unless a position of zero or more comes back.
        Intent intent = new Intent(activity, MensagemChatTemplateActivity.class);
        intent.putExtra("EXTRA_PARA_TIPO_ENTIDADE_ID", paraTipoEntidadeID);
        startActivityForResult(intent, REQUEST_MENSAGEM_CHAT_TEMPLATE);
    }

    private void alterarMensagem(MensagemChatTemplate objMensagemChatTemplate, int position) {
        Intent intent = new Intent(activity, MensagemChatTemplateActivity.class);
        intent.putExtra(MensagemChatTemplate.EXTRA_KEY, objMensagemChatTemplate);
        intent.putExtra("EXTRA_POSITION", position);
        startActivityForResult(intent, REQUEST_MENSAGEM_CHAT_TEMPLATE);
    }

    private void removerMensagem(long mensagemChatTemplateID, int position) {
        progressMsgChTmp.setVisibility(View.VISIBLE);
        // The template id goes in the URL path with an empty parameter map; the position travels
        // only in callbackParams and is not sent.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChatTemplate/" + mensagemChatTemplateID;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> callbackParams = new HashMap<>();
        callbackParams.put("position", position);
        VolleyController.getInstance(activity).makeRequest(Request.Method.DELETE, url, params,
                removerMensagemVolleyCallback, callbackParams, TAG, "MENSAGEM_CHAT_TEMPLATE_EXCLUIR");
    }

    private void exibirDados() {
        // For requests of type 1 whose status is neither 2 nor 3, the conversation is not loaded:
        // only the spinner hides, and input stays disabled from carregarDados. Example: type 1
        // with status 2 shows the chat; with status 4 it does not.
        if (tipoSolicitacao == 1
                && objUsuariosMensagemChat.getStatusSolicitacaoID() != 2L
                && objUsuariosMensagemChat.getStatusSolicitacaoID() != 3L) {
            progress.setVisibility(View.GONE);
        } else {
            // The toolbar shows the client for chat type 0 and the administrator for type 1; any
            // other type leaves the toolbar unchanged.
            if (tipoChat == 0) {
                activity.setToolbarData(objUsuariosMensagemChat.getClienteFoto(), objUsuariosMensagemChat.getClienteNome(), getString(R.string.tab_item_chat_clienteprestador));
            } else if (tipoChat == 1) {
                activity.setToolbarData(objUsuariosMensagemChat.getAdministradorFoto(), objUsuariosMensagemChat.getAdministradorNome(), getString(R.string.tab_item_chat_admin));
            }
            loadMessages(objUsuariosMensagemChat.getLstMensagemChat());
        }
    }

    private void loadMessages(List<MensagemChat> lstMensagemChat) {
        // A null list creates no adapter, so the first message sent or received builds one in
        // onMessageAdded. Input is enabled either way.
        if (lstMensagemChat != null) {
            adapter = new ChatAdapter(activity, lstMensagemChat, listMsgClickListener, null);
            recyclerView.setAdapter(adapter);
            // Scrolling waits for the next pre-draw, after the new rows are laid out. The listener
            // removes itself so it runs once, and any exception is swallowed.
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
        }
        setMessageInputEnabled(true);
        progress.setVisibility(View.GONE);
    }

    private void sendMessage(String mensagem, String PathAudio) {
        // Both send buttons hide and both spinners show for either kind of message; the response
        // callback restores them.
        btnEnviar.setVisibility(View.INVISIBLE);
        progressBtn.setVisibility(View.VISIBLE);
        btnEnviarAudio.setVisibility(View.INVISIBLE);
        progressBtnAudio.setVisibility(View.VISIBLE);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChat/EnviarMensagemAudio";
        // The entity types are appended to the URL itself, while the message fields go into
        // params.
        url += "?deTipoEntidadeID=2";
        if (paraTipoEntidadeID > 0) {
            url += "&paraTipoEntidadeID=" + paraTipoEntidadeID;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("PrestadorID", String.valueOf(usuarioId));
        params.put("SolicitacaoID", String.valueOf(solicitacaoId));
        params.put("Mensagem", mensagem);
        if (destinoId > 0) {
            params.put("DestinoID", String.valueOf(destinoId));
        }
        // PathAudio must not be null. For audio, the server gets the file name plus the whole file
        // at fileNameAll as Base64, so the name and the path must refer to the same recording.
        if (!PathAudio.isEmpty()) {
            params.put("Audio", PathAudio);
            params.put("Arquivo", AudioUtil.getBase64StringFromFile(fileNameAll));
        }

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                enviarMensagemVolleyCallback, TAG, "ENVIAR_MENSAGEM_CHAT");
    }

    private void setMessageInputEnabled(final boolean enabled) {
        // Posted to the UI thread, so callers on any thread may use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnLista.setEnabled(enabled);
                btnEnviar.setEnabled(enabled);
                editMensagem.setEnabled(enabled);
            }
        });
    }

    private void getTipoEntidade() {
        // Example: tipoChat 0 gives 1 and tipoChat 1 gives 3. Any other value leaves the field at
        // 0, so requests omit paraTipoEntidadeID.
        if (tipoChat == 0) {
            paraTipoEntidadeID = 1;
        } else if (tipoChat == 1) {
            paraTipoEntidadeID = 3;
        }
    }

    public int getTipoChat() {
        return tipoChat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreateView. The players and the recorder are
        // released and nulled, so later null checks see them as gone.
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .unregisterReceiver(mChatReceiver);
        if (editMensagem != null) {
            editMensagem.removeTextChangedListener(editMensagemTextWatcher);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerG != null) {
            mediaPlayerG.release();
            mediaPlayerG = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Both the received-audio timer and the preview timer are cancelled here.
        Timer timer = this.timer;
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        if (timerG != null) {
            timerG.cancel();
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the requests tagged with TAG under the four names used by the request methods of
        // this class.
        VolleyController.getInstance(activity).cancelRequest(TAG, "USUARIOS_MENSAGEM_CHAT_CONSULTAR",
                "MENSAGEM_CHAT_TEMPLATE_LISTAR", "MENSAGEM_CHAT_TEMPLATE_EXCLUIR", "ENVIAR_MENSAGEM_CHAT");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A position of zero or more means an edit, and that row is replaced. Otherwise the
        // template is new: it is added and the list scrolls to its last row.
        if (requestCode == REQUEST_MENSAGEM_CHAT_TEMPLATE && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("EXTRA_POSITION", -1);
            MensagemChatTemplate objMensagemChatTemplate = (MensagemChatTemplate) data.getSerializableExtra(MensagemChatTemplate.EXTRA_KEY);
            if (position > -1) {
                adapterMsgChTmp.changeItem(position, objMensagemChatTemplate);
            } else {
                adapterMsgChTmp.addMensagem(objMensagemChatTemplate);
                recyclerViewMsgChTmp.scrollToPosition(adapterMsgChTmp.getItemCount() - 1);
            }
        }
    }

    public void onMessageAdded(MensagemChat objMensagemChat) {
        // When no list was loaded yet, the first message starts a new adapter built with the
        // two-argument constructor, which gets no click listener here. Scrolling waits for layout,
        // as in loadMessages.
        if (adapter == null) {
            List<MensagemChat> lstMensagemChat = new ArrayList<MensagemChat>();
            lstMensagemChat.add(objMensagemChat);
            adapter = new ChatAdapter(activity, lstMensagemChat);
            recyclerView.setAdapter(adapter);
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
        } else {
            // With a list already present, the message is appended and the list scrolls smoothly
            // to it.
            adapter.add(objMensagemChat);
            recyclerView.smoothScrollToPosition(adapter.getList().size() - 1);
        }
    }

    /**
     * Each tick creates a fresh task bound to the static activity; requireNonNull throws inside
     * the timer thread if that field is null.
     */
    private class MainTimer extends TimerTask {
        @Override
        public void run() {
            new UpdateMessageListTask(
                    Objects.requireNonNull(activity)
            ).run();
        }
    }

    /**
     * Keeps its own activity reference, taken when the tick ran, and posts its work to that
     * activity's UI thread.
     */
    class UpdateMessageListTask implements Runnable {
        private ChatActivity activity;

        UpdateMessageListTask(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                if (mediaPlayer != null && isRunning) {
                    // Progress is a percentage: 100 divided by the duration, times the position.
                    // Example: 5000 ms into a 20000 ms clip gives 100 / 20000 * 5000 = 25.
                    float valPercentage = 100f / mediaPlayer.getDuration() * mediaPlayer.getCurrentPosition();
                    audioWaveView.setProgress(valPercentage);
                    textTempoCorrente.setText(formatDuration(mediaPlayer.getCurrentPosition()));
                }
            });
        }
    }

    /**
     * true plays the file named audio, downloading from nomeArquivo first if needed; false stops
     * and releases the player.
     */
    private void onPlay(boolean start, String audio, String nomeArquivo) {
        if (start) {
            startPlaying(audio, nomeArquivo);
        } else {
            stopPlaying();
        }
    }

    private void startPlaying(String fileName, String nomeArquivo) {

        // Only one received audio plays at a time, so the old player is released before a new one
        // is created.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            File file = new File(AudioUtil.getDirectoryAudio(activity) + fileName);
            if (!file.exists()) {
                // Downloads the file first when it is not cached, off the UI thread, and plays it
                // once it is there, unless the user paused, chose another audio or left meanwhile;
                // on failure the row shows its error frame.
                final MediaPlayer player = mediaPlayer;
                new DownloadUtil(activity, audioWaveView, textTempoCorrente, btnPlayer, frmErroAudio) {
                    @Override
                    protected void onPostExecute(String path) {
                        super.onPostExecute(path);
                        if (path != null && isRunning && mediaPlayer == player)
                            startPlaying(fileName, nomeArquivo);
                    }
                }.execute(nomeArquivo, fileName);
                return;
            }
            mediaPlayer.setDataSource(AudioUtil.getDirectoryAudio(activity) + fileName);

            mediaPlayer.prepare();
            // The timer fires every millisecond, and each tick posts a progress update to the UI
            // thread. It replaces the timer field, so stopPlaying and completion cancel only the
            // latest timer.
            timer = new Timer();
            timer.schedule(new MainTimer(), 0, 1);
            // The prepared listener sets the waveform's expansion duration from the clip length;
            // the progress listener's callbacks do nothing.
            mediaPlayer.setOnPreparedListener(mp -> {
                audioWaveView.setExpansionDuration(mp.getDuration());
                audioWaveView.setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgressChanged(float progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTracking(float progress) {

                    }

                    @Override
                    public void onStopTracking(float progress) {

                    }
                });
                final int sessionId = mp.getAudioSessionId();
            });
            mediaPlayer.start();
            // On completion the row's icon returns to play, the flag clears, the timer stops and
            // the waveform resets. The player itself remains until the next start or stop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (isMensagemEnviada) {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_enviado);
                    } else {
                        btnPlayer.setImageResource(R.drawable.ic_twotone_play_circle_24_recebido);
                    }
                    isRunning = false;
                    timer.cancel();
                    audioWaveView.setProgress(0);
                }
            });
        } catch (IOException e) {
            LogUtil.e(LOG_TAG_DEBUG, "startPlaying() failed");
        }
    }

    /**
     * Splits milliseconds into zero-padded minutes and seconds, dropping fractions. Example:
     * 125900 ms gives 125 s, shown as "02:05". Minutes are not capped at 59, so 3725000 ms gives
     * "62:05".
     */
    private String formatDuration(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
    }

    /**
     * Shows the clip's full length in the row before releasing the player, then resets the
     * waveform. Errors are logged, not thrown.
     */
    private void stopPlaying() {
        try {

            if (timer != null) {
                timer.cancel();
            }
            if (mediaPlayer != null) {
                textTempoCorrente.setText(formatDuration(mediaPlayer.getDuration()));
                mediaPlayer.release();
                mediaPlayer = null;
                audioWaveView.setProgress(0);
            }
        } catch (Exception ex) {
            LogUtil.d(LOG_TAG_DEBUG, ex.getMessage());
        }
    }

    private View.OnClickListener btnAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isRecording = true;
            // A new recording resets mLastStopTime so the chronometer starts at zero, and it
            // re-enables the pause button.
            mLastStopTime = 0;
            btnPauseAudio.setEnabled(true);

            // Permissão de gravação de áudio
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, a request is made and starting the recording is left to
                // onRequestPermissionsResult.
                requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
            } else {
                startRecording();
            }
        }
    };

    private View.OnClickListener btnDeletarAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deleting stops both preview and recording, returns to text mode, removes the file
            // and clears both names. isCanceled keeps a later enviarAudio from sending.
            isRecording = false;
            isCanceled = true;
            stopPlayingG();
            stopRecording();
            lnlGravarAudio.setVisibility(View.GONE);
            lnlMensagemTexto.setVisibility(View.VISIBLE);

            File fileG = new File(fileNameAll);
            if (fileG.exists()) {
                boolean deleted = fileG.delete();
                if (deleted) {
                    LogUtil.d(LOG_TAG_DEBUG, "Audio deletado :" + fileNameAll);
                } else {
                    LogUtil.d(LOG_TAG_DEBUG, "Audio não encontrado :" + fileNameAll);
                }

            }
            fileNameAll = "";
            fileName = "";
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // The record button asks with this code; once granted, the recording it was
                // pressed for starts. An empty grantResults here would throw.
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionToRecordAccepted) startRecording();
                break;
        }
        // Any result that leaves the flag false closes the host activity, including results for
        // other request codes.
        if (!permissionToRecordAccepted) activity.finish();
    }

    private void startPlayingG() {
        try {
            if (mediaPlayerG != null) {
                mediaPlayerG.release();
            }
            mediaPlayerG = new MediaPlayer();
            // The recorder is stopped before the file is read, because the preview plays the file
            // the recorder writes. After this the recording cannot be resumed, hence the disabled
            // mic-off pause button.
            stopRecording();

            btnPauseAudio.setEnabled(false);
            btnPauseAudio.setImageResource(R.drawable.ic_baseline_mic_off_24);

            mediaPlayerG.setDataSource(fileNameAll);
            mediaPlayerG.prepare();
            timerG = new Timer();
            // The same 1 ms progress timer as for received audio, driving the preview waveform and
            // its elapsed time.
            timerG.schedule(new MainTimerG(), 0, 1);
            mediaPlayerG.setOnPreparedListener(mp -> {
                awvAudio.setExpansionDuration(mp.getDuration());
            });
            mediaPlayerG.start();
            mediaPlayerG.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btnPlayAudio.setImageResource(R.drawable.ic_twotone_play_circle_24_gravado);
                    isRunningG = false;
                    timerG.cancel();
                    awvAudio.setProgress(0);
                }
            });
        } catch (Exception ex) {
            // Any failure, such as a missing file, resets the icon and the flag so the next tap
            // tries again.
            LogUtil.e(LOG_TAG_DEBUG, "startPlayingG() failed: " + ex.getMessage());
            btnPlayAudio.setImageResource(R.drawable.ic_twotone_play_circle_24_gravado);
            isRunningG = false;
        }
    }

    private class MainTimerG extends TimerTask {
        @Override
        public void run() {
            new UpdateMessageListTaskG(
                    Objects.requireNonNull(activity)
            ).run();
        }
    }

    class UpdateMessageListTaskG implements Runnable {
        private ChatActivity activity;

        UpdateMessageListTaskG(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                try {
                    if (mediaPlayerG != null && isRunningG) {
                        // The same percentage as for received audio: 3000 ms into a 12000 ms
                        // preview gives 25. Exceptions are caught because the player may be
                        // released between the check and the call.
                        float valPercentage = 100f / mediaPlayerG.getDuration() * mediaPlayerG.getCurrentPosition();
                        awvAudio.setProgress(valPercentage);
                        textCronometroAudio.setText(formatDuration(mediaPlayerG.getCurrentPosition()));
                    }
                } catch (Exception ex) {
                    LogUtil.d(LOG_TAG_DEBUG, ex.getMessage());
                }
            });
        }
    }

    /**
     * Can be called when nothing is playing: then only the flag, the icon and an existing timer
     * are touched.
     */
    private void stopPlayingG() {
        try {
            isRunningG = false;
            btnPlayAudio.setImageResource(R.drawable.ic_twotone_play_circle_24_gravado);

            if (timerG != null) {
                timerG.cancel();
            }
            if (mediaPlayerG != null) {
                textCronometroAudio.setText(formatDuration(mediaPlayerG.getDuration()));
                mediaPlayerG.release();
                mediaPlayerG = null;
                awvAudio.setProgress(0);
            }
        } catch (Exception ex) {
            LogUtil.d(LOG_TAG_DEBUG, ex.getMessage());
        }
    }

    private void startRecording() {
        try {

            // Hides the keyboard before the recorder footer replaces the text footer.
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }

            lnlGravarAudio.setVisibility(View.VISIBLE);
            lnlMensagemTexto.setVisibility(View.GONE);
            lnlOuvirAudio.setVisibility(View.GONE);
            btnPauseAudio.setImageResource(R.drawable.ic_baseline_pause_circle_24);
            btnDeletarAudio.setImageResource(R.drawable.ic_baseline_delete_forever_24);
            textCronometroAudio.setText("00:00");
            lavSoundwaveBar.setVisibility(View.VISIBLE);
            lavSoundwaveBar.playAnimation();
            textCronometroGravacao.setText(activity.getString(R.string.msg_enviar_audio_gravando));
            isCanceled = false;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar calendar = Calendar.getInstance();
            // Names the file from the request id, the user id and the current local time. Example:
            // request 42 and user 7 give 42_P7_, then fourteen yyyyMMddHHmmss digits, then .aac.
            // Two recordings started in the same second get the same name.
            fileName = String.valueOf(solicitacaoId) + "_P" + String.valueOf(usuarioId) + "_" + dateFormat.format(calendar.getTime()) + ".aac";
            fileNameAll = AudioUtil.getDirectoryAudio(activity) + fileName;

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, output file and encoder, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setOutputFile(fileNameAll);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.prepare();
            recorder.start();

            // The chronometer and the recording text are shown only once the recorder has started.
            chronometer.setVisibility(View.VISIBLE);
            textCronometroGravacao.setVisibility(View.VISIBLE);
            textCronometroGravacao.setGravity(Gravity.CENTER_VERTICAL);
            textCronometroGravacao.setText(activity.getString(R.string.msg_enviar_audio_gravando));
            chronoStart();

        } catch (Exception e) {
            LogUtil.e(LOG_TAG_DEBUG, "startRecording() failed");
        }
    }

    private void stopRecording() {
        try {
            isRecording = false;
            // With no active recorder this throws and is caught, so the views after it are left as
            // they are.
            recorder.stop();
            recorder.release();
            recorder = null;

            textCronometroGravacao.setVisibility(View.GONE);

            chronometer.setVisibility(View.GONE);

            // Shows the total length of the finished file in the preview's time text.
            AudioUtil.setTotalTimeFromFile(activity, textCronometroAudio, fileNameAll);

        } catch (Exception e) {
            LogUtil.e(LOG_TAG_DEBUG, "stopRecording() failed - " + e.getMessage());
        }
    }

    private void pauseRecording() {
        try {
            // MediaRecorder pause and resume exist from Android N. There the button toggles
            // between pausing, which loads the recorded part into the preview bar, and resuming,
            // which hides the preview and restarts the chronometer. Below N the recording is
            // stopped for good and loaded into the preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (recorder != null) {
                    if (isRecording) {
                        isRecording = false;
                        recorder.pause();

                        textCronometroGravacao.setVisibility(View.GONE);
                        chronometer.setVisibility(View.GONE);
                        btnPauseAudio.setImageResource(R.drawable.ic_baseline_mic_24_red);
                        chronoPause();
                        CarregarAudioGravado();

                    } else {
                        isRecording = true;

                        textCronometroGravacao.setVisibility(View.VISIBLE);
                        textCronometroGravacao.setGravity(Gravity.CENTER_VERTICAL);
                        chronometer.setVisibility(View.VISIBLE);

                        recorder.resume();
                        btnPauseAudio.setImageResource(R.drawable.ic_baseline_pause_circle_24);
                        chronoStart();
                        lavSoundwaveBar.setVisibility(View.VISIBLE);
                        lnlOuvirAudio.setVisibility(View.GONE);
                    }
                } else {
                    LogUtil.e(LOG_TAG_DEBUG, "recorder == null() - Não foi possível retornar a gravação");
                }
            } else {
                isRecording = false;
                stopRecording();

                chronoPause();
                CarregarAudioGravado();
            }
        } catch (Exception ex) {
            LogUtil.e(LOG_TAG_DEBUG, "pauseRecording() failed - " + ex.getMessage());
        }
    }

    private void chronoStart() {
        // Zero means a new recording, so counting starts now; otherwise the base is set from the
        // time since mLastStopTime.
        if (mLastStopTime == 0) {
            chronometer.setBase(SystemClock.elapsedRealtime());
        } else {
            long intervalOnPause = (SystemClock.elapsedRealtime() - mLastStopTime);
            chronometer.setBase(intervalOnPause);
        }
        chronometer.start();
    }

    /**
     * Stores how long the chronometer has run. Example: a base set at elapsed time 10000 and a
     * pause at 15000 store 5000.
     */
    private void chronoPause() {
        mLastStopTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        chronometer.stop();
    }

    /**
     * Loads the recorded file's bytes into the preview waveform and switches from the recording
     * indicators to the playback bar. Failures are only logged.
     */
    private void CarregarAudioGravado() {
        try {
            awvAudio.setRawData(AudioUtil.getBytesFromFile(fileNameAll));
            textCronometroGravacao.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            lavSoundwaveBar.setVisibility(View.GONE);
            lnlOuvirAudio.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtil.e(LOG_TAG_DEBUG, "CarregarAudioGravado(): " + ex.getMessage());
        }
    }

    /**
     * Stops recording, preview and any received audio before uploading, so the file is complete
     * and no player holds it.
     */
    private void enviarAudio() {
        stopRecording();
        stopPlayingG();
        stopPlaying();

        lavSoundwaveBar.pauseAnimation();

        textCronometroGravacao.setVisibility(View.VISIBLE);
        textCronometroGravacao.setGravity(Gravity.CENTER);
        textCronometroGravacao.setText(activity.getString(R.string.msg_enviar_audio_enviando));
        chronometer.setVisibility(View.GONE);
        // Delete and pause stay locked until the send callback runs. Success restores both;
        // failure re-enables only delete.
        btnDeletarAudio.setImageResource(R.drawable.ic_baseline_delete_forever_24_disabled);
        btnDeletarAudio.setEnabled(false);
        btnPauseAudio.setImageResource(R.drawable.ic_baseline_mic_off_24);
        btnPauseAudio.setEnabled(false);

        showButtons(true);

        // Nothing is sent after a delete or when no file name was set.
        if (!isCanceled && fileName != null && fileName != "") {
            sendMessage("", fileName);
        }
    }

    private View.OnClickListener btnEnviarAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Errors from enviarAudio are logged rather than passed on to the click dispatch.
                enviarAudio();
            } catch (Exception ex) {
                LogUtil.e(LOG_TAG_DEBUG, "enviarAudio() failed - " + ex.getMessage());
            }
        }
    };

    private View.OnClickListener btnPauseAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                pauseRecording();
            } catch (Exception ex) {
                LogUtil.e(LOG_TAG_DEBUG, "pauseRecording() failed - " + ex.getMessage());
            }
        }
    };

    private View.OnClickListener btnPlayAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag flips first and decides whether the preview starts or stops; startPlayingG
            // clears it again on failure.
            isRunningG = !isRunningG;
            if (isRunningG) {
                btnPlayAudio.setImageResource(R.drawable.ic_twotone_pause_circle_24_gravado);
                startPlayingG();
            } else {
                btnPlayAudio.setImageResource(R.drawable.ic_twotone_play_circle_24_gravado);
                stopPlayingG();
            }
        }
    };
}
