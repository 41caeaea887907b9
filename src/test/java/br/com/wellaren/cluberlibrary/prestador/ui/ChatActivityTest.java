/*
 * Opens ChatActivity the way the map does, with only request 107, destination 0 and request type
 * 4. The admin-chat preference is on, and the helper waits until the ChatFragment is attached and
 * the bar shows the title loaded from the server. Tests then use the bar's popup menu and the
 * vibration asked for by EXTRA_TOCAR. They also use the local broadcasts "ACTION_CHAT_MENSAGEM"
 * and "ACTION_CHAT_CLOSE". After each broadcast the main looper is idled, because
 * LocalBroadcastManager.sendBroadcast delivers through it, and only then does the test assert.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.fragment.ChatFragment;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** O chat da coleta da entrega 107, aberto como o mapa o abre (só os ids e o tipo 4). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The application context is shared by the preferences, system services and
     * LocalBroadcastManager used below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
        // Committed before any screen is built, so the activity reads it on creation;
        // abreOChatComOClienteDaColeta then expects flagExibeChatAdmin to be true.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putBoolean("EXIBE_CHAT_ADMIN_ENTREGA", true).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private ChatActivity abrir(boolean tocar) throws InterruptedException {
        // EXTRA_TOCAR decides whether opening should alert the user, and only
        // abertoPelaMensagemNovaVibraNoModoVibrar passes true.
        ChatActivity tela = TelaTeste.abrir(ChatActivity.class, new Intent().putExtra("EXTRA_SOLICITACAO_ID", 107L)
                .putExtra("EXTRA_DESTINO_ID", 0L).putExtra("EXTRA_TIPO_SOLICITACAO", 4).putExtra(ChatActivity.EXTRA_TOCAR, tocar));
        // The fragment and the title both arrive after asynchronous loading, so the helper waits
        // for both before handing the screen to a test.
        TesteApp.esperar(() -> chat(tela) != null && "Loja Central".equals(titulo(tela)));
        return tela;
    }

    private static ChatFragment chat(ChatActivity tela) {
        // Returns null until the activity has added the fragment to chat_tab_content_frame.
        return (ChatFragment) tela.getSupportFragmentManager().findFragmentById(R.id.chat_tab_content_frame);
    }

    private static String titulo(ChatActivity tela) {
        return ((TextView) tela.findViewById(R.id.app_bar_chat_titulo)).getText().toString();
    }

    @Test
    public void abreOChatComOClienteDaColeta() throws Exception {
        ChatActivity tela = abrir(false);

        assertEquals(ChatActivity.CHAT, chat(tela).getTipoChat());
        // The order-number text is the chat_titulo_entrega string formatted with request id 107.
        assertEquals(tela.getString(R.string.chat_titulo_entrega, 107L), ((TextView) tela.findViewById(R.id.chat_text_numero_pedido)).getText().toString());
        // a coleta aceita deixa falar com a central
        assertTrue(tela.flagExibeChatAdmin);
    }

    @Test
    public void giradaEnquantoCarregaAbreOChat() throws Exception {
        // recreate() right after setup() rebuilds the activity while the first load may still be
        // running, and the test passes only if a chat fragment still appears afterwards.
        ChatActivity tela = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("EXTRA_SOLICITACAO_ID", 107L)
                .putExtra("EXTRA_DESTINO_ID", 0L).putExtra("EXTRA_TIPO_SOLICITACAO", 4)).setup().recreate().get();
        TesteApp.esperar(() -> chat(tela) != null);
    }

    @Test
    public void oMenuDaBarraTrocaParaOChatDaCentral() throws Exception {
        ChatActivity tela = abrir(false);

        tela.findViewById(R.id.app_bar_chat_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup holds two items, and CHAT_ADM serves as a menu item id for finding the admin
        // entry.
        assertEquals(2, menu.getMenu().size());
        // Calls the popup's listener directly, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(ChatActivity.CHAT_ADM));
        // Switching reloads both the fragment's chat type and the bar title, so the test waits for
        // both.
        TesteApp.esperar(() -> chat(tela).getTipoChat() == ChatActivity.CHAT_ADM && "Central".equals(titulo(tela)));
    }

    @Test
    public void abertoPelaMensagemNovaVibraNoModoVibrar() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is set before abrir(true), so the activity sees vibrate mode when it
        // opens.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        abrir(true);

        // The shadow Vibrator records the last requested duration, so a value above zero shows
        // that a vibration was asked for.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
    }

    @Test
    public void mensagemDaCentralQueChegaAbreOChatDaCentral() throws Exception {
        ChatActivity tela = abrir(false);

        // como o FcmService entrega o push de chat
        MensagemChat mensagem = new Gson().fromJson("{\"MensagemChatID\": 9, \"SolicitacaoID\": 107, \"DestinoID\": 0, \"DeTipoEntidadeID\": 3}", MensagemChat.class);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CHAT_MENSAGEM")
                .putExtra(MensagemChat.EXTRA_KEY, mensagem).putExtra(ChatActivity.EXTRA_CHAT_TIPO, ChatActivity.CHAT_ADM));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ChatActivity.CHAT_ADM, chat(tela).getTipoChat());
    }

    @Test
    public void oMapaFechaOChatDaSolicitacao() throws Exception {
        ChatActivity tela = abrir(false);

        // A close for another request id leaves the screen open. Only id 107, the one it was
        // opened with, finishes it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CHAT_CLOSE").putExtra("EXTRA_SOLICITACAO_ID", 106L));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tela.isFinishing());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CHAT_CLOSE").putExtra("EXTRA_SOLICITACAO_ID", 107L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }
}
