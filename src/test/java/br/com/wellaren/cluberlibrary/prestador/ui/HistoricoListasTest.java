/*
 * Opens the lists reached from the main screen (alerts, ratings, points and suspensions) and
 * checks their entries, with the server started and user 1 committed before each test. The alert
 * test also follows the unread counter kept in ALERTA_NOTIFICACAO_INDICADOR and the local
 * broadcast ACTION_ALERTA_NOTIFICACAO_INDICADOR. Opening the screen must set the counter to the
 * number of unread alerts and broadcast once. Reading one alert must lower the counter by one and
 * broadcast again, and reopening must not lower it a second time.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.AlertaNotificacaoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.AlertaNotificacao;
import br.com.wellaren.cluberlibrary.prestador.classe.AvaliacaoHistorico;
import br.com.wellaren.cluberlibrary.prestador.classe.PontosHistorico;
import br.com.wellaren.cluberlibrary.prestador.classe.SuspensaoHist;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** As listas abertas da tela principal (sino, nota, pontos, suspensões) contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoListasTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // The counter is seeded with 9, so the later equality shows that the screen rewrote it,
        // unless the server happens to hold exactly 9 unread alerts.
        prefs.edit().putLong("USUARIO_ID", 1).putInt("ALERTA_NOTIFICACAO_INDICADOR", 9).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Builds the activity, waits for its adapter and returns the adapter's list. This works for
     * all four screens because they share the lista_simples_recyclerView id.
     */
    private static List<?> listar(Class<? extends Activity> tela) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(tela).setup().get();
        final RecyclerView lista = activity.findViewById(R.id.lista_simples_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return ((GenericAdapter<?, ?>) lista.getAdapter()).getList();
    }

    @Test
    public void alertasMantemOSinoEmDiaAoLerUmAlerta() throws Exception {
        final AtomicInteger avisos = new AtomicInteger();
        // The receiver is registered before the screen is built, so the broadcast sent while the
        // list loads is counted as the first notice.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.incrementAndGet();
            }
        }, new IntentFilter("ACTION_ALERTA_NOTIFICACAO_INDICADOR"));

        AlertaNotificacaoActivity tela = Robolectric.buildActivity(AlertaNotificacaoActivity.class).setup().get();
        final RecyclerView lista = tela.findViewById(R.id.lista_simples_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
        AlertaNotificacaoAdapter adapter = (AlertaNotificacaoAdapter) lista.getAdapter();

        // Counts the unread alerts and remembers the first one. The next assertion fails if every
        // alert is already read, since there would be nothing to click.
        int naoLidos = 0, primeiroNaoLido = -1;
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (!adapter.getList().get(i).isLido()) {
                naoLidos++;
                if (primeiroNaoLido < 0) primeiroNaoLido = i;
            }
        }
        assertTrue(primeiroNaoLido >= 0);
        assertEquals(naoLidos, prefs.getInt("ALERTA_NOTIFICACAO_INDICADOR", -1));
        assertEquals(1, avisos.get());

        // The click marks the listed object as read in place. The counter update and the second
        // broadcast arrive later, which is why the test waits for avisos to reach 2.
        adapter.onClick(null, primeiroNaoLido);
        AlertaNotificacao lido = adapter.getList().get(primeiroNaoLido);
        assertTrue(lido.isLido());
        TesteApp.esperar(() -> avisos.get() == 2);
        assertEquals(naoLidos - 1, prefs.getInt("ALERTA_NOTIFICACAO_INDICADOR", -1));

        // Aberta de novo, a tela traz o alerta como lido
        List<?> deNovo = listar(AlertaNotificacaoActivity.class);
        for (Object o : deNovo) {
            AlertaNotificacao alerta = (AlertaNotificacao) o;
            if (alerta.getAlertaNotificacaoID() == lido.getAlertaNotificacaoID()) assertTrue(alerta.isLido());
        }
        assertEquals(naoLidos - 1, prefs.getInt("ALERTA_NOTIFICACAO_INDICADOR", -1));
    }

    @Test
    public void avaliacoesRecebidas() throws Exception {
        List<?> lista = listar(AvaliacaoHistoricoActivity.class);
        assertFalse(lista.isEmpty());
        // The first entry is cast to AvaliacaoHistorico.ComentarioNota and must carry a positive
        // score.
        assertTrue(((AvaliacaoHistorico.ComentarioNota) lista.get(0)).getNota() > 0);
    }

    @Test
    public void historicoDePontos() throws Exception {
        List<?> lista = listar(PontosHistoricoActivity.class);
        assertFalse(lista.isEmpty());
        // Entry 0 is named ultimo, so the list is expected newest first. It must have a creation
        // time and a non-empty reason.
        PontosHistorico ultimo = (PontosHistorico) lista.get(0);
        assertTrue(ultimo.getDataHoraCriacao() != null);
        assertFalse(ultimo.getMotivoPontos().isEmpty());
    }

    @Test
    public void historicoDeSuspensoes() throws Exception {
        List<?> lista = listar(SuspensaoHistoricoActivity.class);
        assertFalse(lista.isEmpty());
        // As with points, the first suspension must have a start time and a non-empty reason.
        SuspensaoHist suspensao = (SuspensaoHist) lista.get(0);
        assertTrue(suspensao.getDataHoraInicio() != null);
        assertFalse(suspensao.getMotivo().isEmpty());
    }
}
