/*
 * Runs BLLSolicitacao calls against the app's Room database and a local HttpServer. The server
 * answers ParametrosSolicitacao with parametrosJson and FinalizarViagemOffLine with the status in
 * statusFinalizarOffline, recording the bodies it accepts. Every BLL call is asynchronous:
 * executar starts it and pumps the main looper until the callback sets concluido, and then
 * getResultadoBLL holds the outcome. The first test prices a two-stop ride finished offline. The
 * second checks the minimum fare, and that a pending finish stays stored when the server fails and
 * is sent and deleted when it succeeds.
 */
package br.com.wellaren.cluberlibrary.prestador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPagamento;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;

/**
 * Through BLLSolicitacao on the real Room database, with a local HTTP server standing in for the
 * web API actions Solicitacao/ParametrosSolicitacao and Prestador/FinalizarViagemOffLine.
 */
@RunWith(RobolectricTestRunner.class)
public class BLLSolicitacaoTest {

    private Context context;
    private HttpServer server;
    private String parametrosJson;
    /**
     * Read by the handler at request time, so a test can switch between success and failure
     * between calls.
     */
    private int statusFinalizarOffline = 200;
    private final List<String> finalizacoesRecebidas = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back below for the base URL; a backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Solicitacao/ParametrosSolicitacao", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // parametrosJson is read per request, so each test sets it before its first call.
                responder(exchange, 200, parametrosJson);
            }
        });
        server.createContext("/Prestador/FinalizarViagemOffLine", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With the \A delimiter next() returns the whole body as one token; an empty body
                // would throw NoSuchElementException.
                String corpo = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                // Only accepted finishes are recorded, so the list counts what the server took.
                if (statusFinalizarOffline == 200) {
                    finalizacoesRecebidas.add(URLDecoder.decode(corpo, "UTF-8"));
                }
                // On failure the body carries a Message, which the second test expects as the
                // result's message.
                responder(exchange, statusFinalizarOffline, statusFinalizarOffline == 200 ? "{}" : "{\"Message\":\"Falhou\"}");
            }
        });
        server.start();
        // Every web call of the BLL in these tests goes to this server's port.
        AppConfig.Defaults.setServerUrlWebservices("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        // the database is a process singleton; each test has its own application and files
        Field instance = AppRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Closing before clearing releases this test's database; the check skips tests that never
        // opened one.
        if (instance.get(null) != null) {
            ((AppRoomDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @Test
    public void viagemGuardadaEFinalizadaOfflineComOValorDosParametros() {
        // Ride 10: dynamic factor 1.5, minimum fare 8, extra stop price 3, fixed fee 1 and 10 %.
        parametrosJson = parametros(10, 1.5, 8, "\"PrecoParadaAdicional\":3,\"TaxaFixa\":1,\"TaxaPorcentagem\":10");
        final BLLSolicitacao bll = new BLLSolicitacao();

        executar(new Runnable() {
            @Override
            public void run() {
                bll.buscarParametrosSolicitacaoRunnable(context, 10, true, callback());
            }
        });
        assertTrue(bll.getResultadoBLL().isOk());

        // first stop reached at its planned place, then the ride is finished at the second one
        executar(new Runnable() {
            @Override
            public void run() {
                bll.chegouDestinoOfflineRunnable(context, 10, 101, "-23.56", "-46.63", callback());
            }
        });
        assertTrue(bll.getResultadoBLL().isOk());
        executar(new Runnable() {
            @Override
            public void run() {
                bll.finalizarViagemOfflineRunnable(context, 10, 102, "-23.57", "-46.63", callback());
            }
        });
        assertTrue(bll.getResultadoBLL().isOk());
        // On success the finish returns the ride as the result object, with its price.
        SolicitacaoPrestador objSolicitacaoPrestador = (SolicitacaoPrestador) bll.getResultadoBLL().getObjeto();

        BoHelper.ParametrosSolicitacao guardados = buscarDB(bll, 10);
        DbSolicitacao objSolicitacao = guardados.getSolicitacao();
        DbPagamento objPagamento = guardados.getPagamento();
        // two legs of 0.01 degree of latitude, 20 minutes since the start
        assertEquals(2.2117, objSolicitacao.DistanciaTotal, 0.005);
        // DataHoraInicio was set 20 minutes back, so the total time is 20 within half a minute.
        assertEquals(20, objSolicitacao.TempoTotal, 0.5);
        assertTrue(guardados.getDestinos().get(0).Chegou && guardados.getDestinos().get(1).Chegou);

        // base 5 + 2/km + 0.5/min + 1 extra stop x 3, + fixed fee 1 + 10 %, x dynamic factor 1.5
        double semTaxas = 5 + objSolicitacao.DistanciaTotal * 2 + objSolicitacao.TempoTotal * 0.5 + 3;
        // The percentage is applied before the fixed fee, and the dynamic factor last, to the
        // whole sum.
        double esperado = (semTaxas * 1.1 + 1) * 1.5;
        assertEquals(esperado, objPagamento.Valor, 0.006);
        // About 38.50 is above the minimum of 8, so the minimum fare was not used.
        assertFalse(objPagamento.TarifaMinimaAplicada);
        assertEquals(objPagamento.Valor, objSolicitacaoPrestador.getValor(), 0.0);
        assertEquals(2, objSolicitacaoPrestador.getLstDestino().size());
        // The finish stays pending after an offline finish until a sync sends it.
        assertTrue(existeFinalizacaoOffline(bll));
    }

    @Test
    public void tarifaMinimaEFinalizacaoPendenteEnviada() {
        // Ride 20: minimum 50 and factor 1.2, with no extra stop price or fees; the computed price
        // stays well under 50.
        parametrosJson = parametros(20, 1.2, 50, "\"PrecoParadaAdicional\":0,\"TaxaFixa\":0,\"TaxaPorcentagem\":0");
        final BLLSolicitacao bll = new BLLSolicitacao();
        executar(new Runnable() {
            @Override
            public void run() {
                bll.buscarParametrosSolicitacaoRunnable(context, 20, true, callback());
            }
        });
        // Fetching the parameters alone does not create a pending finish.
        assertFalse(existeFinalizacaoOffline(bll));
        executar(new Runnable() {
            @Override
            public void run() {
                bll.finalizarViagemOfflineRunnable(context, 20, 0, "-23.56", "-46.63", callback());
            }
        });

        DbPagamento objPagamento = buscarDB(bll, 20).getPagamento();
        assertTrue(objPagamento.TarifaMinimaAplicada);
        // 60.0 is the minimum of 50 times the factor of 1.2, so the factor is applied after the
        // minimum.
        assertEquals(60.0, objPagamento.Valor, 0.0);
        assertTrue(existeFinalizacaoOffline(bll));

        // the web API fails: the finish stays pending
        statusFinalizarOffline = 500;
        // With 500 the server records nothing and answers with the Message checked next.
        sincronizar(bll);
        assertFalse(bll.getResultadoBLL().isOk());
        assertEquals("Falhou", bll.getResultadoBLL().getMensagem());
        // After the failure the finish is still stored, so the next sync retries it.
        assertTrue(existeFinalizacaoOffline(bll));

        statusFinalizarOffline = 200;
        sincronizar(bll);
        assertTrue(bll.getResultadoBLL().isOk());
        assertEquals(1, finalizacoesRecebidas.size());
        // The body, once URL-decoded, carries the ride id and the value 60.0.
        assertTrue(finalizacoesRecebidas.get(0).contains("solicitacaoID=20"));
        assertTrue(finalizacoesRecebidas.get(0).contains("\"Valor\":60.0"));
        assertFalse(existeFinalizacaoOffline(bll));
        // After a successful sync the stored ride is deleted, so the lookup's result object is
        // null.
        assertNull(buscarDB(bll, 20));
    }

    // ********** helpers

    /**
     * One ride starting 20 minutes ago (server time: no FUSO_HORARIO_SERVIDOR stored is UTC) at
     * (-23.55, -46.63), stops 101 and 102 each 0.01 degree further south; per km 2, per minute 0.5,
     * base 5. The server's VersaoFinalizarOffLine does not make it pending.
     */
    private static String parametros(long solicitacaoID, double fatorDinamica, double tarifaMinima, String outros) {
        // Formats the start in UTC, so for the app it lies exactly 20 minutes before now.
        SimpleDateFormat servidor = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        servidor.setTimeZone(TimeZone.getTimeZone("UTC"));
        String inicio = servidor.format(new Date(System.currentTimeMillis() - 20 * 60000L));
        return "{\"Solicitacao\":{\"SolicitacaoID\":" + solicitacaoID + ",\"StatusSolicitacaoID\":3,\"OrigemLat\":\"-23.55\",\"OrigemLon\":\"-46.63\",\"DataHoraInicio\":\"" + inicio + "\","
                + "\"VersaoFinalizarOffLine\":\"225\"},"
                + "\"ServicoItem\":{\"ServicoItemID\":7,\"ServicoNome\":\"Carro\"},"
                + "\"Pagamento\":{\"PagamentoID\":" + solicitacaoID + ",\"TipoPagamentoID\":1,\"PrecoBase\":5,\"PrecoDistancia\":2,\"PrecoTempo\":0.5,"
                + "\"TarifaMinima\":" + tarifaMinima + ",\"FatorTabelaDinamica\":" + fatorDinamica + "," + outros + "},"
                + "\"Cliente\":{\"ClienteID\":3,\"ClienteNome\":\"Ana\"},"
                + "\"lstTipoPagamento\":[{\"TipoPagamentoID\":1,\"TipoPagamentoDesc\":\"Dinheiro\"}],"
                + "\"lstDestino\":[{\"DestinoID\":101,\"Sequencia\":1,\"Lat\":\"-23.56\",\"Lon\":\"-46.63\"},"
                + "{\"DestinoID\":102,\"Sequencia\":2,\"Lat\":\"-23.57\",\"Lon\":\"-46.63\"}]}";
    }

    /**
     * Sends the status with a JSON content type and the exact byte length, then closes the body to
     * complete the exchange; the length must match the bytes written.
     */
    private static void responder(HttpExchange exchange, int status, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Written by the callback and read by executar on the same thread, because the callback only
     * runs inside the looper idle that executar calls.
     */
    private boolean concluido;

    private Runnable callback() {
        return new Runnable() {
            @Override
            public void run() {
                // Fails if the BLL calls back from its worker thread instead of through the main
                // looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                concluido = true;
            }
        };
    }

    /** Starts the call and runs the main looper until its callback has run. */
    private void executar(Runnable chamada) {
        // Cleared before the start, so a flag left by an earlier call cannot end the wait at once.
        concluido = false;
        chamada.run();
        long limite = System.currentTimeMillis() + 10000;
        while (!concluido) {
            // Fails after 10 s of real time without a callback.
            assertTrue("sem callback", System.currentTimeMillis() < limite);
            // Runs whatever the worker has posted so far; the sleep gives the worker and the HTTP
            // server time before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private BoHelper.ParametrosSolicitacao buscarDB(final BLLSolicitacao bll, final long solicitacaoID) {
        executar(new Runnable() {
            @Override
            public void run() {
                bll.buscarParametrosSolicitacaoDBRunnable(context, solicitacaoID, callback());
            }
        });
        // The result object is the stored ride; it is null once the ride has been deleted.
        return (BoHelper.ParametrosSolicitacao) bll.getResultadoBLL().getObjeto();
    }

    private boolean existeFinalizacaoOffline(final BLLSolicitacao bll) {
        executar(new Runnable() {
            @Override
            public void run() {
                bll.existeFinalizacaoOfflineRunnable(context, callback());
            }
        });
        // For this call the result object is a Boolean.
        return (Boolean) bll.getResultadoBLL().getObjeto();
    }

    private void sincronizar(final BLLSolicitacao bll) {
        executar(new Runnable() {
            @Override
            public void run() {
                bll.sincronizarViagemOfflineRunnable(context, callback());
            }
        });
    }
}
