/*
 * Tests VolleyController.makeRequest and synchronousRequest against a JDK HttpServer on a free
 * local port. The handler records the method, path, decoded query and decoded body in recebido. It
 * answers with the status and body held in the volatile fields, which tests change before a call.
 * executar waits on an AtomicReference until the callback fires, so each request finishes before
 * recebido is read. The cases cover params in the query for GET and DELETE, a form body for POST,
 * dropped null values, an empty body read as an empty object, and error statuses and a closed port
 * mapped to ErrorMessage.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;

/** VolleyController contra um servidor HTTP local: montagem da requisição e erros. */
@RunWith(RobolectricTestRunner.class)
public class VolleyControllerTest {

    private HttpServer server;
    private String baseUrl;
    private Context context;
    /** O que o servidor recebeu: método, query (decodificada) e corpo (decodificado). */
    private final AtomicReference<String> recebido = new AtomicReference<>();
    /**
     * Volatile because the handler reads these on the server's thread after the test thread has
     * set them.
     */
    private volatile int status = 200;
    private volatile String resposta = "{\"Ok\":true}";

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port and backlog 0 uses the default; baseUrl is then
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            // Query and body are decoded before recording, so an encoded "&" or "=" inside a value
            // reads back literally. The expected strings show decoded text, not the wire form.
            recebido.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " q=" + (query == null ? "" : URLDecoder.decode(query, "UTF-8"))
                    + " b=" + URLDecoder.decode(body, "UTF-8"));
            byte[] out = resposta.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // An empty resposta gives length 0, which HttpServer treats as a chunked body of any
            // length; closing without writing still ends it as an empty body.
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * LinkedHashMap keeps insertion order, so the query string is predictable. The value holding
     * "&" and "=" checks encoding, and the null value checks that null entries are left out.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("nome", "São Paulo & Rio=1");
        params.put("vazio", null);
        params.put("id", "7");
        return params;
    }

    /** Faz a requisição assíncrona e roda a main thread até o callback chegar. */
    private Object[] executar(int method, String url, Map<String, String> params) throws Exception {
        // Holds the single argument of whichever callback fires, in an array, so success and error
        // share one reference; it stays null until then.
        final AtomicReference<Object[]> resultado = new AtomicReference<>();
        VolleyController.getInstance(context).makeRequest(method, url, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                resultado.set(new Object[]{result});
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                resultado.set(new Object[]{errorMessage});
            }
        }, "Teste", "ACAO");
        TesteApp.esperar(() -> resultado.get() != null);
        return resultado.get();
    }

    @Test
    public void getPutsEncodedParamsInTheQueryStringAndDropsNulls() throws Exception {
        Object[] r = executar(Request.Method.GET, baseUrl + "Cidade/Listar?estadoID=3", params());

        assertTrue(((JSONObject) r[0]).getBoolean("Ok"));
        // codificado na URL (o servidor decodifica) e o valor null não foi enviado
        assertEquals("GET /Cidade/Listar q=estadoID=3&nome=São Paulo & Rio=1&id=7 b=", recebido.get());

        // DELETE also carries its params in the query, like GET.
        executar(Request.Method.DELETE, baseUrl + "Mensagem/5", params());
        assertEquals("DELETE /Mensagem/5 q=nome=São Paulo & Rio=1&id=7 b=", recebido.get());
    }

    @Test
    public void postSendsFormParamsWithoutNullsAndEmptyBodyIsAnEmptyObject() throws Exception {
        resposta = "";
        Object[] r = executar(Request.Method.POST, baseUrl + "Login", params());

        // An empty response body becomes an empty JSONObject, not an error.
        assertEquals(0, ((JSONObject) r[0]).length());
        String recebidoPost = recebido.get();
        // For POST the query is empty and the params travel in the body.
        assertTrue(recebidoPost, recebidoPost.startsWith("POST /Login q= b="));
        assertTrue(recebidoPost, recebidoPost.contains("nome=São Paulo & Rio=1"));
        assertTrue(recebidoPost, recebidoPost.contains("id=7"));
        assertFalse(recebidoPost, recebidoPost.contains("vazio"));
    }

    @Test
    public void errorAnswersBecomeErrorMessage() throws Exception {
        status = 400;
        resposta = "{\"Message\":\"Senha inválida\",\"Dashboard\":\"{}\"}";
        ErrorMessage erro = (ErrorMessage) executar(Request.Method.POST, baseUrl + "Login", params())[0];
        // The HTTP status becomes the code, Message from a JSON body becomes the message, and the
        // whole body is kept in getObj.
        assertEquals(400, erro.getCode());
        assertEquals("Senha inválida", erro.getMessageOrDefault("padrão"));
        assertTrue(new JSONObject(erro.getObj()).has("Dashboard"));

        status = 500;
        resposta = "falhou";
        erro = (ErrorMessage) executar(Request.Method.GET, baseUrl + "X", new HashMap<String, String>())[0];
        assertEquals(500, erro.getCode());
        // A body that is not JSON gives no message, so the default is returned while the raw text
        // stays in getObj.
        assertEquals("padrão", erro.getMessageOrDefault("padrão"));
        assertEquals("falhou", erro.getObj());

        // sem servidor: código 0 e a mensagem padrão
        ServerSocket livre = new ServerSocket(0);
        int porta = livre.getLocalPort();
        livre.close();
        // Nothing listens on the port just freed, so the connection fails with no HTTP response,
        // which gives code 0; null params are accepted as well.
        erro = (ErrorMessage) executar(Request.Method.GET, "http://127.0.0.1:" + porta + "/X", null)[0];
        assertEquals(0, erro.getCode());
        assertEquals("padrão", erro.getMessageOrDefault("padrão"));
    }

    @Test
    public void synchronousRequestAnswersOnTheCallingThread() throws Exception {
        final AtomicReference<JSONObject> ok = new AtomicReference<>();
        final AtomicReference<JSONObject> erro = new AtomicReference<>(new JSONObject());
        // The call returns the answer directly and so waits for it, so it runs on a separate
        // thread; the test thread only joins, for up to 20 s.
        Thread thread = new Thread(() -> {
            ok.set(VolleyController.getInstance(context).synchronousRequest(Request.Method.POST, baseUrl + "LogApp", params(), "Teste", "LOG"));
            // The second call gets a 404, for which synchronousRequest returns null instead of
            // throwing.
            status = 404;
            erro.set(VolleyController.getInstance(context).synchronousRequest(Request.Method.POST, baseUrl + "LogApp", params(), "Teste", "LOG"));
        });
        thread.start();
        thread.join(20000);

        assertTrue(ok.get().getBoolean("Ok"));
        assertTrue(recebido.get(), recebido.get().contains("id=7"));
        // erro starts non-null, so null here proves the second call ran and returned null.
        assertNull(erro.get());
    }
}
