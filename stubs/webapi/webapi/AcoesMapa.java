/*
 * Answers the location and map requests from the stored PlacesDevBase, Solicitacao and
 * AreaTarifaDinamica records, shaped like Google replies with MapsApiID 1. Searches rank places by
 * distance in km from the given point. Places splits text matches into stored places (ID above 0)
 * and Google-style predictions. Geocode returns at most one result: the nearest place within 5 km,
 * or else the first text match. Directions joins the points with straight legs. The address
 * histories list a client's origins or destinations newest first, without duplicates, up to
 * quantidade or else 10. Images are generated PNGs, and audio comes from the audios map.
 */
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Mapas: as buscas de location/ (ConfigMapsApi/*, PlacesDevBase/*), respondidas no formato do
 * Google (MapsApiID 1) a partir dos lugares de PlacesDevBase (PlacesDevBaseID 0 = lugar que só o
 * provedor conhece), rotas em linha reta entre os pontos, tarifa dinâmica e as imagens.
 */
abstract class AcoesMapa extends Base {

    AcoesMapa() {
        acao("GET ConfigMapsApi/ConfigApp", r -> obj("ConfigMapsApi", db.get("ConfigMapsApi")));
        acao("POST ConfigMapsApi/Places", r -> {
            String busca = norm(r.s("Param"));
            JsonArray conhecidos = new JsonArray(), previsoes = new JsonArray();
            for (JsonObject l : perto(r.d("Lat"), r.d("Lng")))
                if (norm(S(l, "EnderecoCompleto")).contains(busca)) {
                    if (L(l, "PlacesDevBaseID") > 0)
                        conhecidos.add(l);
                    else
                        previsoes.add(obj("place_id", S(l, "PlaceID"), "description", S(l, "EnderecoCompleto"), "structured_formatting",
                                obj("main_text", principal(l), "secondary_text", S(l, "Bairro") + ", " + S(l, "Cidade") + " - " + S(l, "Estado"))));
                }
            return obj("PlacesDevBase", conhecidos, "Places", obj("MapsApiID", 1, "Objeto", obj("status", previsoes.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", previsoes)));
        });
        acao("POST ConfigMapsApi/PlacesDetails", r -> {
            JsonObject l = lista("PlacesDevBase").stream().filter(x -> r.s("PlaceID").equals(S(x, "PlaceID"))).findFirst()
                    .orElseThrow(() -> erro(404, "Lugar não encontrado"));
            return obj("PlacesDetails", obj("MapsApiID", 1, "Objeto", obj("status", "OK", "result", google(l))));
        });
        acao("POST ConfigMapsApi/Geocode", r -> {
            List<JsonObject> achados;
            if (r.o("Lat") != null) {
                achados = perto(r.d("Lat"), r.d("Lng")).stream().filter(l -> km(r.d("Lat"), r.d("Lng"), D(l, "Latitude"), D(l, "Longitude")) < 5).toList();
            } else {
                String texto = norm(r.s("Param"));
                achados = lista("PlacesDevBase").stream().filter(l -> r.o("PlaceID") != null && r.o("PlaceID").equals(S(l, "PlaceID"))
                        || norm(S(l, "EnderecoCompleto")).contains(texto) || !norm(S(l, "EnderecoDescricao")).isEmpty() && texto.contains(norm(S(l, "EnderecoDescricao")))).toList();
            }
            JsonArray results = new JsonArray();
            achados.stream().limit(1).forEach(l -> results.add(google(l)));
            return obj("Geocode", obj("MapsApiID", 1, "Objeto", obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results)));
        });
        acao("POST ConfigMapsApi/Cep", r -> {
            String cep = r.s("CEP").replaceAll("\\D", "");
            return obj("Cep", lista("PlacesDevBase").stream().filter(l -> cep.equals(S(l, "CEP"))).findFirst()
                    .map(l -> obj("CEP", cep, "Logradouro", S(l, "Logradouro"), "Bairro", S(l, "Bairro"), "Cidade", S(l, "Cidade"), "Estado", S(l, "Estado")))
                    .orElse(null));
        });
        acao("POST ConfigMapsApi/Directions", r -> {
            List<double[]> pontos = new ArrayList<>();
            pontos.add(ponto(r.s("Origem")));
            for (String d : r.s("Destinos").split("\\|"))
                pontos.add(ponto(d));
            JsonArray legs = new JsonArray();
            for (int i = 1; i < pontos.size(); i++) {
                long metros = Math.round(km(pontos.get(i - 1)[0], pontos.get(i - 1)[1], pontos.get(i)[0], pontos.get(i)[1]) * 1000);
                // The duration assumes a steady 30 km/h: a 1,500 m leg gives 1500 * 3600 / 30000 =
                // 180 seconds.
                legs.add(obj("distance", obj("value", metros), "duration", obj("value", metros * 3600 / 30000))); // 30 km/h
            }
            return obj("Directions", obj("MapsApiID", 1, "Objeto", obj("status", "OK", "routes",
                    List.of(obj("legs", legs, "overview_polyline", obj("points", polyline(pontos)))))));
        });
        acao("GET ConfigMapsApi/StaticMap", r -> {
            solicitacao(r.id("solicitacaoID"));
            return png(r.l("largura"), r.l("altura"), "mapa");
        });
        acao("POST PlacesDevBase/Incrementa", r -> {
            JsonObject l = item("PlacesDevBase", "PlacesDevBaseID", r.id("placesDevBaseID"));
            l.addProperty("Uso", L(l, "Uso") + 1);
            return null;
        });
        acao("POST PlacesDevBase/Insere", r -> {
            JsonArray inseridos = new JsonArray();
            for (var e : r.json("lstPlacesDevBase").getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject(), l = lista("PlacesDevBase").stream()
                        .filter(x -> S(x, "PlaceID") != null && S(x, "PlaceID").equals(S(n, "PlaceID"))).findFirst().orElse(null);
                if (l == null)
                    l = novo("PlacesDevBase", "PlacesDevBaseID", n);
                else if (L(l, "PlacesDevBaseID") == 0)
                    l.addProperty("PlacesDevBaseID", lista("PlacesDevBase").stream().mapToLong(x -> L(x, "PlacesDevBaseID")).max().orElse(0) + 1);
                inseridos.add(l);
            }
            return obj("PlacesDevBase", inseridos);
        });
        Acao historico = r -> {
            boolean origem = r.caminho.startsWith("Solicitacao/");
            long cliente = r.id("clienteID");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject s : lista("Solicitacao"))
                if (L(sol(s), "ClienteID") == cliente)
                    for (JsonObject p : origem ? List.of(obj("Lat", S(sol(s), "OrigemLat"), "Lon", S(sol(s), "OrigemLon"), "DestinoEndereco", S(sol(s), "OrigemEndereco"))) : destinos(s))
                        l.add(0, lugar(D(p, "Lat"), D(p, "Lon"), S(p, "DestinoEndereco"))); // mais recentes primeiro
            return obj("PlacesDevBase", l.stream().distinct().limit(r.l("quantidade") > 0 ? r.l("quantidade") : 10).toList());
        };
        acao("GET Solicitacao/EndHistoricoPlacesDevBase", historico);
        acao("GET Destino/EndHistoricoPlacesDevBase", historico);
        acao("GET TabelaDinamica/HeatMap", r -> {
            prestador(r.id("prestadorID"));
            return obj("ModelHeatMap", obj("TempoVerificacao", 5, "lstRetornoHeatMap", lista("AreaTarifaDinamica").stream()
                    .filter(a -> km(r.d("lat"), r.d("lng"), D(a, "Latitude"), D(a, "Longitude")) < 30).toList()));
        });
        // os anúncios, em formato de faixa (320 x 50); as outras imagens, quadradas
        acao("GET img/{nome}", r -> r.s("id").startsWith("anuncio") ? png(320, 50, r.s("id")) : png(64, 64, r.s("id")));
        acao("GET audio/{nome}", r -> {
            byte[] a = audios.get(r.s("id"));
            if (a == null)
                throw erro(404, "Áudio não encontrado");
            return new Arquivo("audio/aac", a);
        });
    }

    /** Os lugares, do mais perto ao mais longe do ponto. */
    List<JsonObject> perto(double lat, double lng) {
        return lista("PlacesDevBase").stream().sorted(Comparator.comparingDouble(l -> km(lat, lng, D(l, "Latitude"), D(l, "Longitude")))).toList();
    }

    /** O lugar conhecido nessas coordenadas (até 50 m), ou um feito com elas. */
    JsonObject lugar(double lat, double lng, String endereco) {
        return perto(lat, lng).stream().filter(l -> km(lat, lng, D(l, "Latitude"), D(l, "Longitude")) < 0.05).findFirst()
                .orElse(obj("PlacesDevBaseID", 0, "Latitude", lat, "Longitude", lng, "EnderecoCompleto", endereco, "EnderecoDescricao", endereco, "MapsApiID", 1));
    }

    /** O maior fator das áreas de tarifa dinâmica que contêm o ponto (1 fora delas). */
    double fatorDinamico(double lat, double lng) {
        return lista("AreaTarifaDinamica").stream().filter(a -> km(lat, lng, D(a, "Latitude"), D(a, "Longitude")) * 1000 <= D(a, "Raio"))
                .mapToDouble(a -> D(a, "FatorTabelaDinamica")).max().orElse(1);
    }

    static String principal(JsonObject l) {
        String n = S(l, "Numero");
        return S(l, "Logradouro") + (n == null || n.isEmpty() ? "" : ", " + n);
    }

    /** O lugar como um resultado de geocode/place details do Google. */
    static JsonObject google(JsonObject l) {
        JsonArray c = new JsonArray();
        String[][] partes = {{"Numero", "street_number"}, {"Logradouro", "route"}, {"Bairro", "sublocality_level_1"}, {"Cidade", "locality"},
                {"Estado", "administrative_area_level_1"}, {"Pais", "country"}, {"CEP", "postal_code"}};
        for (String[] p : partes)
            if (S(l, p[0]) != null && !S(l, p[0]).isEmpty())
                c.add(obj("long_name", S(l, p[0]), "short_name", S(l, p[0]), "types", List.of(p[1])));
        return obj("address_components", c, "formatted_address", S(l, "EnderecoCompleto"), "place_id", S(l, "PlaceID"),
                "geometry", obj("location", obj("lat", D(l, "Latitude"), "lng", D(l, "Longitude"))));
    }

    static double[] ponto(String s) {
        String[] p = s.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            throw erro(400, "Coordenada inválida: " + s);
        }
    }

    /** Os pontos no formato de linha codificada do Google. */
    static String polyline(List<double[]> pontos) {
        StringBuilder sb = new StringBuilder();
        long lat0 = 0, lng0 = 0;
        for (double[] p : pontos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lat0, lng - lng0}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5)
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lat0 = lat;
            lng0 = lng;
        }
        return sb.toString();
    }
}
