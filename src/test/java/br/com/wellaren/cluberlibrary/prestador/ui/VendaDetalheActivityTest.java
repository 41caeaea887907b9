/*
 * Tests the sale detail screen end to end against WebApiStandIn. setUp seeds one accepted sale,
 * with a single destination and one client message, then fetches it through the same list action
 * that the in-progress list uses. It opens the screen with the decoded object, so the screen gets
 * exactly what the real flow hands it. The tests press the screen's buttons and check the outcome
 * both on screen and in the server state, through status() and direct web API calls. Sending,
 * cancelling and starting each leave their own trace: a stored message, a result extra plus a
 * status, or preferences naming the active sale.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class VendaDetalheActivityTest {

    private VendaDetalheActivity tela;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        // uma venda (TipoSolicitacao 3) aceita pelo prestador 1, com uma mensagem do cliente
        synchronized (WebApiStandIn.estado()) {
            // Id 301 has to match status(), the chat query and the preference assertion; the
            // message's DestinoID 0 is the value the chat query asks for.
            WebApiStandIn.estado().getAsJsonArray("Solicitacao").add(JsonParser.parseString("{\"objSolicitacao\":{\"SolicitacaoID\":301,"
                    + "\"TipoSolicitacao\":3,\"ClienteID\":1,\"PrestadorID\":1,\"StatusSolicitacaoID\":2,\"ServicoItemID\":1,"
                    + "\"DataHoraCriacao\":\"2026-03-02T10:00:00\",\"OrigemEndereco\":\"Rua Augusta, 2000\",\"OrigemLat\":\"-23.560560\",\"OrigemLon\":\"-46.664150\"},"
                    + "\"Valor\":30.0,\"lstDestino\":[{\"DestinoID\":3011,\"Sequencia\":1,\"Lat\":\"-23.561414\",\"Lon\":\"-46.655881\","
                    + "\"DestinoEndereco\":\"Av. Paulista, 1578\",\"Chegou\":false}]}"));
            WebApiStandIn.estado().getAsJsonArray("MensagemChat").add(JsonParser.parseString("{\"MensagemChatID\":90,\"SolicitacaoID\":301,\"DestinoID\":0,"
                    + "\"DeTipoEntidadeID\":1,\"ParaTipoEntidadeID\":2,\"Mensagem\":\"Pode trazer troco?\",\"DataHoraEnviou\":\"2026-03-02T10:05:00\"}"));
        }

        // como a lista de vendas em andamento a recebe e abre
        SolicitacaoPrestador venda = SolicitacaoPrestador.decodeJsonList(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&acompOuHist=A&devolucao=false&venda=true").getJSONArray("SolicitacaoPrestador").toString()).get(0);
        // The screen receives the whole decoded object as an extra, not an id, so it is built with
        // an intent that carries it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VendaDetalheActivity.class).putExtra(SolicitacaoPrestador.EXTRA_KEY, venda);
        tela = Robolectric.buildActivity(VendaDetalheActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Reads the sale's current status from the server state, returning 0 if record 301 is missing,
     * a value no assertion expects.
     */
    private long status() {
        synchronized (WebApiStandIn.estado()) {
            for (com.google.gson.JsonElement e : WebApiStandIn.estado().getAsJsonArray("Solicitacao")) {
                JsonObject o = e.getAsJsonObject().getAsJsonObject("objSolicitacao");
                if (o.get("SolicitacaoID").getAsLong() == 301) return o.get("StatusSolicitacaoID").getAsLong();
            }
        }
        return 0;
    }

    @Test
    public void listaEEnviaAsMensagensAoCliente() throws Exception {
        final RecyclerView lista = tela.findViewById(R.id.venda_detalhe_recyclerView_mensagens);
        // The wait requires exactly one item, the seeded message, so a count of 2 later can only
        // come from the sent message.
        TesteApp.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);

        ((EditText) tela.findViewById(R.id.venda_detalhe_edit_mensagem)).setText("Levo sim");
        // The text goes into the field before the click, because sending takes the message from
        // the field.
        tela.findViewById(R.id.venda_detalhe_btn_enviar).performClick();
        // Two items show the message was appended on screen; the server query after it uses the
        // reverse entity direction (2 to 1) and still returns both messages, which proves the new
        // one was stored.
        TesteApp.esperar(() -> lista.getAdapter().getItemCount() == 2);

        // a mensagem ficou guardada no servidor
        assertEquals(2, WebApiTeste.chamar("GET", "MensagemChat/MensagemChatBySolicitacaoID?solicitacaoID=301&destinoID=0&deTipoEntidadeID=2&paraTipoEntidadeID=1")
                .getJSONObject("UsuariosMensagemChat").getJSONArray("lstMensagemChat").length());
    }

    @Test
    public void cancelarDevolveEXTRA_CANCELADO() throws Exception {
        // Cancelling asks for confirmation first, so nothing reaches the server until the positive
        // button is clicked.
        tela.findViewById(R.id.venda_detalhe_btn_cancelar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishing is the sign that the cancel call has completed.
        TesteApp.esperar(tela::isFinishing);

        // The caller learns of the cancel through the EXTRA_CANCELADO flag on an OK result, not
        // through the result code alone.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(shadowOf(tela).getResultIntent().getBooleanExtra("EXTRA_CANCELADO", false));
        // On the server, the status must have changed from the seeded 2 to 5.
        assertEquals(5, status());
    }

    @Test
    public void iniciarTornaAVendaAAtividadeAtivaDoMapa() throws Exception {
        // Unlike cancelling, starting opens no confirmation dialog.
        tela.findViewById(R.id.venda_detalhe_btn_iniciar).performClick();
        TesteApp.esperar(tela::isFinishing);

        SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(tela);
        // The two preference keys together mark this sale as the active one, and the server status
        // moves from 2 to 3.
        assertEquals(301, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertTrue(prefs.getBoolean("ATIVO_VENDA", false));
        assertEquals(3, status());
    }
}
