/*
 * Robolectric tests for the end-of-ride screens (rating, incident, online change) and for the Pix
 * incident screen. Each test drives the real activity against the local web API that WebApiStandIn
 * serves. setUp starts the API and writes USUARIO_ID 1 into the app preferences before any
 * activity is built. tearDown stops the server, so every test begins from the server's initial
 * state. Each test fills fields, clicks send, and waits for the activity to finish. It then checks
 * the result code, the stored SALDO, or the broadcast the screen sent.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.NumericEditText;
import webapi.WebApiStandIn;

/** As telas do fim de uma corrida (avaliar, ocorrência, troco online) e a ocorrência de um Pix, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CorridaTelasTest {

    /**
     * Kept so tests can seed and read values such as SALDO in the same preferences file that
     * SharedPreferencesUtil gives the screens.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the value is already stored when the activity is built
        // right after.
        prefs.edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** A corrida 105 do stand-in, já finalizada, paga em dinheiro. */
    private static Intent comCorrida(Class<? extends Activity> tela) {
        // Only the fields these screens read are filled. SolicitacaoID 105 is the ride sent to the
        // API, and the object travels to the screen under EXTRA_KEY.
        SolicitacaoPrestador corrida = SolicitacaoPrestador.decodeJson(
                "{\"objSolicitacao\":{\"SolicitacaoID\":105},\"ClienteNome\":\"Beatriz Souza\",\"TipoPagamentoID\":5,\"TrocoOnLine\":true}");
        return new Intent(RuntimeEnvironment.getApplication(), tela).putExtra(SolicitacaoPrestador.EXTRA_KEY, corrida);
    }

    private static void esperarFim(final Activity activity) throws InterruptedException {
        // The screen finishes only after its API call answers, not inside performClick. So the
        // check polls isFinishing instead of asserting right after the click.
        TesteApp.esperar(activity::isFinishing);
    }

    @Test
    public void avaliaOCliente() throws Exception {
        AvaliacaoActivity tela = Robolectric.buildActivity(AvaliacaoActivity.class, comCorrida(AvaliacaoActivity.class)).setup().get();
        ((RatingBar) tela.findViewById(R.id.avaliacao_rating)).setRating(4);
        TesteApp.digitar(tela, R.id.avaliacao_edit_comentario, "Educada");
        tela.findViewById(R.id.avaliacao_btn_avaliar).performClick();
        esperarFim(tela);

        ShadowActivity shadow = shadowOf(tela);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Avaliacao avaliacao = (Avaliacao) shadow.getResultIntent().getSerializableExtra(Avaliacao.EXTRA_KEY);
        // The ID is only required to be positive because it comes back from the API in the result,
        // not from the test.
        assertTrue(avaliacao.getAvaliacaoID() > 0);
        assertEquals(4f, avaliacao.getNota(), 0.01);
    }

    @Test
    public void registraAEntregaNaoRealizada() throws Exception {
        // Como a SolicitacaoRealizarActivity abre a tela
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcorrenciaActivity.class)
                .putExtra("EXTRA_SOLICITACAO_ID", 107L).putExtra("EXTRA_DESTINO_ID", 1071L).putExtra("EXTRA_ENTREGAS", true);
        OcorrenciaActivity tela = Robolectric.buildActivity(OcorrenciaActivity.class, intent).setup().get();
        // The first click is made with the observation still empty. The screen must refuse and
        // stay open, which the next assertion proves.
        tela.findViewById(R.id.ocorrencia_btn_enviar).performClick();
        assertTrue(!tela.isFinishing());

        // Only after the observation is typed does the second click send and finish the screen.
        TesteApp.digitar(tela, R.id.ocorrencia_edit_obs, "Destinatário ausente");
        tela.findViewById(R.id.ocorrencia_btn_enviar).performClick();
        esperarFim(tela);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void enviaOTrocoDoSaldoDoPrestador() throws Exception {
        // Seeds a balance of 50 so the subtraction can be checked afterwards.
        prefs.edit().putFloat("SALDO", 50).commit();
        TrocoOnlineActivity tela = Robolectric.buildActivity(TrocoOnlineActivity.class, comCorrida(TrocoOnlineActivity.class)).setup().get();
        // vazio: a tela recusa e nada é enviado
        tela.findViewById(R.id.troco_online_btn_enviar).performClick();
        // The refusal appears as the TextInputLayout error. getError returns a CharSequence, so it
        // is turned into a String before comparing with the resource text.
        assertEquals(tela.getString(R.string.msg_troco_online_troco_vazio),
                String.valueOf(((TextInputLayout) tela.findViewById(R.id.troco_online_textInput_troco)).getError()));
        ((NumericEditText) tela.findViewById(R.id.troco_online_edit_troco)).setNumericValue(7.5);
        tela.findViewById(R.id.troco_online_btn_enviar).performClick();
        esperarFim(tela);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // 50 minus the 7.5 sent gives 42.5: the screen takes the change out of the stored SALDO
        // once the send succeeds.
        assertEquals(42.5f, prefs.getFloat("SALDO", 0), 0.001);
    }

    @Test
    public void ocorrenciaDoPixAtualizaAPixActivity() throws Exception {
        // An AtomicReference lets the anonymous receiver hand the Pix out to the assertions at the
        // end.
        final AtomicReference<Pix> atualizado = new AtomicReference<>();
        // The receiver is registered before any screen opens, so a broadcast sent while
        // PixOcorrenciaActivity finishes is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                atualizado.set((Pix) intent.getSerializableExtra(Pix.EXTRA_KEY));
            }
        }, new IntentFilter("ACTION_ATUALIZAR_PIX"));

        // O Pix 3 do stand-in, que a tela ainda mostra aguardando pagamento mas já expirou
        Pix pix = Pix.decodeJson("{\"PixID\":3,\"StatusPixID\":1,\"QRCode\":\"000201\",\"Valor\":30.0}");
        PixActivity pixActivity = Robolectric.buildActivity(PixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PixActivity.class).putExtra(Pix.EXTRA_KEY, pix)).setup().get();
        // Under Robolectric the click only records the started Intent. The test reads that Intent
        // and builds the next screen from it itself.
        pixActivity.findViewById(R.id.pix_btn_ocorrencia).performClick();
        Intent intent = shadowOf(pixActivity).getNextStartedActivity();
        assertEquals(PixOcorrenciaActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the recorded Intent passes along exactly the extras PixActivity put in it.
        PixOcorrenciaActivity tela = Robolectric.buildActivity(PixOcorrenciaActivity.class, intent).setup().get();
        TesteApp.digitar(tela, R.id.ocorrencia_edit_obs, "Paguei e não foi creditado");
        tela.findViewById(R.id.ocorrencia_btn_enviar).performClick();
        esperarFim(tela);

        // The broadcast carried Pix 3 back, showing the incident screen announced the update for
        // the same Pix.
        assertEquals(3, atualizado.get().getPixID());
        // PixActivity is still alive, and the broadcast alone switched it to show the
        // invalid-status text.
        assertEquals(View.VISIBLE, pixActivity.findViewById(R.id.pix_text_status_invalido).getVisibility());
    }
}
