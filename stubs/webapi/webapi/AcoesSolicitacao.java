package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Solicitações: corridas (TipoSolicitacao 1), devoluções de objeto (2), entregas (4) e o chat.
 * Cada uma fica guardada na forma de SolicitacaoPrestador (objSolicitacao, valores, lstDestino;
 * os destinos de entrega trazem também contato, mercadorias e StatusSolicitacaoID próprio) e as
 * outras formas que a app lê saem dela. Status: 1 aguardando prestador, 2 aceita, 3 em andamento,
 * 4 finalizada, 5/6/9 cancelada pelo prestador/cliente/central.
 */
abstract class AcoesSolicitacao extends AcoesMapa {

    AcoesSolicitacao() {
        acao("GET Prestador/Solicitacoes", r -> {
            long p = r.id("prestadorID"), id = r.l("solicitacaoID");
            if (id > 0) {
                JsonObject s = solicitacao(id);
                return tipo(s) == 4 ? obj("SolicitacaoAndamentoEntrega", andamentoEntrega(s)) : obj("SolicitacaoPrestador", List.of(view(s)));
            }
            String ah = r.o("acompOuHist");
            int t = r.b("devolucao") ? 2 : r.b("venda") ? 3 : 1;
            List<JsonObject> l = lista("Solicitacao").stream().filter(s -> L(sol(s), "PrestadorID") == p && tipo(s) == t
                    && ("A".equals(ah) ? st(s) <= 3 : !"H".equals(ah) || st(s) > 3)).toList();
            return obj("SolicitacaoPrestador", pagina(l, Base::id, s -> S(sol(s), "DataHoraCriacao"), r).stream().map(this::view).toList());
        });
        acao("GET Prestador/SolicitacoesAcompanhar", r -> {
            long p = r.id("prestadorID");
            List<JsonObject> l = lista("Solicitacao").stream().filter(s -> L(sol(s), "PrestadorID") == p
                    && (st(s) == 3 && tipo(s) != 4 || st(s) == 2 && tipo(s) == 1)).map(this::view).toList();
            if (!l.isEmpty())
                return obj("SolicitacaoPrestador", l);
            return lista("Solicitacao").stream().filter(s -> L(sol(s), "PrestadorID") == p && tipo(s) == 4 && st(s) == 3).map(this::andamentoEntrega)
                    .filter(a -> B(a, "Andamento") || B(a, "DestinoAndamento")).findFirst().map(a -> obj("SolicitacaoAndamentoEntrega", a))
                    .orElse(obj("SolicitacaoPrestador", new JsonArray()));
        });
        acao("POST Prestador/AceitarSolicitacao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), o = sol(s);
            long p = L(prestador(r.id("prestadorID")), "PrestadorID");
            if (st(s) != 1 || L(o, "PrestadorID") != 0 && L(o, "PrestadorID") != p)
                throw erro(400, "Solicitação não está mais disponível");
            junta(o, "PrestadorID", p, "StatusSolicitacaoID", 2, "DataHoraAceite", agora(), "LatPrestadorAceitou", r.o("latitude"), "LonPrestadorAceitou", r.o("longitude"));
            return obj("SolicitacaoPrestador", view(s));
        });
        Acao rejeitar = r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), p = prestador(r.id("prestadorID"));
            novo("RejeicaoSolicitacao", "RejeicaoSolicitacaoID", obj("SolicitacaoID", id(s), "PrestadorID", L(p, "PrestadorID"),
                    "Timeout", r.caminho.endsWith("TimeoutSolicitacao"), "TelaExibida", r.b("telaExibidaFechamento"), "DataHora", agora()));
            return obj("Suspensao", p.get("Suspensao"));
        };
        acao("POST Prestador/RejeitarSolicitacao", rejeitar);
        acao("POST Prestador/TimeoutSolicitacao", rejeitar);
        acao("POST Prestador/TelaExibidaAbertura", r -> {
            prestador(r.id("PrestadorID"));
            junta(sol(solicitacao(r.id("solicitacaoID"))), "TelaExibidaAbertura", agora(), "ModoCampainha", r.o("ModoCampainha"), "AudioVolume", r.o("AudioVolume"));
            return null;
        });
        acao("POST Prestador/AssumirSolicitacao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), o = sol(s);
            if (st(s) != 1 || S(o, "DataHoraAgendamento") == null || L(o, "PrestadorID") != 0)
                throw erro(400, "Agendamento não está disponível");
            o.addProperty("PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"));
            return null;
        });
        acao("POST Prestador/DesistirSolicitacao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID"));
            if (st(s) != 1 || L(sol(s), "PrestadorID") != r.id("prestadorID"))
                throw erro(400, "Agendamento não é deste prestador");
            sol(s).addProperty("PrestadorID", 0);
            return null;
        });
        acao("GET Prestador/SolicitacoesAgendadas", r -> {
            long p = L(prestador(r.id("prestadorID")), "PrestadorID");
            return obj("SolicitacaoPrestador", lista("Solicitacao").stream().filter(s -> st(s) == 1 && S(sol(s), "DataHoraAgendamento") != null
                            && (L(sol(s), "PrestadorID") == 0 || L(sol(s), "PrestadorID") == p))
                    .sorted(Comparator.comparing(s -> S(sol(s), "DataHoraAgendamento"))).map(this::view).toList());
        });
        acao("POST Solicitacao/AvisarPassageiro", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID"));
            exige(s, 2);
            junta(sol(s), "PrestadorChegouOrigem", true, "DataHoraChegouOrigem", agora());
            return obj("SolicitacaoPrestador", view(s));
        });
        acao("POST Prestador/IniciarViagem", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), o = sol(s);
            exige(s, 2);
            junta(o, "StatusSolicitacaoID", 3, "DataHoraInicio", agora());
            boolean longe = r.o("latitude") != null && km(r.d("latitude"), r.d("longitude"), D(o, "OrigemLat"), D(o, "OrigemLon")) > 0.5;
            return obj("StatusSolicitacaoID", obj("StatusSolicitacaoID", 3, "Mensagem", "Solicitação Iniciada" + (longe ? " longe da origem" : "")));
        });
        Acao espera = r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), o = sol(s);
            boolean retoma = r.caminho.endsWith("Retoma");
            exige(s, 3);
            if (B(o, "Pausado") == retoma) {
                o.addProperty("Pausado", !retoma);
                if (!retoma)
                    return obj("SolicitacaoEspera", novo("SolicitacaoEspera", "SolicitacaoEsperaID", obj("SolicitacaoID", id(s),
                            "DestinoID", r.l("destinoID"), "Retoma", false, "TempoEspera", 0, "DataHoraInicio", agora())));
                JsonObject e = espera(s);
                return obj("SolicitacaoEspera", junta(e, "Retoma", true, "TempoEspera", r2(Duration.between(data(S(e, "DataHoraInicio")), agoraData()).getSeconds() / 60.0)));
            }
            throw erro(400, retoma ? "Solicitação não está em espera" : "Solicitação já está em espera");
        };
        acao("POST SolicitacaoEspera/Pausa", espera);
        acao("POST SolicitacaoEspera/Retoma", espera);
        acao("GET Solicitacao/ParametrosSolicitacao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), v = view(s), o = sol(v);
            long id = id(s);
            JsonArray tipos = new JsonArray();
            // a forma de pagamento da corrida (a app lê a primeira da lista)
            tipos.add(junta(achar("TipoPagamento", "TipoPagamentoID", L(v, "TipoPagamentoID")).deepCopy(), "SolicitacaoID", id));
            return obj("Solicitacao", junta(o, "DistanciaEstimada", D(v, "DistanciaEstimada"), "TempoEstimado", D(v, "TempoEstimado")),
                    "ServicoItem", junta(achar("ServicoItem", "ServicoItemID", L(o, "ServicoItemID")).deepCopy(), "SolicitacaoID", id,
                            "ToleranciaEspera", L(v, "ToleranciaEspera"), "PrecoEspera", D(v, "PrecoEspera"), "MultaEspera", D(v, "MultaEspera"), "ExibeEndereco", B(v, "ExibeEndereco")),
                    "Pagamento", junta(v.deepCopy(), "SolicitacaoID", id, "PrestadorID", L(o, "PrestadorID"), "StatusPagamentoID", 1),
                    "Cliente", junta(achar("Cliente", "ClienteID", L(o, "ClienteID")).deepCopy(), "SolicitacaoID", id),
                    "lstDestino", v.get("lstDestino"), "lstTipoPagamento", tipos, "lstFaixaPreco", List.of(), "lstFaixaPrecoCidade", List.of(),
                    "lstPromocao", List.of(), "lstSolicitacaoEspera", lista("SolicitacaoEspera", "SolicitacaoID", id));
        });
        acao("POST Prestador/FinalizarViagem", r -> finalizar(solicitacao(r.id("solicitacaoID")), r.l("destinoID"), r.json("lstDestino").getAsJsonArray(), agora(), null));
        acao("POST Prestador/FinalizarViagemOffLine", r -> {
            String fim = S(r.json("Solicitacao").getAsJsonObject(), "DataHoraFim");
            return finalizar(solicitacao(r.id("solicitacaoID")), 0, r.json("lstDestino").getAsJsonArray(), fim == null ? agora() : fim,
                    r.json("Pagamento").getAsJsonObject());
        });
        acao("POST Solicitacao/CancelarSolicitacao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), o = sol(s);
            exige(s, 1, 2, 3);
            junta(o, "StatusSolicitacaoID", "P".equals(r.o("tipo")) ? 5 : "C".equals(r.o("tipo")) ? 6 : 9, "DataHoraFim", agora(),
                    "ClienteNaoEncontrado", r.b("cliNaoEncontrado"), "CobraPrestadorCancelPorTempoEspera", r.l("cobraPrestadorCancelPorTempoEsperaPasageiro"));
            return obj("Suspensao", L(o, "PrestadorID") > 0 ? prestador(L(o, "PrestadorID")).get("Suspensao") : JsonNull.INSTANCE);
        });
        acao("GET MotivoCancelamento/GetMotivosCancelamento", r -> obj("MotivosCancelamento", lista("MotivoCancelamento", "TipoEntidadeID", r.id("tipoEntidadeID"))));
        acao("POST MotivoCancelamento/AlterarSolicitacaoHist", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID"));
            item("MotivoCancelamento", "MotivoCancelamentoID", r.id("motivoCancelamentoID"));
            if (st(s) < 5)
                throw erro(400, "Solicitação não foi cancelada");
            sol(s).addProperty("MotivoCancelamentoID", r.id("motivoCancelamentoID"));
            return null;
        });
        acao("POST Prestador/ErrouCodigoVerificador", r -> {
            sol(solicitacao(r.id("solicitacaoID"))).addProperty("QtdeErrosCodigo", r.id("qtdeErros"));
            return null;
        });
        acao("POST Solicitacao/Emergencia", r -> {
            long s = r.l("solicitacaoID");
            if (s > 0)
                solicitacao(s);
            novo("Emergencia", "EmergenciaID", obj("SolicitacaoID", s, "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"), "DataHora", agora()));
            return null;
        });
        acao("POST Solicitacao/InformarPrevisao", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID"));
            JsonObject alvo = r.l("destinoID") == 0 ? sol(s) : destinos(s).stream().filter(d -> L(d, "DestinoID") == r.l("destinoID")).findFirst()
                    .orElseThrow(() -> erro(404, "Destino " + r.l("destinoID") + " não encontrado"));
            alvo.addProperty("PrevisaoMinutos", r.id("minutos"));
            return null;
        });
        acao("POST Ocorrencia/CriarOcorrenciaNaoRecebido", r -> {
            JsonObject s = solicitacao(r.id("SolicitacaoID"));
            exige(s, 4);
            novo("Ocorrencia", "OcorrenciaID", obj("SolicitacaoID", id(s), "Tipo", "ValorNaoRecebido", "Observacao", r.o("Observacao"), "DataHora", agora()));
            return null;
        });
        // avaliar o cliente, registrar uma ocorrência (numa entrega, a parada não realizada) e o troco online
        acao("POST Avaliacao/AvaliarCliente", r -> {
            JsonObject s = solicitacao(r.id("SolicitacaoID"));
            exige(s, 4);
            if (O(s, "objAvaliacao") != null)
                throw erro(400, "Solicitação " + id(s) + " já avaliada");
            double nota = r.d("Nota");
            if (nota < 1 || nota > 5)
                throw erro(400, "Parâmetro inválido: Nota");
            long avaliacaoID = lista("Solicitacao").stream().map(x -> O(x, "objAvaliacao")).filter(a -> a != null).mapToLong(a -> L(a, "AvaliacaoID")).max().orElse(0) + 1;
            s.add("objAvaliacao", obj("AvaliacaoID", avaliacaoID, "Nota", nota, "Comentario", r.o("Comentario")));
            return obj("Avaliacao", s.get("objAvaliacao"));
        });
        acao("POST Ocorrencia/CriarOcorrencia", r -> {
            JsonObject s = solicitacao(r.id("SolicitacaoID"));
            JsonObject o = obj("SolicitacaoID", id(s), "Tipo", "Ocorrencia", "Observacao", r.s("Observacao"), "DataHora", agora());
            if (r.l("DestinoID") > 0) {
                JsonObject d = destinos(s).stream().filter(x -> L(x, "DestinoID") == r.l("DestinoID")).findFirst()
                        .orElseThrow(() -> erro(404, "Destino " + r.l("DestinoID") + " não encontrado"));
                d.addProperty("StatusSolicitacaoID", 5);
                junta(o, "Tipo", "EntregaNaoRealizada", "DestinoID", L(d, "DestinoID"));
            }
            novo("Ocorrencia", "OcorrenciaID", o);
            return null;
        });
        acao("POST Solicitacao/TrocoOnline", r -> {
            JsonObject s = solicitacao(r.id("SolicitacaoID")), p = prestador(r.id("PrestadorID"));
            exige(s, 4);
            double troco = r.d("ValorTroco");
            if (!(troco > 0) || troco > D(p, "Saldo")) // também NaN
                throw erro(400, "Valor do troco inválido");
            movimenta(p, -troco, "Troco online da solicitação " + id(s), id(s));
            JsonObject c = achar("Cliente", "ClienteID", L(sol(s), "ClienteID"));
            c.addProperty("Saldo", r2(D(c, "Saldo") + troco));
            return obj("Saldo", D(p, "Saldo"));
        });
        acao("GET FollowUpObjetos/FollowUpObjetosBySolicitacaoID", r -> obj("FollowUpObjetos",
                lista("FollowUpObjetos", "SolicitacaoID", id(solicitacao(r.id("solicitacaoID"))))));
        acao("POST FollowUpObjetos/CriarFollowUpObjetos", r -> obj("FollowUpObjetos", novo("FollowUpObjetos", "FollowUpObjetosID",
                obj("SolicitacaoID", id(solicitacao(r.id("SolicitacaoID"))), "TipoClientePrestadorID", r.id("TipoClientePrestadorID"),
                        "DataHora", agora(), "Observacao", r.s("Observacao")))));

        // ********** Corrida criada pelo prestador na rua (maçaneta)

        acao("GET ServicoItem/ListaServicoItemPrestadorCidade", r -> obj("ServicoItem",
                servicos(L(prestador(r.id("prestadorID")), "PrestadorID")).stream().filter(x -> B(x, "HabilitadoPrestador")).toList()));
        acao("GET Cliente/PreCliente", r -> {
            String celular = r.s("celular").replaceAll("\\D", "");
            List<JsonObject> l = lista("Cliente").stream().filter(c -> celular.equals(S(c, "Celular"))).toList();
            if (l.isEmpty())
                throw erro(404, "Cliente não encontrado");
            return obj("lstCliente", l);
        });
        acao("POST Simulacao/Inserir", r -> obj("SimulacaoID", L(novo("Simulacao", "SimulacaoID", obj("PrestadorID", L(prestador(r.id("PrestadorID")), "PrestadorID"),
                "EnderecoOrigem", r.s("EnderecoOrigem"), "EnderecoDestino", r.o("EnderecoDestino"), "RotaSimulacao", r.o("RotaSimulacao"),
                "MapsApiID", r.l("MapsApiID"), "DataHora", agora())), "SimulacaoID")));
        acao("POST ServicoItem/CalcularValoresPrestador", r -> {
            JsonObject si = item("ServicoItem", "ServicoItemID", r.id("servicoItemID"));
            prestador(r.id("prestadorID"));
            long n = r.l("quantidadeDestinos");
            double fator = fatorDinamico(r.d("latitude"), r.d("longitude")), distancia = r2(r.d("distancia") * D(si, "PrecoKm")),
                    tempo = r2(r.d("tempo") * D(si, "PrecoMinuto")), paradas = Math.max(0, n - 1) * D(si, "PrecoParadaAdicional"),
                    subtotal = r2(D(si, "PrecoBase") + distancia + tempo + paradas);
            return obj("CalculoServicoItem", obj("ServicoNome", S(si, "ServicoNome"), "Icone", S(si, "Icone"), "Mensagem", S(si, "Mensagem"),
                    "PrecoPreCalculado", n > 0, "Valor", r2(Math.max(subtotal * fator, D(si, "TarifaMinima"))), "ValorMinimo", D(si, "TarifaMinima"),
                    "ValorBase", D(si, "PrecoBase"), "ValorTempo", tempo, "ValorDistancia", distancia, "ValorParadaAdicional", paradas,
                    "FatorTabelaDinamica", fator, "ValorSubtotal", subtotal));
        });
        acao("POST Solicitacao/CriarSolicitacao", r -> {
            JsonObject p = prestador(r.id("PrestadorID")), calculo = r.json("objCalculoServicoItem").getAsJsonObject();
            JsonObject si = lista("ServicoItem").stream().filter(x -> L(x, "ServicoItemID") == L(calculo, "ServicoItemID")
                    || S(x, "ServicoNome").equals(S(calculo, "ServicoNome"))).findFirst().orElseThrow(() -> erro(404, "Serviço não encontrado"));
            item("TipoPagamento", "TipoPagamentoID", r.id("TipoPagamentoID"));
            long cliente = r.l("ClienteID");
            if (cliente == 0 && r.b("PreCliente"))
                cliente = L(novo("Cliente", "ClienteID", obj("ClienteNome", r.s("PreClienteNome"), "Celular", r.s("PreClienteCelular").replaceAll("\\D", ""),
                        "Foto", null, "NotaMedia", 0, "ClienteViagensRealizadas", 0)), "ClienteID");
            long id = lista("Solicitacao").stream().mapToLong(Base::id).max().orElse(0) + 1;
            long destino = lista("Solicitacao").stream().flatMap(s -> destinos(s).stream()).mapToLong(d -> L(d, "DestinoID")).max().orElse(0);
            JsonArray lst = r.json("lstDestino").getAsJsonArray();
            for (int i = 0; i < lst.size(); i++)
                junta(lst.get(i).getAsJsonObject(), "DestinoID", destino + i + 1, "SolicitacaoID", id, "Sequencia", i + 1, "Chegou", false);
            double valor = r.d("Valor");
            array("Solicitacao").add(obj("objSolicitacao", obj("SolicitacaoID", id, "TipoSolicitacao", 1, "ClienteID", cliente, "PrestadorID", L(p, "PrestadorID"),
                            "StatusSolicitacaoID", 2, "ServicoItemID", L(si, "ServicoItemID"), "DataHoraCriacao", agora(), "OrigemEndereco", r.s("OrigemEndereco"),
                            "OrigemLat", r.s("OrigemLat"), "OrigemLon", r.s("OrigemLon"), "CodigoVerificador", 0, "TrajetoAlterado", 0,
                            "SimulacaoID", r.l("SimulacaoID"), "CorridaPrestador", true),
                    "Valor", valor, "ValorPrestador", r2(valor * (100 - D(si, "PorcentagemPlataforma")) / 100), "TipoPagamentoID", r.id("TipoPagamentoID"),
                    "ValorCombinado", r.b("ValorCombinado"), "ExigeCodigoVerificador", 0, "DistanciaEstimada", r.d("DistanciaEstimada"),
                    "TempoEstimado", r.d("TempoEstimado"), "RotaSimulacao", S(achar("Simulacao", "SimulacaoID", r.l("SimulacaoID")), "RotaSimulacao"), "lstDestino", lst));
            return obj("SolicitacaoID", id);
        });

        // ********** Entregas

        acao("GET Prestador/ColetaDetalhe", r -> {
            JsonObject s = entrega(r.id("solicitacaoID")), v = view(s);
            v.add("lstDestino", G.toJsonTree(destinos(s).stream().map(d -> destinoMercadoria(s, d)).toList()));
            // o chat da coleta: com a central enquanto a entrega anda, com o cliente até coletar
            junta(v, "ExibeChatColetaAdmin", st(s) == 2 || st(s) == 3, "ExibeChatColetaClientePrestador", st(s) <= 3 && S(sol(s), "DataHoraColeta") == null);
            return obj("SolicitacaoPrestadorEntrega", v);
        });
        acao("POST Prestador/AbandonarColeta", r -> {
            JsonObject s = entrega(r.id("solicitacaoID"));
            exige(s, 2, 3);
            if (S(sol(s), "DataHoraColeta") != null)
                throw erro(400, "Coleta já realizada");
            junta(sol(s), "PrestadorID", 0, "StatusSolicitacaoID", 1, "DataHoraInicio", null, "Pausado", false);
            return null;
        });
        acao("POST Solicitacao/Coletar", r -> {
            JsonObject s = entrega(r.id("solicitacaoID"));
            exige(s, 3);
            if (S(sol(s), "DataHoraColeta") != null)
                throw erro(400, "Coleta já realizada");
            sol(s).addProperty("DataHoraColeta", agora());
            return obj("ProximoDestinoID", destinos(s).stream().filter(d -> L(d, "StatusSolicitacaoID") == 2 && !B(d, "Descarregado"))
                    .mapToLong(d -> L(d, "DestinoID")).findFirst().orElse(0));
        });
        acao("POST Prestador/IniciarEntrega", r -> {
            long destinoID = r.id("destinoID");
            JsonObject s = lista("Solicitacao").stream().filter(x -> tipo(x) == 4 && destinos(x).stream().anyMatch(d -> L(d, "DestinoID") == destinoID))
                    .findFirst().orElseThrow(() -> erro(404, "Destino " + destinoID + " não encontrado"));
            JsonObject d = destinos(s).stream().filter(x -> L(x, "DestinoID") == destinoID).findFirst().orElseThrow();
            exige(s, 3);
            if (S(sol(s), "DataHoraColeta") == null || L(d, "StatusSolicitacaoID") != 2 || destinos(s).stream().anyMatch(x -> L(x, "StatusSolicitacaoID") == 3))
                throw erro(400, "Entrega não pode ser iniciada agora");
            junta(d, "StatusSolicitacaoID", 3, "DataHoraInicioEntrega", agora());
            JsonObject v = d.deepCopy();
            v.remove("lstMercadoria");
            return obj("Destino", junta(v, "SolicitacaoID", id(s)));
        });
        // Listas do menu: coletas a fazer (aceitas, ainda não coletadas) ou do histórico (finalizadas
        // ou canceladas); destinos a entregar (coletados, nem entregues nem descarregados) ou já
        // entregues/cancelados; entregas coletadas com destinos a descarregar.
        acao("GET Prestador/Coletas", r -> {
            long p = r.id("prestadorID");
            boolean hist = "H".equals(r.o("acompOuHist"));
            return obj("SolicitacaoCountMercadoria", lista("Solicitacao").stream().filter(s -> tipo(s) == 4 && L(sol(s), "PrestadorID") == p
                    && (hist ? st(s) > 3 : S(sol(s), "DataHoraColeta") == null && st(s) <= 3)).map(this::countMercadoria).toList());
        });
        acao("GET Prestador/Entregas", r -> {
            long p = r.id("prestadorID");
            boolean hist = "H".equals(r.o("acompOuHist"));
            return obj("DestinoMercadoria", lista("Solicitacao").stream().filter(s -> tipo(s) == 4 && L(sol(s), "PrestadorID") == p
                            && (hist || st(s) == 3 && S(sol(s), "DataHoraColeta") != null))
                    .flatMap(s -> destinos(s).stream().filter(d -> hist ? L(d, "StatusSolicitacaoID") > 3 : L(d, "StatusSolicitacaoID") <= 3 && !B(d, "Descarregado"))
                            .map(d -> destinoMercadoria(s, d))).toList());
        });
        acao("GET Solicitacao/ListaDescarregar", r -> {
            long p = r.id("prestadorID");
            return obj("SolicitacaoCountMercadoria", lista("Solicitacao").stream().filter(s -> tipo(s) == 4 && L(sol(s), "PrestadorID") == p
                    && S(sol(s), "DataHoraColeta") != null && destinos(s).stream().anyMatch(d -> L(d, "StatusSolicitacaoID") == 2 && !B(d, "Descarregado")))
                    .map(this::countMercadoria).toList());
        });
        acao("GET Destino/ListaDescarregar", r -> {
            JsonObject s = entrega(r.id("solicitacaoID"));
            if (L(sol(s), "PrestadorID") != r.id("prestadorID"))
                throw erro(404, "Solicitação " + id(s) + " não encontrada");
            return obj("DestinoMercadoria", S(sol(s), "DataHoraColeta") == null ? List.of() : destinos(s).stream()
                    .filter(d -> L(d, "StatusSolicitacaoID") == 2 && !B(d, "Descarregado")).map(d -> destinoMercadoria(s, d)).toList());
        });
        acao("POST Solicitacao/Descarregar", r -> {
            long p = L(prestador(r.id("PrestadorID")), "PrestadorID");
            for (JsonElement e : r.json("Destinos").getAsJsonArray())
                lista("Solicitacao").stream().filter(s -> tipo(s) == 4 && L(sol(s), "PrestadorID") == p).flatMap(s -> destinos(s).stream())
                        .filter(d -> L(d, "DestinoID") == e.getAsLong()).findFirst()
                        .orElseThrow(() -> erro(404, "Destino " + e + " não encontrado")).addProperty("Descarregado", true);
            return null;
        });
        // Destino em entrega: entregue (com o próximo destino a fazer,
        // e a solicitação finalizada quando todos foram entregues) ou abandonado (volta a aguardar).
        acao("POST Solicitacao/Entregar", r -> {
            JsonObject s = entregaDoDestino(r.id("destinoID")), d = destinoEmEntrega(s, r.id("destinoID"));
            junta(d, "StatusSolicitacaoID", 4, "Chegou", true, "DataHoraChegada", agora());
            if (destinos(s).stream().allMatch(x -> L(x, "StatusSolicitacaoID") == 4))
                junta(sol(s), "StatusSolicitacaoID", 4, "DataHoraFim", agora());
            return obj("ProximoDestinoID", destinos(s).stream().filter(x -> L(x, "StatusSolicitacaoID") == 2 && !B(x, "Descarregado"))
                    .mapToLong(x -> L(x, "DestinoID")).findFirst().orElse(0));
        });
        acao("POST Prestador/AbandonarEntrega", r -> {
            JsonObject s = entregaDoDestino(r.id("destinoID"));
            junta(destinoEmEntrega(s, r.id("destinoID")), "StatusSolicitacaoID", 2, "DataHoraInicioEntrega", null);
            return null;
        });

        // ********** Chat

        acao("GET MensagemChat/MensagemChatBySolicitacaoID", r -> {
            JsonObject s = solicitacao(r.id("solicitacaoID")), c = achar("Cliente", "ClienteID", L(sol(s), "ClienteID"));
            long de = r.id("deTipoEntidadeID"), para = r.l("paraTipoEntidadeID");
            JsonObject u = obj("StatusSolicitacaoID", st(s), "ClienteNome", S(c, "ClienteNome"), "ClienteFoto", S(c, "Foto"),
                    "lstMensagemChat", lista("MensagemChat", "SolicitacaoID", id(s)).stream().filter(m -> L(m, "DestinoID") == r.l("destinoID")
                            && (para == 0 || L(m, "DeTipoEntidadeID") == de && L(m, "ParaTipoEntidadeID") == para
                            || L(m, "DeTipoEntidadeID") == para && L(m, "ParaTipoEntidadeID") == de)).toList());
            u.asMap().putAll(db.getAsJsonObject("Administrador").asMap());
            return obj("UsuariosMensagemChat", u);
        });
        acao("GET MensagemChat/MensagensCount", r -> {
            List<JsonObject> l = lista("MensagemChat", "SolicitacaoID", id(solicitacao(r.id("solicitacaoID")))).stream()
                    .filter(m -> L(m, "DestinoID") == r.l("destinoID") && L(m, "ParaTipoEntidadeID") == r.id("deTipoEntidadeID")).toList();
            return obj("MensagensCount", obj("Administrador", l.stream().filter(m -> L(m, "DeTipoEntidadeID") == 3).count(),
                    "Cliente", l.stream().filter(m -> L(m, "DeTipoEntidadeID") == 1).count()));
        });
        acao("POST MensagemChat/EnviarMensagemAudio", r -> {
            JsonObject s = solicitacao(r.id("SolicitacaoID"));
            prestador(r.id("PrestadorID"));
            String audio = r.o("Audio");
            if (r.o("Mensagem") == null && audio == null)
                throw erro(400, "Parâmetro obrigatório: Mensagem");
            if (audio != null)
                audios.put(audio, Base64.getMimeDecoder().decode(r.s("Arquivo")));
            return obj("MensagemChat", novo("MensagemChat", "MensagemChatID", obj("SolicitacaoID", id(s), "DestinoID", r.l("DestinoID"),
                    "DeTipoEntidadeID", r.id("deTipoEntidadeID"), "ParaTipoEntidadeID", r.o("paraTipoEntidadeID") == null ? 1 : r.id("paraTipoEntidadeID"),
                    "Mensagem", r.o("Mensagem") == null ? "" : r.o("Mensagem"), "DataHoraEnviou", agora(), "Audio", audio,
                    "AudioDownload", audio == null ? null : base + "audio/" + audio)));
        });
        acao("POST MensagemChat/RecebeuMensagem", r -> {
            item("MensagemChat", "MensagemChatID", r.id("mensagemChatID")).addProperty("Recebida", true);
            return null;
        });
        acao("GET MensagemChatTemplate/MensagensPrestador", r -> obj("MensagemChatTemplate", lista("MensagemChatTemplate").stream()
                .filter(t -> (L(t, "PrestadorID") == 0 || L(t, "PrestadorID") == r.id("prestadorID"))
                        && (r.l("paraTipoEntidadeID") == 0 || L(t, "ParaTipoEntidadeID") == r.l("paraTipoEntidadeID"))).toList()));
        acao("POST MensagemChatTemplate", r -> obj("MensagemChatTemplate", novo("MensagemChatTemplate", "MensagemChatTemplateID",
                obj("PrestadorID", L(prestador(r.id("PrestadorID")), "PrestadorID"), "ParaTipoEntidadeID", r.l("ParaTipoEntidadeID"), "Mensagem", r.s("Mensagem")))));
        acao("PUT MensagemChatTemplate/{id}", r -> obj("MensagemChatTemplate", junta(modelo(r), "Mensagem", r.s("Mensagem"))));
        acao("DELETE MensagemChatTemplate/{id}", r -> {
            array("MensagemChatTemplate").remove(modelo(r));
            return null;
        });
    }

    /** Os preços da corrida e, para cada um, o do serviço que vale quando a corrida não tem o seu. */
    static final String[][] PRECOS = {{"PrecoBase", "PrecoBase"}, {"PrecoDistancia", "PrecoKm"}, {"PrecoTempo", "PrecoMinuto"},
            {"TarifaMinima", "TarifaMinima"}, {"PrecoParadaAdicional", "PrecoParadaAdicional"}};
    /** As partes do valor de uma corrida finalizada. */
    static final String[] PARTES = {"Valor", "ValorBase", "ValorDistancia", "ValorTempo", "ValorParadaAdicional", "ValorEspera",
            "ValorSubtotal", "ValorTarifaMinima", "TarifaMinimaAplicada"};

    /** A solicitação como a app a lê (SolicitacaoPrestador): os padrões, o registro, os preços e o que sai dele. */
    JsonObject view(JsonObject s) {
        JsonObject v = db.getAsJsonObject("SolicitacaoPadrao").deepCopy(), o;
        v.asMap().putAll(s.deepCopy().asMap());
        o = sol(v);
        JsonObject c = achar("Cliente", "ClienteID", L(o, "ClienteID")), t = achar("TipoPagamento", "TipoPagamentoID", L(v, "TipoPagamentoID"));
        JsonObject e = st(s) == 3 && B(o, "Pausado") ? espera(s) : null, si = achar("ServicoItem", "ServicoItemID", L(o, "ServicoItemID"));
        for (String[] p : PRECOS)
            if (!v.has(p[0]))
                v.addProperty(p[0], D(si, p[1]));
        destinos(v).forEach(d -> d.addProperty("SolicitacaoID", id(s)));
        return junta(v, "ServicoNome", S(si, "ServicoNome"), "StatusSolicitacaoDesc", status(s),
                "ClienteNome", S(c, "ClienteNome"), "ClienteFoto", S(c, "Foto"), "ClienteCelular", S(c, "Celular"), "ClienteNota", D(c, "NotaMedia"),
                "ClienteViagensRealizadas", L(c, "ClienteViagensRealizadas"), "TipoNivelID", L(c, "TipoNivelID"),
                "TipoPagamentoDesc", S(t, "TipoPagamentoDesc"), "TipoPagamentoIcone", S(t, "Icone"), "PossePagamento", L(t, "PossePagamento"),
                "objFormaPagamento", obj("TipoPagamentoID", L(t, "TipoPagamentoID"), "TipoPagamentoDesc", S(t, "TipoPagamentoDesc"), "Icone", S(t, "Icone")),
                "SegundosPausadoEsperaAtual", e == null ? 0 : Duration.between(data(S(e, "DataHoraInicio")), agoraData()).getSeconds());
    }

    String status(JsonObject s) {
        return S(db.getAsJsonObject("StatusSolicitacao"), String.valueOf(st(s)));
    }

    void exige(JsonObject s, int... estados) {
        for (int e : estados)
            if (st(s) == e)
                return;
        throw erro(400, "Solicitação " + id(s) + " está " + status(s));
    }

    /** A entrega que tem esse destino. */
    JsonObject entregaDoDestino(long destinoID) {
        return lista("Solicitacao").stream().filter(x -> tipo(x) == 4 && destinos(x).stream().anyMatch(d -> L(d, "DestinoID") == destinoID))
                .findFirst().orElseThrow(() -> erro(404, "Destino " + destinoID + " não encontrado"));
    }

    /** O destino, que tem de estar em entrega. */
    JsonObject destinoEmEntrega(JsonObject s, long destinoID) {
        JsonObject d = destinos(s).stream().filter(x -> L(x, "DestinoID") == destinoID).findFirst().orElseThrow();
        if (L(d, "StatusSolicitacaoID") != 3)
            throw erro(400, "Destino " + destinoID + " não está em entrega");
        return d;
    }

    JsonObject entrega(long id) {
        JsonObject s = solicitacao(id);
        if (tipo(s) != 4)
            throw erro(404, "Entrega " + id + " não encontrada");
        return s;
    }

    /** A espera aberta (sem Retoma) da solicitação. */
    JsonObject espera(JsonObject s) {
        return lista("SolicitacaoEspera", "SolicitacaoID", id(s)).stream().filter(e -> !B(e, "Retoma")).reduce((a, b) -> b)
                .orElseThrow(() -> erro(400, "Solicitação não está em espera"));
    }

    /** Os serviços, cada um com HabilitadoPrestador do prestador (ServicoItemConfig). */
    List<JsonObject> servicos(long prestadorID) {
        return lista("ServicoItem").stream().map(si -> junta(si.deepCopy(), "HabilitadoPrestador", lista("PrestadorServicoItem", "PrestadorID", prestadorID)
                .stream().anyMatch(x -> L(x, "ServicoItemID") == L(si, "ServicoItemID") && B(x, "HabilitadoPrestador")))).toList();
    }

    JsonObject modelo(Req r) {
        JsonObject t = item("MensagemChatTemplate", "MensagemChatTemplateID", r.id("id"));
        if (L(t, "PrestadorID") == 0)
            throw erro(400, "Mensagem padrão não pode ser alterada");
        return t;
    }

    /**
     * Finaliza a corrida com as chegadas aos destinos que a app mandou, com o valor que a app calculou
     * sem conexão (pagamento) ou, sem ele, o da tarifa, e acerta o saldo do prestador.
     */
    JsonObject finalizar(JsonObject s, long destinoID, JsonArray chegadas, String fim, JsonObject pagamento) {
        exige(s, 3);
        JsonObject o = sol(s);
        double total = 0, lat = D(o, "OrigemLat"), lng = D(o, "OrigemLon");
        for (JsonObject d : destinos(s)) {
            String chegada = null;
            boolean chegou = L(d, "DestinoID") == destinoID;
            for (JsonElement e : chegadas)
                if (L(e.getAsJsonObject(), "DestinoID") == L(d, "DestinoID") && B(e.getAsJsonObject(), "Chegou")) {
                    chegou = true;
                    chegada = S(e.getAsJsonObject(), "DataHoraChegada");
                }
            if (chegou && !B(d, "Chegou"))
                junta(d, "Chegou", true, "DataHoraChegada", chegada == null ? fim : chegada);
            total += km(lat, lng, lat = D(d, "Lat"), lng = D(d, "Lon"));
        }
        junta(o, "StatusSolicitacaoID", 4, "DataHoraFim", fim, "DistanciaTotal", r2(total),
                "TempoTotal", r2(Duration.between(data(S(o, "DataHoraInicio")), data(fim)).getSeconds() / 60.0), "Pausado", false);
        JsonObject valor = pagamento != null ? pagamento : tarifa(s, D(o, "DistanciaTotal"), D(o, "TempoTotal"));
        for (String k : PARTES)
            if (valor.has(k))
                s.add(k, valor.get(k));
        s.addProperty("ValorPrestador", r2(D(s, "Valor") * (100 - D(achar("ServicoItem", "ServicoItemID", L(o, "ServicoItemID")), "PorcentagemPlataforma")) / 100));
        JsonObject p = prestador(L(o, "PrestadorID")), c = achar("Cliente", "ClienteID", L(o, "ClienteID"));
        if (c.size() > 0)
            c.addProperty("ClienteViagensRealizadas", L(c, "ClienteViagensRealizadas") + 1);
        if (L(view(s), "PossePagamento") == 3)
            movimenta(p, D(s, "ValorPrestador"), "Corrida paga pelo app", id(s));
        else
            movimenta(p, D(s, "ValorPrestador") - D(s, "Valor"), "Taxa da plataforma", id(s));
        return obj("SolicitacaoPrestador", view(s));
    }

    /**
     * O valor pelos preços da corrida (view), com as regras da finalização sem conexão da app
     * (BLLSolicitacao.calcularValor): valor combinado fica como está; senão base + km + minutos + paradas além da primeira (sem as de retorno)
     * + esperas além da tolerância (multa + minutos excedentes x PrecoEspera) + retirada do passageiro;
     * abaixo da tarifa mínima vale a mínima; tudo x FatorTabelaDinamica. Fatores <= 0 valem 1.
     */
    JsonObject tarifa(JsonObject s, double km, double minutos) {
        JsonObject v = view(s);
        if (B(v, "ValorCombinado"))
            return new JsonObject();
        double espera = 0, tolerancia = D(v, "ToleranciaEspera");
        for (JsonObject e : lista("SolicitacaoEspera", "SolicitacaoID", id(s)))
            if (D(e, "TempoEspera") > tolerancia)
                espera += D(v, "MultaEspera") + (D(e, "TempoEspera") - tolerancia) * D(v, "PrecoEspera") * fator(v, "FatorPrecoEspera");
        JsonObject t = obj("ValorBase", r2(D(v, "PrecoBase") * fator(v, "FatorPrecoBase")),
                "ValorDistancia", r2(km * D(v, "PrecoDistancia") * fator(v, "FatorPrecoDistancia")), "ValorTempo", r2(minutos * D(v, "PrecoTempo") * fator(v, "FatorPrecoTempo")),
                "ValorParadaAdicional", Math.max(0, destinos(s).stream().filter(d -> !B(d, "DestinoRetorno")).count() - 1) * D(v, "PrecoParadaAdicional"),
                "ValorEspera", r2(espera), "ValorTarifaMinima", r2(D(v, "TarifaMinima") * fator(v, "FatorTarifaMinima")));
        double subtotal = r2(D(t, "ValorBase") + D(t, "ValorDistancia") + D(t, "ValorTempo") + D(t, "ValorParadaAdicional") + D(t, "ValorEspera")
                + D(v, "ValorRetiradaPassageiro"));
        boolean minima = subtotal < D(t, "ValorTarifaMinima");
        subtotal = minima ? D(t, "ValorTarifaMinima") : subtotal;
        return junta(t, "ValorSubtotal", subtotal, "TarifaMinimaAplicada", minima, "Valor", r2(subtotal * fator(v, "FatorTabelaDinamica")));
    }

    static double fator(JsonObject o, String k) {
        return D(o, k) <= 0 ? 1 : D(o, k);
    }

    /** Uma entrega nas listas (SolicitacaoCountMercadoria); Distancia do prestador à coleta, se ele tem posição. */
    JsonObject countMercadoria(JsonObject s) {
        JsonObject o = sol(s), p = prestador(L(o, "PrestadorID"));
        long qtd = 0;
        for (JsonObject d : destinos(s))
            if (d.has("lstMercadoria"))
                for (JsonElement e : d.getAsJsonArray("lstMercadoria"))
                    qtd += L(e.getAsJsonObject(), "Quantidade");
        return obj("SolicitacaoID", id(s), "StatusSolicitacaoDesc", status(s), "OrigemEndereco", S(o, "OrigemEndereco"),
                "ServicoNome", S(view(s), "ServicoNome"), "CountMercadoria", qtd,
                "Distancia", p.has("Latitude") ? r2(km(D(p, "Latitude"), D(p, "Longitude"), D(o, "OrigemLat"), D(o, "OrigemLon"))) : 0);
    }

    /** Um destino de entrega com as mercadorias (DestinoMercadoria). */
    JsonObject destinoMercadoria(JsonObject s, JsonObject d) {
        JsonArray mercadorias = d.has("lstMercadoria") ? d.getAsJsonArray("lstMercadoria") : new JsonArray();
        double valor = 0, peso = 0, cubado = 0;
        int qtd = 0;
        for (JsonElement e : mercadorias) {
            JsonObject m = e.getAsJsonObject();
            qtd += L(m, "Quantidade");
            valor += D(m, "Valor") * L(m, "Quantidade");
            peso += D(m, "Peso") * L(m, "Quantidade");
            cubado += D(m, "Altura") * D(m, "Largura") * D(m, "Comprimento") / 6000 * L(m, "Quantidade");
        }
        JsonObject v = view(s), o = sol(s), destino = d.deepCopy();
        destino.remove("lstMercadoria");
        junta(destino, "SolicitacaoID", id(s), "StatusDestinoDesc", S(db.getAsJsonObject("StatusDestino"), String.valueOf(L(d, "StatusSolicitacaoID"))),
                "ServicoNome", S(v, "ServicoNome"), "DataHoraCriacao", S(o, "DataHoraCriacao"), "ValorTotal", r2(valor), "QuantidadeTotal", qtd,
                "PesoTotal", r2(peso), "PesoCubado", r2(cubado), "PesoTaxado", r2(Math.max(peso, cubado)));
        return obj("objDestino", destino, "lstMercadoria", mercadorias, "objFormaPagamento", v.get("objFormaPagamento"),
                "ExibeChatEntregaAdmin", st(s) == 2 || st(s) == 3, "ExibeChatEntregaClientePrestador", L(d, "StatusSolicitacaoID") == 3);
    }

    /** A etapa de entrega em andamento: a coleta, ou o destino em entrega (SolicitacaoAndamentoEntrega). */
    JsonObject andamentoEntrega(JsonObject s) {
        JsonObject v = view(s), o = sol(s), d = destinos(s).stream().filter(x -> L(x, "StatusSolicitacaoID") == 3).findFirst().orElse(null);
        boolean coleta = d == null;
        JsonObject p = coleta ? o : d;
        return obj("SolicitacaoID", id(s), "DestinoID", coleta ? 0 : L(d, "DestinoID"), "ClienteID", L(o, "ClienteID"),
                "Andamento", st(s) == 3 && coleta && S(o, "DataHoraColeta") == null, "DestinoAndamento", !coleta, "Pausado", B(o, "Pausado"),
                "ServicoNome", S(v, "ServicoNome"), "DataHoraCriacao", S(o, "DataHoraCriacao"),
                "Endereco", S(p, coleta ? "OrigemEndereco" : "DestinoEndereco"), "Obs", S(p, coleta ? "OrigemObservacao" : "Observacao"),
                "Latitude", S(p, coleta ? "OrigemLat" : "Lat"), "Longitude", S(p, coleta ? "OrigemLon" : "Lon"),
                "NomeContato", S(p, "NomeContato"), "EmailContato", S(p, "EmailContato"), "CelularContato", S(p, "CelularContato"),
                "ValorColetaCobrar", coleta ? D(o, "ValorColetaCobrar") : D(d, "ValorEntregaCobrar") + D(d, "ValorProdutosCobrar"),
                "objFormaPagamento", v.get("objFormaPagamento"), "AreaRiscoID", L(p, "AreaRiscoID"),
                "lstDestino", (coleta ? destinos(s) : List.of(d)).stream().map(x -> destinoMercadoria(s, x)).toList());
    }
}
