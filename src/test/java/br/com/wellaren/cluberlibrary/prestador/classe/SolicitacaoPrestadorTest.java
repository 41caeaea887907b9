/*
 * Checks ride rules of SolicitacaoPrestador on rides built from JSON: which status text is shown,
 * which point comes next on the map, and the countdowns for pickup wait and pause. Some answers
 * depend on app preferences, namely TELA_ENCONTRAR_PASSAGEIRO for the text and
 * ATIVO_DATA_HORA_CHEGOU for the wait. The tests write these directly to move between cases.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/** As regras de status, destino e espera da corrida, que o mapa e as telas da corrida usam. */
@RunWith(RobolectricTestRunner.class)
public class SolicitacaoPrestadorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(app);

    /** Uma corrida com duas paradas, a primeira já alcançada. */
    private static SolicitacaoPrestador corrida(String solicitacao, String campos) {
        // solicitacao is spliced inside objSolicitacao. campos is extra top-level JSON that starts
        // with a comma, or is empty. Stop 11 has Chegou true and stop 12 does not.
        return SolicitacaoPrestador.decodeJson("{\"objSolicitacao\":{\"OrigemLat\":\"-23.55\",\"OrigemLon\":\"-46.63\"," + solicitacao + "},"
                + "\"lstDestino\":[{\"DestinoID\":11,\"Sequencia\":1,\"Lat\":\"-23.56\",\"Lon\":\"-46.65\",\"Chegou\":true},"
                + "{\"DestinoID\":12,\"Sequencia\":2,\"Lat\":\"-23.57\",\"Lon\":\"-46.66\"}]" + campos + "}");
    }

    @Test
    public void theStatusTextFollowsTheRideStatusTheArrivalAndThePause() {
        // Status 2 with arrival at the origin still shows the waiting text until
        // TELA_ENCONTRAR_PASSAGEIRO is true.
        SolicitacaoPrestador chegou = corrida("\"StatusSolicitacaoID\":2,\"PrestadorChegouOrigem\":true,\"Pausado\":true", "");
        assertEquals(app.getString(R.string.solicitacao_status_aguardando_motorista), chegou.getServicoDescricao(app));
        prefs.edit().putBoolean("TELA_ENCONTRAR_PASSAGEIRO", true).commit();
        assertEquals(app.getString(R.string.solicitacao_status_motorista_chegou_origem), chegou.getServicoDescricao(app));

        // Status 3 shows the paused text while Pausado and the trip text otherwise; status 5 gets
        // an empty string.
        assertEquals(app.getString(R.string.solicitacao_status_em_espera), corrida("\"StatusSolicitacaoID\":3,\"Pausado\":true", "").getServicoDescricao(app));
        assertEquals(app.getString(R.string.solicitacao_status_viagem), corrida("\"StatusSolicitacaoID\":3", "").getServicoDescricao(app));
        assertEquals("", corrida("\"StatusSolicitacaoID\":5", "").getServicoDescricao(app));
    }

    @Test
    public void theNextTargetIsTheOriginUntilPickupThenTheFirstStopNotReached() {
        // Before pickup, status 2, the target is the origin at latitude -23.55.
        assertEquals(-23.55, corrida("\"StatusSolicitacaoID\":2", "").getNextLatLng().latitude, 0);

        SolicitacaoPrestador viagem = corrida("\"StatusSolicitacaoID\":3", "");
        // With status 3 the already reached stop 11 is skipped, so the target is stop 12 at
        // -23.57, which is also the last stop.
        assertEquals(-23.57, viagem.getNextLatLng().latitude, 0);
        assertEquals(12, viagem.getNextDestinoID());
        assertTrue(viagem.isUltimoDestino());
        assertTrue(viagem.isDestinoChegou(1));
        // No stop has sequence 3, so the answer is 0.
        assertEquals(0, viagem.getDestinoID(3));
    }

    @Test
    public void thePickupWaitCountsDownFromTheFirstCheckAfterArriving() {
        String chegou = "\"StatusSolicitacaoID\":2,\"PrestadorChegouOrigem\":true,\"DataHoraChegouOrigem\":\"2024-01-01T10:00:00\"";
        SolicitacaoPrestador corrida = corrida(chegou, ",\"TempoEsperaRetiradaPassageiro\":5");

        // 5 minutes of wait is 300000 ms. The first call stores the current time in seconds as
        // ATIVO_DATA_HORA_CHEGOU instead of using DataHoraChegouOrigem, so nearly all of the wait
        // is left.
        assertEquals(300000, corrida.getTempoEsperaRetiradaPassageiroAuxChegouMillis(app), 2000);
        long chegada = prefs.getLong("ATIVO_DATA_HORA_CHEGOU", 0);
        assertEquals(System.currentTimeMillis() / 1000, chegada, 2);
        // While time is left the answer is 1; once it is over, 2; with no wait set for the
        // service, 0.
        assertEquals(1, corrida.getCobraPrestadorCancelPorTempoEspera(app));

        // Passados os 5 minutos, o motorista pode cancelar com cobrança
        prefs.edit().putLong("ATIVO_DATA_HORA_CHEGOU", chegada - 301).commit();
        // The stored arrival was moved 301 s back, one second past the 300 s wait, so the time
        // left is 0, not negative.
        assertEquals(0, corrida.getTempoEsperaRetiradaPassageiroAuxChegouMillis(app));
        assertEquals(2, corrida.getCobraPrestadorCancelPorTempoEspera(app));
        // Sem tempo de espera no serviço, não há contagem
        assertEquals(0, corrida(chegou, "").getCobraPrestadorCancelPorTempoEspera(app));
    }

    @Test
    public void thePauseCountdownIsTheToleranceLessTheTimeAlreadyPaused() {
        SolicitacaoPrestador pausada = corrida("\"StatusSolicitacaoID\":3,\"Pausado\":true", ",\"ToleranciaEspera\":2,\"SegundosPausadoEsperaAtual\":30");
        // 2 minutes of tolerance is 120 s, and less the 30 s already paused that is 90 s. The
        // expected 100000 ms is 10 s more, matching the second argument, within 1 s.
        assertEquals(100000, pausada.getTempoEsperaPausaAuxMillis(app, 10), 1000);

        // Antes do embarque não há pausa
        SolicitacaoPrestador aguardando = corrida("\"StatusSolicitacaoID\":2,\"Pausado\":true", ",\"ToleranciaEspera\":2");
        // Before pickup a Pausado from the server does not count as a pause, and the countdown is
        // 0.
        assertFalse(aguardando.isPausadoAux());
        assertEquals(0, aguardando.getTempoEsperaPausaAuxMillis(app, 10));
        aguardando.setPausadoAux(true);
        // Even after setPausadoAux(true), the inner object reports not paused while the status is
        // 2.
        assertFalse(aguardando.getObjSolicitacao().isPausado());
    }
}
