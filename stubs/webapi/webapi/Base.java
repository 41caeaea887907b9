/*
 * Routes each HTTP request to a handler registered under "METHOD path", trying a "{id}" or
 * "{nome}" key for the last path segment when the exact key is missing, after merging query and
 * form parameters into a case-insensitive map. Handlers run while holding the lock on db, so they
 * can read and change its arrays without further locking. Results are sent as JSON, or as raw
 * bytes with their own content type. Erro becomes its status and body, and any other exception
 * becomes 500. The shared helpers read fields as 0 or null when they are absent, give new items an
 * id of the current maximum plus one, and return pages newest first. Dates are written with a
 * fixed -03:00 offset.
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * O encanamento do stand-in (ver WebApiStandIn): a tabela de ações, a leitura dos parâmetros, as
 * respostas e erros, o estado em memória e os auxiliares que as ações compartilham.
 */
abstract class Base {

    static final Gson G = new GsonBuilder().serializeNulls().create();
    /** O servidor trabalha no horário de Brasília e manda as datas sem fuso, como a app as lê. */
    static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** As chaves de util/CryptoSecurity: encrypt usa a da app, serverEncrypt a do servidor. */
    static final String CHAVE_APP = "prestador-app-01", CHAVE_SERVIDOR = "prestador-srv-01";
    static final Pattern RELATIVA = Pattern.compile("@([+-]?\\d+)([dhm]?)");

    /** Uma ação responde JsonElement (JSON) ou Arquivo (imagem, áudio, página). */
    interface Acao {
        Object run(Req r) throws Exception;
    }

    record Arquivo(String tipo, byte[] dados) {
    }

    /** Chave "MÉTODO Controller/Action"; o último trecho pode ser "{id}" (número) ou "{nome}" (outro texto), lido no parâmetro id. */
    final Map<String, Acao> acoes = new HashMap<>();
    final Map<String, byte[]> audios = new HashMap<>();
    JsonObject db;
    String base;
    /** O último prestador de uma requisição, para as ações que não mandam o prestador. */
    long sessao;

    void acao(String chave, Acao a) {
        acoes.put(chave, a);
    }

    /** Parâmetros da query string e do corpo (form), sem distinguir maiúsculas. */
    static class Req {
        final String metodo, caminho;
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String metodo, String caminho) {
            this.metodo = metodo;
            this.caminho = caminho;
        }

        String o(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String s(String k) {
            String v = o(k);
            if (v == null)
                throw erro(400, "Parâmetro obrigatório: " + k);
            return v;
        }

        long id(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                throw erro(400, "Parâmetro inválido: " + k);
            }
        }

        long l(String k) {
            return o(k) == null ? 0 : id(k);
        }

        double d(String k) {
            try {
                return o(k) == null ? 0 : Double.parseDouble(o(k).replace(',', '.'));
            } catch (NumberFormatException e) {
                throw erro(400, "Parâmetro inválido: " + k);
            }
        }

        boolean b(String k) {
            return Boolean.parseBoolean(o(k));
        }

        JsonElement json(String k) {
            try {
                return JsonParser.parseString(s(k));
            } catch (JsonParseException e) {
                throw erro(400, "JSON inválido em " + k);
            }
        }
    }

    /** Resposta de erro: status HTTP e corpo {"Message": ...} (com outras chaves, se houver). */
    static class Erro extends RuntimeException {
        final int status;
        final JsonObject corpo;

        Erro(int status, JsonObject corpo) {
            super(corpo.toString());
            this.status = status;
            this.corpo = corpo;
        }
    }

    static Erro erro(int status, String mensagem, Object... extras) {
        JsonObject corpo = obj(extras);
        corpo.addProperty("Message", mensagem);
        return new Erro(status, corpo);
    }

    // ********** HTTP

    void tratar(HttpExchange ex) throws IOException {
        Object res;
        int status = 200;
        try {
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath().replaceFirst("^/+", ""));
            ler(r.p, ex.getRequestURI().getRawQuery());
            ler(r.p, new String(ex.getRequestBody().readAllBytes(), UTF_8));
            synchronized (db) {
                res = despachar(r);
            }
        } catch (Erro e) {
            status = e.status;
            res = e.corpo;
        } catch (Exception e) {
            status = 500;
            res = obj("Message", String.valueOf(e));
        }
        Arquivo a = res instanceof Arquivo x ? x : new Arquivo("application/json; charset=utf-8", G.toJson(res).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", a.tipo());
        ex.sendResponseHeaders(status, a.dados().length == 0 ? -1 : a.dados().length);
        ex.getResponseBody().write(a.dados());
        ex.close();
    }

    Object despachar(Req r) throws Exception {
        Acao a = acoes.get(r.metodo + " " + r.caminho);
        int i = r.caminho.lastIndexOf('/');
        if (a == null && i > 0 && i < r.caminho.length() - 1) {
            String trecho = decodificar(r.caminho.substring(i + 1));
            a = acoes.get(r.metodo + " " + r.caminho.substring(0, i) + (trecho.matches("\\d+") ? "/{id}" : "/{nome}"));
            r.p.put("id", trecho);
        }
        if (a == null)
            throw erro(404, "Ação não encontrada: " + r.metodo + " " + r.caminho);
        Object res = a.run(r);
        return res == null ? new JsonObject() : res;
    }

    static void ler(Map<String, String> p, String s) {
        if (s != null && !s.isEmpty())
            for (String par : s.split("&")) {
                int i = par.indexOf('=');
                p.put(decodificar(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : decodificar(par.substring(i + 1)));
            }
    }

    static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ********** JSON e estado

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Junta as chaves de fonte (pares chave/valor) em alvo e devolve alvo. */
    static JsonObject junta(JsonObject alvo, Object... kv) {
        alvo.asMap().putAll(obj(kv).asMap());
        return alvo;
    }

    static long L(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double D(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String S(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean B(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject O(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JsonArray array(String nome) {
        if (!(db.get(nome) instanceof JsonArray))
            db.add(nome, new JsonArray());
        return db.getAsJsonArray(nome);
    }

    List<JsonObject> lista(String nome) {
        List<JsonObject> l = new ArrayList<>();
        array(nome).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    List<JsonObject> lista(String nome, String campo, long valor) {
        return lista(nome).stream().filter(o -> L(o, campo) == valor).toList();
    }

    /** O item com esse id, ou erro 404. */
    JsonObject item(String nome, String campo, long id) {
        JsonObject o = achar(nome, campo, id);
        if (o.size() == 0)
            throw erro(404, nome + " " + id + " não encontrado");
        return o;
    }

    /** O item com esse id, ou um objeto vazio. */
    JsonObject achar(String nome, String campo, long id) {
        return lista(nome).stream().filter(o -> L(o, campo) == id).findFirst().orElse(new JsonObject());
    }

    /** Acrescenta o item com o próximo id. */
    JsonObject novo(String nome, String campo, JsonObject o) {
        o.addProperty(campo, lista(nome).stream().mapToLong(x -> L(x, campo)).max().orElse(0) + 1);
        array(nome).add(o);
        return o;
    }

    /** O prestador, que passa a ser o da sessão. */
    JsonObject prestador(long id) {
        JsonObject p = item("Prestador", "PrestadorID", id);
        sessao = id;
        return p;
    }

    static JsonObject sol(JsonObject s) {
        return s.getAsJsonObject("objSolicitacao");
    }

    static long id(JsonObject s) {
        return L(sol(s), "SolicitacaoID");
    }

    static int st(JsonObject s) {
        return (int) L(sol(s), "StatusSolicitacaoID");
    }

    static int tipo(JsonObject s) {
        return (int) L(sol(s), "TipoSolicitacao");
    }

    JsonObject solicitacao(long id) {
        return lista("Solicitacao").stream().filter(s -> id(s) == id).findFirst()
                .orElseThrow(() -> erro(404, "Solicitação " + id + " não encontrada"));
    }

    List<JsonObject> destinos(JsonObject s) {
        List<JsonObject> l = new ArrayList<>();
        s.getAsJsonArray("lstDestino").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** Muda o saldo do prestador e lança no extrato. */
    void movimenta(JsonObject p, double valor, String descricao, long solicitacaoID) {
        double saldo = r2(D(p, "Saldo") + valor);
        p.addProperty("Saldo", saldo);
        novo("SaldoHistorico", "SaldoHistoricoID", obj("PrestadorID", L(p, "PrestadorID"), "DataHoraCriacao", agora(),
                "Descricao", descricao, "SolicitacaoID", solicitacaoID, "Valor", r2(valor), "Saldo", saldo));
    }

    /**
     * Filtra pelo período (dataInicio/dataFim, dias "yyyy-MM-dd") e pagina do mais novo ao mais
     * antigo: até qtdRetorno itens de id menor que ultimoID.
     */
    static List<JsonObject> pagina(List<JsonObject> itens, ToLongFunction<JsonObject> id, Function<JsonObject, String> data, Req r) {
        LocalDate inicio = dia(r.o("dataInicio")), fim = dia(r.o("dataFim"));
        long ultimo = r.l("ultimoID"), qtd = r.l("qtdRetorno");
        return itens.stream().filter(o -> {
                    LocalDate d = data(data.apply(o)).toLocalDate();
                    return (inicio == null || !d.isBefore(inicio)) && (fim == null || !d.isAfter(fim)) && (ultimo == 0 || id.applyAsLong(o) < ultimo);
                }).sorted(Comparator.comparingLong(id).reversed())
                .limit(qtd > 0 ? qtd : Long.MAX_VALUE).toList();
    }

    // ********** Datas, lugares, cifra, imagens

    static LocalDateTime agoraData() {
        return LocalDateTime.now(FUSO).withNano(0);
    }

    static String agora() {
        return fmt(agoraData());
    }

    /** Com o deslocamento do fuso: o Gson da app lê a data tanto com setDateFormat quanto sem (ISO 8601). */
    static String fmt(LocalDateTime t) {
        return t.format(DATA) + "-03:00";
    }

    static LocalDateTime data(String s) {
        return s == null ? null : LocalDateTime.parse(s.substring(0, 19), DATA);
    }

    static LocalDate dia(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.substring(0, 10));
        } catch (RuntimeException e) {
            throw erro(400, "Data inválida: " + s);
        }
    }

    /** Distância em km entre duas coordenadas. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Sem acentos e em minúsculas, para comparar textos. */
    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** Decifra o que a app cifrou com util/CryptoSecurity (AES/CBC, IV nos 16 primeiros bytes). */
    static String decifra(String dado, String chave) {
        try {
            byte[] b = Base64.getDecoder().decode(dado);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(chave.getBytes(UTF_8), "AES"), new IvParameterSpec(b, 0, 16));
            return new String(c.doFinal(b, 16, b.length - 16), UTF_8);
        } catch (Exception e) {
            throw erro(400, "Dado cifrado inválido");
        }
    }

    /** Uma imagem PNG lisa, de cor tirada do nome. */
    static Arquivo png(long largura, long altura, String nome) throws IOException {
        int w = (int) Math.max(1, largura), h = (int) Math.max(1, altura);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, 0x90A4AE ^ (nome.hashCode() & 0x3F3F3F));
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Arquivo("image/png", out.toByteArray());
    }

    /** Troca {base} pelo endereço do servidor e @-2d/@+3h/@-30m/@0 por datas relativas a agora. */
    JsonElement resolver(JsonElement e) {
        if (e.isJsonObject())
            e.getAsJsonObject().entrySet().forEach(x -> x.setValue(resolver(x.getValue())));
        else if (e.isJsonArray())
            for (int i = 0; i < e.getAsJsonArray().size(); i++)
                e.getAsJsonArray().set(i, resolver(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVA.matcher(e.getAsString());
            if (m.matches()) {
                long n = Long.parseLong(m.group(1));
                LocalDateTime t = agoraData();
                return new JsonPrimitive(fmt(m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n)));
            }
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
    }
}
