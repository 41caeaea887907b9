/*
 * Opens EntregaDetalheActivity under Robolectric for the first DestinoMercadoria that the web API
 * lists in Prestador/Entregas for prestador 1, with ARG_ACOMPANHAR set. Before that, setUp starts
 * the trip and collects request 107 through the API. Tests read the screen's views, then check the
 * server's JSON through TelaTeste.destino, which returns one numeric field of a request's
 * destination. The rotation test holds the state's lock while sending a forecast and recreating,
 * so the first send cannot finish before the dialog is rebuilt.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** O destino 1071 da entrega 107 já coletada, aberto pela lista de entregas a acompanhar. */
@RunWith(RobolectricTestRunner.class)
public class EntregaDetalheActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // o chat de entrega ligado no sistema; a rota no mapa do app
        prefs.edit().putBoolean("EXIBE_CHAT_ENTREGA", true).putBoolean("APP_MAPA_APP", true).commit();
        // These two calls run in this order before each test, so every test starts with request
        // 107 collected on the server.
        WebApiTeste.chamar("POST", "Prestador/IniciarViagem?solicitacaoID=107");
        WebApiTeste.chamar("POST", "Solicitacao/Coletar?solicitacaoID=107");
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private EntregaDetalheActivity abrir() throws Exception {
        // TelaTeste.abrir sets the target class on the intent and runs setup, returning the
        // resumed activity.
        return TelaTeste.abrir(EntregaDetalheActivity.class, comDestino());
    }

    /**
     * Fetches from the server on each call, so state changes made before opening, such as
     * IniciarEntrega, are reflected in the extra.
     */
    private static Intent comDestino() throws Exception {
        DestinoMercadoria destino = DestinoMercadoria.decodeJsonList(WebApiTeste.chamar("GET", "Prestador/Entregas?prestadorID=1")
                .getJSONArray("DestinoMercadoria").toString()).get(0);
        return new Intent(RuntimeEnvironment.getApplication(), EntregaDetalheActivity.class)
                .putExtra(DestinoMercadoria.EXTRA_KEY, destino).putExtra(EntregaDetalheActivity.ARG_ACOMPANHAR, true);
    }

    @Test
    public void mostraODestinoComAsMercadoriasEACobranca() throws Exception {
        EntregaDetalheActivity tela = abrir();

        assertEquals("1071", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_numero_destino)).getText().toString());
        assertEquals("Paula", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_destino_contato)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.entrega_detalhe_layout_mercadorias).getVisibility());
        // Formatted with the same resources the screen uses: the currency string and 45.0 in
        // R.string.valor.
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 45.0),
                ((TextView) tela.findViewById(R.id.entrega_detalhe_text_valor_cobranca)).getText().toString());
        // o chat só abre com o destino em entrega
        assertEquals(View.GONE, tela.findViewById(R.id.entrega_detalhe_btn_chat).getVisibility());
    }

    @Test
    public void fazerIniciaAEntregaDoDestino() throws Exception {
        EntregaDetalheActivity tela = abrir();

        tela.findViewById(R.id.entrega_detalhe_btn_fazer).performClick();
        TelaTeste.confirmar();
        TesteApp.esperar(tela::isFinishing);

        // Starting the delivery stores the active request and destination ids in preferences; 0 is
        // the default when nothing was stored.
        assertEquals(107, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(1071, prefs.getLong("ATIVO_DESTINO_ID", 0));
        assertEquals(3, TelaTeste.destino(107, 1071, "StatusSolicitacaoID"));
    }

    @Test
    public void comODestinoEmEntregaOChatAbreParaEle() throws Exception {
        // Starting the delivery on the server before opening is what makes the chat button
        // visible.
        WebApiTeste.chamar("POST", "Prestador/IniciarEntrega?destinoID=1071");
        EntregaDetalheActivity tela = abrir();

        assertEquals(View.VISIBLE, tela.findViewById(R.id.entrega_detalhe_btn_chat).getVisibility());
        tela.findViewById(R.id.entrega_detalhe_btn_chat).performClick();

        Intent chat = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for this destination's id; the default of 0 makes a missing extra
        // fail.
        assertEquals(1071, chat.getLongExtra("EXTRA_DESTINO_ID", 0));
        assertEquals(4, chat.getIntExtra("EXTRA_TIPO_SOLICITACAO", 0));
    }

    @Test
    public void previsaoVaiParaODestino() throws Exception {
        EntregaDetalheActivity tela = abrir();

        // informarPrevisao opens the forecast dialog, enters 15 and waits for the success toast.
        TelaTeste.informarPrevisao(tela, R.id.entrega_detalhe_btn_previsao, "15");

        assertEquals(15, TelaTeste.destino(107, 1071, "PrevisaoMinutos"));
    }

    /** Girada a tela com a previsão a caminho, o aviso de espera fecha e o diálogo refeito envia. */
    @Test
    public void giradaComAPrevisaoACaminhoEnviaDeNovo() throws Exception {
        // Built directly rather than through abrir, so the controller is kept for recreate.
        ActivityController<EntregaDetalheActivity> controller = Robolectric.buildActivity(EntregaDetalheActivity.class, comDestino()).setup();
        controller.get().findViewById(R.id.entrega_detalhe_btn_previsao).performClick();
        // Runs the fragment transaction so that PrevisaoDialogFragment's dialog exists before
        // enviarPrevisao looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progresso;
        // The lock holds the 25-minute request until the rotation is done.
        synchronized (WebApiStandIn.estado()) {
            TelaTeste.enviarPrevisao(controller.get(), "25");
            progresso = ShadowDialog.getLatestDialog();
            controller.recreate();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity's wait dialog must be closed after the rotation.
        assertFalse(progresso.isShowing());

        // Finds the restored dialog by tag in the new activity. The test polls until the server
        // holds 30, the value sent after the rotation.
        TelaTeste.enviarPrevisao(controller.get(), "30");
        TesteApp.esperar(() -> TelaTeste.destino(107, 1071, "PrevisaoMinutos") == 30);
    }
}
