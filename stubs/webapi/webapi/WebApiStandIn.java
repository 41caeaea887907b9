package webapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN da web API da plataforma. A web API de verdade é o servidor de despacho da própria
 * plataforma e não faz parte deste projeto; este substituto, compilado só com os testes, deixa o
 * código da app rodar contra ela: os testes e o exemplo de início o sobem neste processo, num
 * porto livre de 127.0.0.1, e apontam a app para ele.
 * <pre>
 * WebApiStandIn.start();
 * AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());
 * ...
 * WebApiStandIn.stop();
 * </pre>
 * - Responde cada ação que a app chama (url() + "Controller/Action"), com o método HTTP e os
 *   parâmetros que ela manda (query string e corpo form), nas formas JSON que ela lê (os nomes
 *   dos campos das classes de classe/; datas "yyyy-MM-dd'T'HH:mm:ss-03:00" no horário do servidor).
 *   Erros: status HTTP e corpo {"Message": ...}, como network/ErrorMessage lê (401 senha errada,
 *   404 id desconhecido, 400 parâmetro faltando ou estado que não permite a ação).
 * - Estado em memória, carregado de seed.json a cada start(); as ações trabalham sobre ele
 *   (filtros, páginas, mudanças de status, saldo). estado() dá acesso a ele nos testes.
 * - Entrada semeada: motorista@exemplo.com / senha123 (aprovado); novo@exemplo.com / senha123
 *   (cadastro em aprovação).
 * - Ações: uma tabela de "MÉTODO Controller/Action" para a função que responde, registrada no
 *   construtor de cada grupo: AcoesMapa (mapas, lugares, imagens), AcoesSolicitacao (corridas,
 *   entregas, chat), AcoesPrestador (conta, saldo, pagamentos, listas), AcoesConta (cadastro e telas da conta). O último
 *   trecho do caminho casa com "{id}" se for número, senão com "{nome}" (parâmetro id).
 *   Auxiliares comuns em Base.
 */
public final class WebApiStandIn extends AcoesConta {

    /** O que está rodando: um por vez (start() para o anterior). */
    private static WebApiStandIn atual;

    private HttpServer servidor;
    private ExecutorService executor;

    private WebApiStandIn() {
    }

    /** Sobe o stand-in com seed.json (procurado em stubs/webapi/webapi a partir do diretório atual). */
    public static WebApiStandIn start() {
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.exists(d.resolve("stubs/webapi/webapi/seed.json")))
                return start(d.resolve("stubs/webapi/webapi/seed.json"));
        throw new IllegalStateException("stubs/webapi/webapi/seed.json não encontrado");
    }

    public static synchronized WebApiStandIn start(Path seed) {
        stop();
        try {
            WebApiStandIn w = new WebApiStandIn();
            w.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            w.base = "http://127.0.0.1:" + w.servidor.getAddress().getPort() + "/";
            w.db = w.resolver(JsonParser.parseString(Files.readString(seed))).getAsJsonObject();
            w.executor = Executors.newCachedThreadPool();
            w.servidor.setExecutor(w.executor);
            w.servidor.createContext("/", w::tratar);
            w.servidor.start();
            return atual = w;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** O endereço base do que está rodando, terminado em "/". */
    public static synchronized String url() {
        return atual.base;
    }

    public static synchronized void stop() {
        if (atual != null) {
            atual.servidor.stop(0);
            atual.executor.shutdownNow();
            atual = null;
        }
    }

    /**
     * O estado vivo do que está rodando (as listas de seed.json, como estão agora), para os testes
     * conferirem ou prepararem um caso (ex.: um Pix pago, StatusPixID 2). Use dentro de
     * synchronized (WebApiStandIn.estado()).
     */
    public static synchronized JsonObject estado() {
        return atual.db;
    }
}
