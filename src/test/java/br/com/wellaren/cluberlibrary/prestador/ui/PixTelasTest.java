/*
 * Drives PixActivity and PixHistoricoActivity against the web API with USUARIO_ID set to 1, so
 * both screens work on the seeded Pix of prestador 1. Helpers fetch a Pix as the server returns it
 * now, mark one as paid by editing WebApiStandIn's state under its lock, and open PixActivity with
 * a Pix in its intent. The PixActivity tests cover display, copy, share and status checks. The
 * history tests cover ordering and the round trip in which the list opens a Pix, receives
 * RESULT_OK and rebuilds its adapter.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.adapter.PixAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** PixActivity e PixHistoricoActivity contra o stand-in (os Pix 1, aguardando, 2, pago, e 3, vencido, do prestador 1). */
@RunWith(RobolectricTestRunner.class)
public class PixTelasTest {

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        // commit() stores the id synchronously before any activity is built; the history request
        // uses this id.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** O Pix como o stand-in o devolve agora. */
    static Pix pix(long id) throws Exception {
        // Goes through the HTTP API rather than the state tree, so the Pix matches exactly what
        // the screens receive.
        return Pix.decodeJson(WebApiTeste.chamar("GET", "Pix/" + id).getString("Pix"));
    }

    static void pagar(long id) {
        synchronized (WebApiStandIn.estado()) {
            // Assumes the Pix array holds id 1 at index 0 and so on. StatusPixID 2 is the value
            // that later status checks treat as paid, as consultaOStatusAtePago shows.
            WebApiStandIn.estado().getAsJsonArray("Pix").get((int) id - 1).getAsJsonObject().addProperty("StatusPixID", 2);
        }
    }

    /** Como a SaldoAdicionarActivity abre o Pix que acabou de gerar. */
    private static PixActivity abrir(Pix pix) {
        return Robolectric.buildActivity(PixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PixActivity.class).putExtra(Pix.EXTRA_KEY, pix)).setup().get();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    // ********** PixActivity

    @Test
    public void mostraOPixAguardandoPagamento() throws Exception {
        Pix pix = pix(1);
        PixActivity tela = abrir(pix);
        assertEquals(tela.getString(R.string.pix_titulo_aguardando), texto(tela, R.id.pix_text_titulo));
        assertEquals(pix.getQRCode(), texto(tela, R.id.pix_text_qrcode));
        // Seeded Pix 1 is worth 20.0; while it awaits payment the buttons are visible and the paid
        // status is hidden.
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 20.0), texto(tela, R.id.pix_text_valor));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.pix_layout_btns).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.pix_text_status_ok).getVisibility());
    }

    @Test
    public void copiaOCodigo() throws Exception {
        Pix pix = pix(1);
        PixActivity tela = abrir(pix);
        // The copy button puts the Pix code on the system clipboard and confirms with a toast.
        tela.findViewById(R.id.pix_btn_copiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) tela.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pix.getQRCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(tela.getString(R.string.msg_pix_copiar_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compartilhaOCodigo() throws Exception {
        Pix pix = pix(1);
        PixActivity tela = abrir(pix);
        tela.findViewById(R.id.pix_btn_compartilhar).performClick();
        // Sharing wraps a send intent in a chooser; the code travels in the inner intent's
        // EXTRA_TEXT.
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pix.getQRCode(), envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void consultaOStatusAtePago() throws Exception {
        PixActivity tela = abrir(pix(1));
        tela.findViewById(R.id.pix_btn_status_pix).performClick();
        // On the first check Pix 1 is still unpaid, so once the progress dialog closes the screen
        // only shows the not-confirmed toast.
        TesteApp.esperar(() -> !tela.isShowingProgressDialog());
        assertEquals(tela.getString(R.string.msg_pix_status_pix_ok_nao_confirmado), ShadowToast.getTextOfLatestToast());

        pagar(1);
        tela.findViewById(R.id.pix_btn_status_pix).performClick();
        // After pagar(1) the next check turns the screen to processed: the status is shown and the
        // buttons are hidden.
        TesteApp.esperar(() -> tela.findViewById(R.id.pix_text_status_ok).getVisibility() == View.VISIBLE);
        assertEquals(tela.getString(R.string.pix_titulo_processado), texto(tela, R.id.pix_text_titulo));
        assertEquals(View.GONE, tela.findViewById(R.id.pix_layout_btns).getVisibility());
    }

    // ********** PixHistoricoActivity (o painel a abre sem extras)

    private static PixAdapter esperarLista(Activity tela) throws InterruptedException {
        RecyclerView lista = tela.findViewById(R.id.pix_historico_recyclerView);
        // Polls because the list loads asynchronously and the adapter is set only once the list
        // has arrived.
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return (PixAdapter) lista.getAdapter();
    }

    @Test
    public void listaOsPixDoMaisNovoAoMaisAntigo() throws Exception {
        // Opened with no extras, as the dashboard does; the newest Pix comes first, so index 0 is
        // Pix 3 (expired) and index 1 is Pix 2 (paid).
        PixAdapter adapter = esperarLista(Robolectric.buildActivity(PixHistoricoActivity.class).setup().get());
        assertEquals(3, adapter.getList().size());
        assertEquals(3, adapter.getList().get(0).getPixID());
        assertTrue(adapter.getList().get(0).isInvalido());
        assertTrue(adapter.getList().get(1).isPago());
    }

    @Test
    public void abreUmPixQueFoiPagoEAtualizaALista() throws Exception {
        PixHistoricoActivity tela = Robolectric.buildActivity(PixHistoricoActivity.class).setup().get();
        PixAdapter adapter = esperarLista(tela);
        // Position 2 in the newest-first list is Pix 1; the adapter's click handler is called
        // directly with no view.
        adapter.onClick(null, 2);
        ShadowActivity.IntentForResult aberta = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(1, ((Pix) aberta.intent.getSerializableExtra(Pix.EXTRA_KEY)).getPixID());

        // Pago enquanto isso: ao abrir, a tela consulta o status sozinha e avisa a lista
        pagar(1);
        // Opening the same intent after pagar(1), PixActivity checks the status without any tap
        // and sets RESULT_OK once it sees the payment.
        PixActivity pix = Robolectric.buildActivity(PixActivity.class, aberta.intent).setup().get();
        TesteApp.esperar(() -> shadowOf(pix).getResultCode() == Activity.RESULT_OK);
        // Delivering the result makes the history reload, which installs a new adapter where Pix
        // 1, still at index 2, is now paid.
        shadowOf(tela).receiveResult(aberta.intent, Activity.RESULT_OK, null);

        PixAdapter nova = esperarLista(tela);
        assertNotSame(adapter, nova);
        assertTrue(nova.getList().get(2).isPago());
    }
}
