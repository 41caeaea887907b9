/*
 * Drives ChatActivity through its views for request 101 of provider 1, against a local web API
 * whose JSON state WebApiStandIn keeps. The tests cover the first load, sending text and recorded
 * audio, playing received audio, downloads, reusable message templates and a pushed message. setUp
 * seeds the state and the stored user id, and each test opens the screen through abrir and reaches
 * rows through linha and item. tearDown shuts the activity down before stopping the web API. Every
 * edit and read of the state locks on it, which is the same lock one test holds to stall the web
 * API.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.adapter.ChatAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChatTemplate;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.MensagemChatTemplateActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AudioUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * O chat com o cliente (ChatFragment na ChatActivity), aberto como o mapa o abre para a corrida 101
 * aceita pelo prestador 1, contra o stand-in da web API.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Kept so tearDown can end the activity's lifecycle; it stays null in tests that never call
     * abrir.
     */
    private ActivityController<ChatActivity> tela;
    private ChatActivity activity;

    @Before
    public void setUp() {
        // Started first, because the seeding below edits its state.
        TesteApp.iniciarWebApi();
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("USUARIO_ID", 1).putBoolean(" UTILIZA_AUDIO_CHAT", true).commit(); // a entrada e a ConfigSistema gravam
        // The state is locked while it is edited, the same lock the web API waits on when
        // answering. Request 101 is given provider 1 and status 2, and one text message is added.
        synchronized (WebApiStandIn.estado()) {
            JsonObject corrida = sol(101);
            corrida.addProperty("PrestadorID", 1);
            corrida.addProperty("StatusSolicitacaoID", 2);
            JsonObject m = new JsonObject();
            m.addProperty("MensagemChatID", 10);
            m.addProperty("SolicitacaoID", 101);
            m.addProperty("DestinoID", 0);
            // Type 1 to type 2 is the direction clienteMandaAudio uses for the customer;
            // abreComAsMensagensDaCorrida expects this message at position 0.
            m.addProperty("DeTipoEntidadeID", 1);
            m.addProperty("ParaTipoEntidadeID", 2);
            m.addProperty("Mensagem", "Estou na portaria");
            m.addProperty("DataHoraEnviou", "2026-01-05T10:00:00");
            WebApiStandIn.estado().getAsJsonArray("MensagemChat").add(m);
        }
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in that order, so the screens shut down before the web API
        // goes away.
        if (tela != null)
            tela.pause().stop().destroy();
        WebApiStandIn.stop();
    }

    /**
     * Returns the objSolicitacao object inside the entry with the given id; an absent id fails
     * with an AssertionError naming it. Its caller holds the state's lock.
     */
    private static JsonObject sol(long id) {
        for (JsonElement e : WebApiStandIn.estado().getAsJsonArray("Solicitacao"))
            if (e.getAsJsonObject().getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong() == id)
                return e.getAsJsonObject().getAsJsonObject("objSolicitacao");
        throw new AssertionError("Solicitação " + id);
    }

    /**
     * The most recently added message, which is what the last send stored.
     */
    private static JsonObject ultimaMensagem() {
        synchronized (WebApiStandIn.estado()) {
            com.google.gson.JsonArray l = WebApiStandIn.estado().getAsJsonArray("MensagemChat");
            return l.get(l.size() - 1).getAsJsonObject();
        }
    }

    /** Abre o chat como o botão do mapa (corrida, chat com o cliente) e espera as mensagens. */
    private void abrir() throws InterruptedException {
        // The extras are request 101, stop 0 and type 0. setup() takes the activity through
        // create, start and resume, and esperar is given the condition that both lists have
        // adapters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("EXTRA_SOLICITACAO_ID", 101L).putExtra("EXTRA_DESTINO_ID", 0L).putExtra("EXTRA_TIPO_SOLICITACAO", 0);
        tela = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
        activity = tela.get();
        TesteApp.esperar(() -> mensagens() != null && mensagens().getAdapter() != null && modelos().getAdapter() != null);
    }

    private RecyclerView mensagens() {
        return activity.findViewById(R.id.chat_recyclerView);
    }

    private RecyclerView modelos() {
        return activity.findViewById(R.id.chat_recyclerView_msg_ch_tmp);
    }

    /**
     * Reads the adapter's list instead of the views, so it works for rows that are not laid out.
     */
    private static Object item(RecyclerView lista, int posicao) {
        return ((GenericAdapter<?, ?>) lista.getAdapter()).getList().get(posicao);
    }

    private static View linha(RecyclerView lista, int posicao) {
        // A manual measure and a 1000 by 4000 layout make the RecyclerView create holders for the
        // positions that fit; for a position outside that area, findViewHolderForAdapterPosition
        // returns null and this throws.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static View linha(RecyclerView lista, int posicao, int id) {
        return linha(lista, posicao).findViewById(id);
    }

    /** O cliente manda um áudio pelo app dele (a mesma ação da web API). */
    private static void clienteMandaAudio(String nome, byte[] audio) throws Exception {
        // Posts as the customer, type 1 to type 2. The bytes are Base64-encoded and then
        // URL-encoded, because Base64 output can contain +, / and =, which a form body would
        // alter. The 200 check makes a failed upload fail here rather than later. For example, {9,
        // 8, 7} is 3 bytes, which is why the callers wait for a 3-byte file.
        HttpURLConnection c = (HttpURLConnection) new URL(WebApiStandIn.url() + "MensagemChat/EnviarMensagemAudio?deTipoEntidadeID=1&paraTipoEntidadeID=2").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String corpo = "PrestadorID=1&SolicitacaoID=101&Mensagem=&Audio=" + nome + "&Arquivo=" + URLEncoder.encode(Base64.getEncoder().encodeToString(audio), "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(corpo.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void abreComAsMensagensDaCorrida() throws Exception {
        // The title comes from the request's data on the web API, the first row is the seeded
        // message, and the text field is enabled.
        abrir();
        assertEquals("Beatriz Souza", ((TextView) activity.findViewById(R.id.app_bar_chat_titulo)).getText().toString());
        assertEquals("Estou na portaria", ((MensagemChat) item(mensagens(), 0)).getMensagem());
        assertTrue(activity.findViewById(R.id.chat_text_mensagem).isEnabled());
    }

    @Test
    public void enviaUmaMensagemDeTexto() throws Exception {
        abrir();
        EditText texto = activity.findViewById(R.id.chat_text_mensagem);
        texto.setText("Chego em 2 minutoss");
        // apagar uma letra de várias deixa o botão de enviar
        texto.getText().delete(texto.length() - 1, texto.length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_btn_enviar).getVisibility());
        activity.findViewById(R.id.chat_btn_enviar).performClick();
        TesteApp.esperar(() -> mensagens().getAdapter().getItemCount() == 2);
        // The stored message is the text after the deletion, sent with type 2, and the field is
        // emptied after sending.
        assertEquals("Chego em 2 minutos", ultimaMensagem().get("Mensagem").getAsString());
        assertEquals(2, ultimaMensagem().get("DeTipoEntidadeID").getAsInt());
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_text_mensagem)).getText().toString());
    }

    @Test
    public void gravaEEnviaUmAudioDepoisDaPermissao() throws Exception {
        abrir();
        // antes marks the start of the window in which the recording's file name is chosen.
        long antes = System.currentTimeMillis();
        activity.findViewById(R.id.chat_btn_gravar_audio).performClick();
        // The click asks for RECORD_AUDIO. The grant is then fed back through
        // onRequestPermissionsResult, and idling the main looper lets the screen open the
        // recording panel.
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, pedido.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_layout_gravar_audio).getVisibility());

        // o microfone grava no arquivo que o chat deu ao gravador: 101_P1_<hora>.aac
        SimpleDateFormat hora = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name carries the second the recording started, so a 4-byte file is written for
        // every second from antes, floored to the second (e.g. 12345 ms becomes 12000), up to now;
        // whichever name the chat chose then exists.
        for (long t = antes / 1000 * 1000; t <= System.currentTimeMillis(); t += 1000)
            try (OutputStream out = new FileOutputStream(AudioUtil.getDirectoryAudio(activity) + "101_P1_" + hora.format(new Date(t)) + ".aac")) {
                out.write(new byte[]{1, 2, 3, 4});
            }
        activity.findViewById(R.id.chat_btn_pausar_gravacao_audio).performClick();
        activity.findViewById(R.id.chat_btn_enviar_audio).performClick();
        TesteApp.esperar(() -> mensagens().getAdapter().getItemCount() == 2);
        // yyyyMMddHHmmss gives the 14 digits the pattern expects.
        assertTrue(ultimaMensagem().get("Audio").getAsString().matches("101_P1_\\d{14}\\.aac"));
        assertEquals(View.GONE, activity.findViewById(R.id.chat_layout_gravar_audio).getVisibility());
    }

    @Test
    public void tocaUmAudioRecebido() throws Exception {
        // Uploaded before abrir so that the audio message is part of the first load, as row 1
        // after the seeded message.
        clienteMandaAudio("cliente-1.aac", new byte[]{9, 8, 7});
        String arquivo = AudioUtil.getDirectoryAudio(RuntimeEnvironment.getApplication()) + "cliente-1.aac";
        // Tells Robolectric's media player that this file lasts 3000 ms, so its playback can
        // advance.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo), new ShadowMediaPlayer.MediaInfo(3000, 0));
        abrir();
        TesteApp.esperar(() -> new File(arquivo).length() == 3); // baixado ao aparecer
        linha(mensagens(), 1, R.id.text_mensagem_button_play).performClick();
        tocaAteUmSegundo();
    }

    /** O player anda: o tempo da linha 1 acompanha a reprodução. */
    private void tocaAteUmSegundo() throws InterruptedException {
        // Each step advances the main looper by 100 ms and sleeps 10 ms so other threads can run.
        // It allows up to 100 steps, or 10 s of player time, for the chronometer to reach "00:01".
        TextView tempo = (TextView) linha(mensagens(), 1, R.id.item_chat_text_cronometro);
        for (int i = 0; i < 100 && !tempo.getText().toString().equals("00:01"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals("00:01", tempo.getText().toString());
    }

    /** O áudio que não está no aparelho baixa sem travar a tela e toca quando chega. */
    @Test
    public void tocaUmAudioQueAindaNaoBaixouSemTravarATela() throws Exception {
        clienteMandaAudio("cliente-2.aac", new byte[]{9, 8, 7});
        final File arquivo = new File(AudioUtil.getDirectoryAudio(RuntimeEnvironment.getApplication()) + "cliente-2.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        abrir();
        TesteApp.esperar(() -> arquivo.length() == 3);
        // Deleting the file that was downloaded on display means the play tap needs a fresh
        // download.
        assertTrue(arquivo.delete());

        // a web API demora 2 s para responder
        final CountDownLatch ocupada = new CountDownLatch(1);
        final AtomicBoolean respondeu = new AtomicBoolean();
        // This thread holds the state's lock for 2 s, stalling every web API answer that needs it;
        // the latch makes sure the lock is taken before the tap.
        new Thread(() -> {
            synchronized (WebApiStandIn.estado()) {
                ocupada.countDown();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                respondeu.set(true);
            }
        }).start();
        ocupada.await();
        linha(mensagens(), 1, R.id.text_mensagem_button_play).performClick();
        // respondeu is still false only if performClick returned before the stalled web API could
        // answer, that is, the download did not run on the main thread.
        assertFalse("o toque esperou o download", respondeu.get());

        // Once the lock is released, the download completes with the 3 bytes and the audio plays.
        TesteApp.esperar(() -> arquivo.length() == 3);
        tocaAteUmSegundo();
    }

    /** O download que termina depois que a linha passou a mostrar outra mensagem não mexe nela. */
    @Test
    public void downloadDeOutraMensagemNaoMudaALinhaReaproveitada() throws Exception {
        // No screen is opened here: the adapter is built directly over two messages, both of type
        // 1, so one holder fits both. The first message has no file and a 404 URL; the second's
        // file is written beforehand.
        String pasta = AudioUtil.getDirectoryAudio(RuntimeEnvironment.getApplication());
        try (OutputStream out = new FileOutputStream(pasta + "guardado.aac")) {
            out.write(new byte[]{1, 2, 3});
        }
        Gson gson = new Gson();
        MensagemChat falta = gson.fromJson("{\"MensagemChatID\":11,\"DeTipoEntidadeID\":1,\"Audio\":\"sumiu.aac\",\"AudioDownload\":\""
                + WebApiStandIn.url() + "audio/sumiu.aac\"}", MensagemChat.class); // 404
        MensagemChat guardada = gson.fromJson("{\"MensagemChatID\":12,\"DeTipoEntidadeID\":1,\"Audio\":\"guardado.aac\"}", MensagemChat.class);
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(falta, guardada));
        ChatAdapter.ViewHolder linha = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        // Binding position 0 starts a DownloadUtil on AsyncTask's serial executor, and binding 1
        // then re-tags the wave with "guardado.aac".
        adapter.onBindViewHolder(linha, 0);
        adapter.onBindViewHolder(linha, 1); // a lista rolou: a linha agora é da mensagem guardada

        final CountDownLatch baixou = new CountDownLatch(1);
        // A task queued on the same serial executor runs only after the download, so the latch
        // shows the download has finished. Idling then runs its onPostExecute, which finds the tag
        // changed and leaves the row showing the stored audio.
        AsyncTask.SERIAL_EXECUTOR.execute(baixou::countDown);
        baixou.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, linha.itemView.findViewById(R.id.item_chat_layout_erro_audio).getVisibility());
        assertEquals(View.VISIBLE, linha.itemView.findViewById(R.id.text_mensagem_button_play).getVisibility());
    }

    @Test
    public void tentaBaixarDeNovoOAudioQueFaltaAteDesistir() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // A copy of the seeded message with its own id, no text and an audio whose URL answers
            // 404.
            JsonObject m = ultimaMensagem().deepCopy();
            m.addProperty("MensagemChatID", 11);
            m.addProperty("Mensagem", "");
            m.addProperty("Audio", "sumiu.aac");
            m.addProperty("AudioDownload", WebApiStandIn.url() + "audio/sumiu.aac"); // 404
            WebApiStandIn.estado().getAsJsonArray("MensagemChat").add(m);
        }
        abrir();
        // The automatic download on first display fails, so the row switches to the error frame.
        TesteApp.esperar(() -> linha(mensagens(), 1, R.id.item_chat_layout_erro_audio).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, linha(mensagens(), 1, R.id.text_mensagem_button_play).getVisibility());
        View tentar = linha(mensagens(), 1, R.id.text_mensagem_button_refresh);
        // The test expects the automatic try plus these two taps to reach ChatAdapter's limit of
        // 3, after which refresh is hidden and the final error text is shown.
        tentar.performClick();
        tentar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tentar.getVisibility());
        assertEquals(activity.getString(R.string.msg_mensagem_erro_download_audio),
                ((TextView) linha(mensagens(), 1, R.id.item_chat_text_erro_audio)).getText().toString());
    }

    @Test
    public void escolheUmaMensagemPronta() throws Exception {
        abrir();
        // Opens the template panel; tapping the first template then copies its text into the
        // message field.
        activity.findViewById(R.id.chat_btn_lista).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_layout_msg_ch_tmp).getVisibility());
        assertEquals(4, modelos().getAdapter().getItemCount()); // 3 para o cliente e o botão de incluir
        linha(modelos(), 0).performClick();
        assertEquals("Estou a caminho", ((EditText) activity.findViewById(R.id.chat_text_mensagem)).getText().toString());
    }

    @Test
    public void incluiEAlteraMensagensProntas() throws Exception {
        abrir();
        // Position 3 is the add item, and it opens MensagemChatTemplateActivity for templates
        // addressed to type 1.
        linha(modelos(), 3).performClick();
        Intent incluir = TesteApp.esperarProximaTela(activity);
        assertEquals(MensagemChatTemplateActivity.class.getName(), incluir.getComponent().getClassName());
        assertEquals(1, incluir.getIntExtra(MensagemChatTemplateActivity.EXTRA_PARA_TIPO_ENTIDADE_ID, 0));
        MensagemChatTemplate nova = new com.google.gson.Gson().fromJson("{\"MensagemChatTemplateID\":9,\"PrestadorID\":1,\"Mensagem\":\"Aguardo na esquina\"}", MensagemChatTemplate.class);
        // Returning a new template in the result puts it at position 3 of the list.
        shadowOf(activity).receiveResult(incluir, Activity.RESULT_OK, new Intent().putExtra(MensagemChatTemplate.EXTRA_KEY, nova));
        assertEquals("Aguardo na esquina", ((MensagemChatTemplate) item(modelos(), 3)).getMensagem());

        linha(modelos(), 2).performLongClick(); // a do prestador
        clicar(R.id.menu_mensagem_chat_template_alterar);
        Intent alterar = TesteApp.esperarProximaTela(activity);
        // The edit screen receives the position of the long-clicked template.
        assertEquals(2, alterar.getIntExtra(MensagemChatTemplateActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void excluiUmaMensagemPronta() throws Exception {
        abrir();
        // Long-clicks position 2 and deletes it from the popup; the list drops from 4 to 3 items,
        // and the web API no longer holds template 3.
        linha(modelos(), 2).performLongClick();
        clicar(R.id.menu_mensagem_chat_template_excluir);
        TesteApp.esperar(() -> modelos().getAdapter().getItemCount() == 3);
        synchronized (WebApiStandIn.estado()) {
            for (JsonElement e : WebApiStandIn.estado().getAsJsonArray("MensagemChatTemplate"))
                assertFalse(e.getAsJsonObject().get("MensagemChatTemplateID").getAsLong() == 3);
        }
    }

    @Test
    public void mensagemQueChegaPorPushApareceNaConversa() throws Exception {
        abrir();
        MensagemChat nova = new com.google.gson.Gson().fromJson("{\"MensagemChatID\":12,\"SolicitacaoID\":101,\"DeTipoEntidadeID\":1,\"Mensagem\":\"Desci\"}", MensagemChat.class);
        // Arrives as a local broadcast; idling the main looper delivers it, and the message then
        // shows after the seeded one.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_CHAT_MENSAGEM")
                .putExtra(MensagemChat.EXTRA_KEY, nova).putExtra(ChatActivity.EXTRA_CHAT_TIPO, ChatActivity.CHAT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Desci", ((MensagemChat) item(mensagens(), 1)).getMensagem());
    }

    private static void clicar(int itemId) {
        // Calls the latest popup's item listener directly with the item found by id, instead of
        // tapping the menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }
}
