/*
 * Registers in-memory handlers for the provider side of the app's web API, each keyed by an HTTP
 * method and path, which read request parameters and read or change JSON records kept in the
 * shared db object instead of calling a real backend. Login and LoginOauth set sessao only when
 * the password matched, and PrestadorServicoItem/Alterar and Cartao/RenovarTokenGateway rely on
 * it, so one of them has to run first. Recarga and RecargaPeriodicidade go through pagar. A card
 * charge credits the balance at once through efetivar. A Pix charge is only recorded with
 * StatusPixID 1, and pix() credits it once, the first time it is read with StatusPixID 2. The
 * dashboard figures are recomputed on each call from requests whose status is 4. The two card form
 * routes return a small fixed HTML page showing the route name and the provider's name, not a
 * payment form. RenovarTokenGateway reads gatewayToken but marks the session's invalid cards valid
 * without using its value.
 */
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * O prestador: sistema, entrada, cadastro, painel, saldo e pagamentos (recarga, acerto, Pix,
 * cartões), campanhas, parceiros e as listas de apoio.
 */
abstract class AcoesPrestador extends AcoesSolicitacao {

    AcoesPrestador() {
        acao("GET ConfigSistema/ConfigApp", r -> obj("ConfigSistema", junta(db.getAsJsonObject("ConfigSistema").deepCopy(), "DataHoraServidor", agora())));
        acao("GET Manutencao/Status", r -> obj("Manutencao", db.get("Manutencao")));
        acao("POST LogSistema/LogApp", r -> {
            array("LogSistema").add(G.toJsonTree(r.p));
            return null;
        });
        acao("GET Filial/DadosSAC", r -> obj("Filial", lista("Filial").stream().filter(f -> norm(S(f, "Cidade")).equals(norm(r.o("cidade")))).findFirst()
                .orElse(achar("Filial", "FilialID", r.l("prestadorID") > 0 ? L(prestador(r.id("prestadorID")), "FilialID") : 1))));
        acao("POST Atendimento/CriarAtendimento", r -> {
            if (r.o("Email") == null && r.o("Telefone") == null)
                throw erro(400, "Parâmetro obrigatório: Email ou Telefone");
            novo("Atendimento", "AtendimentoID", obj("UsuarioID", r.l("UsuarioID"), "Email", r.o("Email"), "Telefone", r.o("Telefone"),
                    "Assunto", r.s("Assunto"), "Mensagem", r.s("Mensagem"), "FilialID", r.l("FilialID"), "DataHora", agora()));
            return null;
        });
        acao("GET BannerNotificacao", r -> obj("BannerNotificacao", lista("BannerNotificacao").stream()
                .filter(b -> norm(S(b, "Cidade")).equals(norm(r.o("cidade")))).findFirst().orElse(null)));
        acao("GET Anuncio/Consultar", r -> {
            prestador(r.id("prestadorID"));
            return obj("Anuncio", lista("Anuncio", "TipoTela", r.l("tipoTela")).stream().findFirst().orElse(null));
        });
        acao("GET AlertaNotificacao/Indicador", r -> {
            long p = L(prestador(r.id("prestadorID")), "PrestadorID");
            return obj("Indicador", lista("AlertaNotificacao").stream().filter(a -> (L(a, "PrestadorID") == 0 || L(a, "PrestadorID") == p) && !B(a, "Lido")).count());
        });
        acao("POST GeoLocalizacao/Inserir", r -> {
            junta(prestador(r.id("PrestadorID")), "Latitude", Double.parseDouble(r.s("Latitude")), "Longitude", Double.parseDouble(r.s("Longitude")),
                    "DataHoraLocalizacao", agora());
            return null;
        });

        // ********** Entrada e cadastro

        acao("POST Prestador/Login", r -> {
            JsonObject p = porLogin(r.s("login"));
            if (p == null || !r.s("senha").equals(S(p, "Senha")))
                throw erro(401, "Usuário ou senha inválidos");
            return login(p, r.o("fcmId"), true);
        });
        acao("POST Prestador/LoginOauth", r -> {
            String facebook = r.o("facebookID"), google = r.o("googleID");
            if (facebook == null && google == null)
                throw erro(400, "Parâmetro obrigatório: facebookID ou googleID");
            JsonObject p = lista("Prestador").stream().filter(x -> facebook != null && facebook.equals(S(x, "FacebookID"))
                    || google != null && google.equals(S(x, "GoogleID"))).findFirst().orElse(null);
            if (p != null)
                return login(p, r.o("fcmId"), true);
            p = porLogin(r.s("login"));
            if (p == null)
                return obj("LoginOAuthModelApp", obj("FacebookID", facebook, "GoogleID", google, "Email", r.s("login"), "Nome", r.o("usuarioNome")));
            // conta com esse e-mail: a senha dela vincula o login social (sem ela, Senha "" pede a senha)
            boolean senhaOk = r.o("senha") != null && r.o("senha").equals(S(p, "Senha"));
            if (senhaOk)
                p.addProperty(facebook != null ? "FacebookID" : "GoogleID", facebook != null ? facebook : google);
            return login(p, r.o("fcmId"), senhaOk);
        });
        acao("POST Prestador/EsqueciMinhaSenha", r -> {
            JsonObject p = porLogin(r.s("email"));
            if (p == null)
                throw erro(404, "E-mail não cadastrado");
            return obj("mensagem", "Enviamos as instruções para " + S(p, "Email"));
        });
        acao("GET Prestador/DadosPrincipais", r -> obj("Prestador", prestadorView(prestador(r.id("id")))));
        acao("GET Prestador/{id}", r -> obj("Prestador", prestadorView(prestador(r.id("id")))));
        acao("POST Prestador/AtualizarVersao", r -> {
            junta(prestador(r.id("prestadorID")), "Versao", r.s("versao"), "VersaoDispositivo", r.o("versaoDispositivo"), "ModeloDispositivo", r.o("modeloDispositivo"));
            return null;
        });
        acao("POST Prestador/AtualizarFcm", r -> {
            prestador(r.id("prestadorID")).addProperty("FcmID", r.s("fcmId"));
            return null;
        });
        acao("POST Prestador/AceitarTermos", r -> {
            prestador(r.id("prestadorID")).addProperty("NovosTermos", false);
            return null;
        });
        acao("GET Prestador/Configuracoes", r -> obj("Configuracoes", prestadorView(prestador(r.id("id")))));
        acao("PUT Prestador/PutConfiguracoes", r -> {
            prestador(r.id("id")).addProperty("DesativaSeguroViagem", Boolean.parseBoolean(r.s("DesativaSeguroViagem")));
            return null;
        });
        acao("PUT Prestador/PutPrestadorEndereco", r -> {
            JsonObject p = prestador(r.id("id")), e = r.json("Endereco").getAsJsonObject();
            for (String k : new String[]{"Logradouro", "Bairro", "CidadeID", "EstadoID"})
                if (S(e, k) == null || S(e, k).isEmpty())
                    throw erro(400, "Parâmetro obrigatório: Endereco." + k);
            item("Cidade", "CidadeID", L(e, "CidadeID"));
            long id = O(p, "Endereco") != null ? L(O(p, "Endereco"), "EnderecoID")
                    : lista("Prestador").stream().map(x -> O(x, "Endereco")).filter(x -> x != null).mapToLong(x -> L(x, "EnderecoID")).max().orElse(0) + 1;
            p.add("Endereco", junta(e, "EnderecoID", id, "PrestadorID", L(p, "PrestadorID"), "CidadeID", L(e, "CidadeID"), "EstadoID", L(e, "EstadoID")));
            return obj("Prestador", prestadorView(p));
        });
        acao("PUT Prestador/AtivarDesativar", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            boolean ativo = Boolean.parseBoolean(r.s("ativo"));
            if (ativo && !B(p, "Aprovado"))
                throw erro(400, "Cadastro ainda não aprovado", "VerificarUsuario", true);
            if (ativo && B(prestadorView(p), "AbaixoLimiteNegativo"))
                throw erro(400, "Saldo abaixo do limite: faça uma recarga", "VerificarUsuario", true);
            p.addProperty("Ativo", ativo);
            return null;
        });
        acao("PUT Prestador/FiltroFeminino", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            boolean filtro = Boolean.parseBoolean(r.s("filtroFeminino"));
            if (filtro && L(p, "GeneroID") != 2)
                throw erro(400, "Filtro disponível só para prestadoras");
            p.addProperty("FiltroFeminino", filtro);
            return null;
        });
        acao("GET Estado", r -> obj("Estado", lista("Estado")));
        acao("GET Cidade/CidadePorEstado", r -> obj("Cidade", lista("Cidade", "EstadoID", L(item("Estado", "EstadoID", r.id("estadoID")), "EstadoID"))));
        acao("GET TipoVeiculo", r -> obj("TipoVeiculo", lista("TipoVeiculo")));
        Acao veiculo = r -> {
            long p = L(prestador(r.id("PrestadorID")), "PrestadorID");
            JsonObject dados = obj("PrestadorID", p, "TipoVeiculoID", L(item("TipoVeiculo", "TipoVeiculoID", r.id("TipoVeiculoID")), "TipoVeiculoID"),
                    "Marca", r.s("Marca"), "Modelo", r.s("Modelo"), "Placa", r.s("Placa").toUpperCase(), "Renavam", r.s("Renavam"), "Cor", r.s("Cor"),
                    "AnoModelo", r.s("AnoModelo"), "StatusVeiculoID", 1, "StatusVeiculoDesc", "Em análise", "Motivo", null);
            JsonObject v = r.metodo.equals("PUT") ? item("Veiculo", "VeiculoID", r.id("id")) : novo("Veiculo", "VeiculoID", obj("PrestadorID", p));
            if (L(v, "PrestadorID") != p)
                throw erro(404, "Veiculo " + r.id("id") + " não encontrado");
            v.asMap().putAll(dados.asMap());
            return obj("Veiculo", v);
        };
        acao("POST Veiculo", veiculo);
        acao("PUT Veiculo/{id}", veiculo);
        acao("GET PrestadorServicoItem/PrestadorServicoItemCompleta", r -> obj("PrestadorServicoItem", servicos(L(prestador(r.id("prestadorID")), "PrestadorID"))));
        acao("POST PrestadorServicoItem/Alterar", r -> {
            if (sessao == 0)
                throw erro(401, "Prestador não identificado");
            Map<Long, Boolean> escolhas = new TreeMap<>();
            for (JsonElement e : r.json("PrestadorServicoItem").getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject(), si = item("ServicoItem", "ServicoItemID", L(x, "ServicoItemID"));
                if (!B(x, "HabilitadoPrestador") && !B(si, "PermitePrestadorDesabilitar"))
                    throw erro(400, "O serviço " + S(si, "ServicoNome") + " não pode ser desabilitado");
                escolhas.put(L(si, "ServicoItemID"), B(x, "HabilitadoPrestador"));
            }
            escolhas.forEach((si, h) -> lista("PrestadorServicoItem", "PrestadorID", sessao).stream().filter(x -> L(x, "ServicoItemID") == si).findFirst()
                    .orElseGet(() -> {
                        JsonObject x = obj("PrestadorID", sessao, "ServicoItemID", si);
                        array("PrestadorServicoItem").add(x);
                        return x;
                    }).addProperty("HabilitadoPrestador", h));
            return obj("PrestadorServicoItem", servicos(sessao));
        });

        // ********** Painel, saldo e pagamentos

        acao("GET Prestador/Dashboard", r -> obj("Dashboard", dashboard(prestador(r.id("prestadorID")))));
        acao("GET Prestador/DashboardDetalhe", r -> {
            Map<LocalDate, double[]> dias = new TreeMap<>();
            feitas(L(prestador(r.id("prestadorID")), "PrestadorID")).forEach(s -> {
                double[] d = dias.computeIfAbsent(data(S(sol(s), "DataHoraFim")).toLocalDate(), k -> new double[2]);
                d[0] += D(s, "ValorPrestador");
                d[1]++;
            });
            return obj("DashboardDetalhe", dias.entrySet().stream().map(e -> obj("Data", e.getKey() + "T00:00:00", "Valor", r2(e.getValue()[0]),
                    "Quantidade", (int) e.getValue()[1])).toList());
        });
        acao("POST Prestador/DashboardPedidoSaque", r -> {
            JsonObject p = prestador(r.id("prestadorID")), d = dashboard(p);
            double valor = r.d("saldo"), minimo = D(d, L(d, "TipoAcertoID") == 2 ? "PosPago_ValorMinimoParaSaque" : "PrePago_ValorMinimoParaSaque");
            if (valor < minimo || valor > D(p, "Saldo"))
                throw erro(400, String.format(Locale.forLanguageTag("pt-BR"), "Saque deve ficar entre R$ %.2f e o saldo de R$ %.2f", minimo, D(p, "Saldo")));
            movimenta(p, -valor, "Pedido de saque", 0);
            return obj("DashboardPedidoSaque", novo("PedidoSaque", "PedidoSaqueID", obj("PrestadorID", L(p, "PrestadorID"), "Valor", valor, "DataHora", agora())));
        });
        acao("GET Prestador/UnidadesRecebiveis", r -> {
            long p = L(prestador(r.id("prestadorID")), "PrestadorID");
            LocalDate inicio = dia(r.s("dataInicio")), fim = dia(r.s("dataFim"));
            return obj("Recebiveis", junta(db.getAsJsonObject("Recebiveis").deepCopy(), "lstGatewayUnidadeRecebivel", lista("GatewayUnidadeRecebivel", "PrestadorID", p)
                    .stream().filter(u -> !data(S(u, "DataPagamento")).toLocalDate().isBefore(inicio) && !data(S(u, "DataPagamento")).toLocalDate().isAfter(fim)).toList()));
        });
        acao("GET SaldoPrestadorHistorico", r -> obj("SaldoHistorico", pagina(lista("SaldoHistorico", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID")),
                h -> L(h, "SaldoHistoricoID"), h -> S(h, "DataHoraCriacao"), r)));
        acao("GET ValorRecarga", r -> obj("ValorRecarga", lista("ValorRecarga")));
        acao("POST PagamentoAcerto/Recarga", r -> {
            JsonObject p = prestador(r.id("usuarioID"));
            if (r.l("valorRecargaID") > 0) {
                JsonObject v = item("ValorRecarga", "ValorRecargaID", r.l("valorRecargaID"));
                return pagar(p, r, D(v, "ValorCredito") - D(v, "Desconto"), D(v, "ValorCredito"), 0, "Recarga");
            }
            double divida = D(dashboard(p), "PosPago_Valor");
            if (divida <= 0)
                throw erro(400, "Não há valor em aberto");
            return pagar(p, r, divida, divida, 0, "Acerto");
        });
        acao("POST PagamentoAcerto/RecargaPeriodicidade", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            double saldo = D(p, "Saldo"), divida = Math.max(0, -saldo);
            if (Math.abs(r.d("ValorSaldo") - saldo) > 0.005)
                throw erro(400, "Seu saldo mudou: confira os valores", "Dashboard", dashboard(p));
            long periodo = r.l("periodicidadeID");
            double valor = divida + (periodo > 0 ? D(item("PeriodicidadePrePago", "PeriodicidadePrePagoID", periodo), "Valor") : 0);
            if (valor <= 0)
                throw erro(400, "Nada a pagar");
            return pagar(p, r, valor, divida, periodo, "Acerto do saldo");
        });
        acao("GET Pix", r -> obj("Pix", lista("Pix", "UsuarioID", L(prestador(r.id("usuarioID")), "PrestadorID")).stream()
                .map(this::pix).sorted((a, b) -> Long.compare(L(b, "PixID"), L(a, "PixID"))).toList()));
        acao("GET Pix/{id}", r -> obj("Pix", pix(item("Pix", "PixID", r.id("id")))));
        acao("GET BandeiraCartao", r -> obj("BandeiraCartao", lista("BandeiraCartao")));
        acao("GET ConfigPagamentoFilial/ConfigGatewayUsuario", r -> obj("ConfigGatewayUsuario", gateway(prestador(r.id("id")))));
        acao("POST Cartao/CartaoComEndereco", r -> {
            JsonObject p = prestador(r.id("PrestadorID"));
            String documento = decifra(r.s("CPFouCNPJ"), CHAVE_APP).replaceAll("\\D", ""), numero, nome = "", mes = "", ano = "";
            if (documento.isEmpty() && r.o("TokenGatewayJson") != null) // cartão do formulário do gateway: o documento vem no token
                documento = S(O(O(JsonParser.parseString(decifra(r.s("TokenGatewayJson"), CHAVE_APP)).getAsJsonObject(), "cardholder"), "identification"), "number");
            if (documento.length() != 11 && documento.length() != 14)
                throw erro(400, "CPF ou CNPJ inválido");
            if (!decifra(r.s("DataNascimento"), CHAVE_APP).matches("\\d{2}/\\d{2}/\\d{4}"))
                throw erro(400, "Data de nascimento inválida");
            if (r.o("TokenGatewayJson") != null) {
                JsonObject t = JsonParser.parseString(decifra(r.s("TokenGatewayJson"), CHAVE_APP)).getAsJsonObject();
                numero = S(t, "last_four_digits") == null ? "" : S(t, "last_four_digits");
            } else {
                numero = decifra(r.s("NumeroCartao"), CHAVE_APP).replaceAll("\\D", "");
                nome = decifra(r.s("NomeNoCartao"), CHAVE_APP).toUpperCase();
                mes = decifra(r.s("ValidadeMes"), CHAVE_APP);
                ano = decifra(r.s("ValidadeAno"), CHAVE_APP);
                if (numero.length() < 13 || numero.length() > 19 || !decifra(r.s("CvvCartao"), CHAVE_APP).matches("\\d{3,4}"))
                    throw erro(400, "Dados do cartão inválidos");
            }
            JsonObject bandeira = achar("BandeiraCartao", "BandeiraCartaoID", r.l("BandeiraCartaoID"));
            return obj("Cartao", novo("Cartao", "CartaoID", obj("PrestadorID", L(p, "PrestadorID"),
                    "NumeroCartao", "**** **** **** " + numero.substring(Math.max(0, numero.length() - 4)), "NomeNoCartao", nome, "ValidadeMes", mes,
                    "ValidadeAno", ano, "TipoCartao", r.o("TipoCartao") == null ? "C" : r.o("TipoCartao"), "BandeiraCartaoID", L(bandeira, "BandeiraCartaoID"),
                    "BandeiraCartaoImg", S(bandeira, "BandeiraCartaoImg"), "StatusCartaoDesc", "Aprovado", "Aprovado", true, "TokenValido", true,
                    "Endereco", r.json("Endereco"))));
        });
        acao("POST Cartao/CadastrarToken", r -> {
            JsonObject c = item("Cartao", "CartaoID", r.id("CartaoID"));
            String numero = decifra(r.s("NumeroCartao"), CHAVE_APP).replaceAll("\\D", "");
            if (numero.length() < 13 || !S(c, "NumeroCartao").endsWith(numero.substring(numero.length() - 4))
                    || !decifra(r.s("CvvCartao"), CHAVE_APP).trim().matches("\\d{3,4}"))
                throw erro(400, "Os dados não conferem com o cartão");
            c.addProperty("TokenValido", true);
            return null;
        });
        acao("POST Cartao/RenovarTokenGateway", r -> {
            r.s("gatewayToken");
            List<JsonObject> cartoes = lista("Cartao", "PrestadorID", sessao).stream().filter(c -> !B(c, "TokenValido")).toList();
            if (cartoes.isEmpty())
                throw erro(400, "Nenhum cartão a renovar");
            cartoes.forEach(c -> c.addProperty("TokenValido", true));
            return null;
        });
        Acao formulario = r -> {
            if (!decifra(r.s("tipoEntidadeID"), CHAVE_SERVIDOR).equals("2"))
                throw erro(400, "Parâmetro inválido: tipoEntidadeID");
            JsonObject p = prestador(Long.parseLong(decifra(r.s("usuarioID"), CHAVE_SERVIDOR)));
            return new Arquivo("text/html; charset=utf-8", ("<!DOCTYPE html><html><body><h3>" + r.caminho.substring(7) + "</h3><p>"
                    + S(p, "PrestadorNome") + "</p></body></html>").getBytes(UTF_8));
        };
        acao("GET Cartao/FormTokenMercadoPago", formulario);
        acao("GET Cartao/FormGetnetDeviceFingerprint", formulario);

        // ********** Campanhas e parceiros

        acao("GET CampanhaIndicacao", r -> {
            long u = L(prestador(r.id("usuarioID")), "PrestadorID");
            return obj("CampanhaIndicacao", lista("CampanhaIndicacao").stream().filter(this::vigente).map(c -> junta(c.deepCopy(), "Codigo",
                    lista("IndicacaoDE", "UsuarioID", u).stream().filter(i -> L(i, "CampanhaIndicacaoID") == L(c, "CampanhaIndicacaoID"))
                            .map(i -> S(i, "Codigo")).findFirst().orElse(""))).toList());
        });
        acao("POST CampanhaIndicacao/GerarIndicacao", r -> {
            JsonObject p = prestador(r.id("usuarioID")), c = item("CampanhaIndicacao", "CampanhaIndicacaoID", r.id("campanhaIndicacaoID"));
            if (!vigente(c))
                throw erro(400, "Campanha encerrada");
            JsonObject i = lista("IndicacaoDE", "UsuarioID", L(p, "PrestadorID")).stream().filter(x -> L(x, "CampanhaIndicacaoID") == L(c, "CampanhaIndicacaoID"))
                    .findFirst().orElseGet(() -> novo("IndicacaoDE", "IndicacaoDEID", obj("CampanhaIndicacaoID", L(c, "CampanhaIndicacaoID"), "UsuarioID", L(p, "PrestadorID"),
                            "Codigo", norm(S(p, "PrestadorNome").split(" ")[0]).toUpperCase() + L(c, "CampanhaIndicacaoID") + L(p, "PrestadorID"))));
            return obj("IndicacaoDE", obj("CampanhaIndicacaoID", L(i, "CampanhaIndicacaoID"), "Codigo", S(i, "Codigo")));
        });
        acao("GET IndicacaoHistorico", r -> obj("IndicacaoHistorico", pagina(lista("IndicacaoHistorico", "UsuarioID", L(prestador(r.id("usuarioID")), "PrestadorID")),
                h -> L(h, "IndicacaoHistoricoID"), h -> S(h, "DataHoraCriacao"), r)));
        acao("GET CampanhaPremiacao/CampanhasPremiacao", r -> {
            prestador(r.id("prestadorID"));
            return obj("CampanhaPremiacao", lista("CampanhaPremiacao").stream().filter(this::vigente).toList());
        });
        acao("GET TipoParceiro", r -> obj("TipoParceiro", lista("TipoParceiro")));
        acao("GET Parceiro/Cidades", r -> obj("Cidade", lista("Cidade").stream()
                .filter(c -> !lista("Parceiro", "CidadeID", L(c, "CidadeID")).isEmpty()).toList()));
        acao("GET Parceiro/ListaParceiro", r -> {
            prestador(r.id("prestadorID"));
            return obj("Parceiro", lista("Parceiro").stream().filter(x -> (r.l("cidadeID") == 0 || L(x, "CidadeID") == r.l("cidadeID"))
                    && (r.l("tipoParceiroID") == 0 || L(x, "TipoParceiroID") == r.l("tipoParceiroID")) && norm(S(x, "ParceiroNome")).contains(norm(r.o("nome")))).toList());
        });
        // O detalhe de um parceiro, com os nomes do tipo e da cidade.
        acao("GET Parceiro/ParceiroDetalhe", r -> {
            JsonObject x = item("Parceiro", "ParceiroID", r.id("parceiroID"));
            return obj("Parceiro", junta(x.deepCopy(), "TipoParceiroDesc", S(achar("TipoParceiro", "TipoParceiroID", L(x, "TipoParceiroID")), "TipoParceiroDesc"),
                    "CidadeDesc", S(achar("Cidade", "CidadeID", L(x, "CidadeID")), "CidadeDesc")));
        });

        // ********** Alertas, históricos do prestador e formas de pagamento

        acao("GET AlertaNotificacao", r -> {
            long p = L(prestador(r.id("prestadorID")), "PrestadorID");
            return obj("AlertaNotificacao", lista("AlertaNotificacao").stream().filter(a -> L(a, "PrestadorID") == 0 || L(a, "PrestadorID") == p)
                    .sorted(Comparator.comparing((JsonObject a) -> S(a, "DataHoraInicio")).reversed()).toList());
        });
        acao("POST AlertaNotificacao/MarcarLido", r -> {
            item("AlertaNotificacao", "AlertaNotificacaoID", r.id("alertaNotificacaoID")).addProperty("Lido", true);
            return acoes.get("GET AlertaNotificacao/Indicador").run(r);
        });
        acao("GET AvaliacaoHistorico", r -> obj("AvaliacaoHistorico",
                obj("lstComentarioNota", lista("ComentarioNota", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID")))));
        acao("GET PontosHistorico", r -> obj("PontosHistorico", lista("PontosHistorico", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"))
                .stream().sorted(Comparator.comparingLong((JsonObject h) -> L(h, "PontosHistoricoID")).reversed()).toList()));
        acao("GET SuspensaoHistorico", r -> obj("SuspensaoHist", lista("SuspensaoHist", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"))
                .stream().sorted(Comparator.comparingLong((JsonObject h) -> L(h, "SuspensaoHistID")).reversed()).toList()));
        acao("GET PrestadorTipoPagamento/PrestadorTipoPagamentoCompleta", r -> obj("PrestadorTipoPagamento", tiposPagamento(prestador(r.id("prestadorID")))));
        acao("POST PrestadorTipoPagamento/Alterar", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            JsonArray desabilitados = new JsonArray();
            r.json("PrestadorTipoPagamento").getAsJsonArray().forEach(e -> {
                long tipo = L(item("TipoPagamento", "TipoPagamentoID", L(e.getAsJsonObject(), "TipoPagamentoID")), "TipoPagamentoID");
                if (!B(e.getAsJsonObject(), "HabilitadoPrestador") && tipo != TIPO_PAGAMENTO_DINHEIRO)
                    desabilitados.add(tipo);
            });
            p.add("TiposPagamentoDesabilitados", desabilitados);
            return obj("PrestadorTipoPagamento", tiposPagamento(p));
        });
        acao("GET PrestadorTipoPagamento/ListaFormaPagamento", r -> {
            item("ServicoItem", "ServicoItemID", r.id("servicoItemID"));
            return obj("FormaPagamento", tiposPagamento(prestador(r.id("prestadorID"))).stream().filter(t -> B(t, "HabilitadoPrestador")).toList());
        });
        acao("GET TipoPagamentoAcerto/ListaFormaPagamentoAcerto", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            long id = L(p, "PrestadorID");
            JsonArray formas = new JsonArray();
            for (JsonObject t : lista("TipoPagamentoAcerto"))
                if (B(t, "Pix"))
                    formas.add(t);
                else
                    lista("Cartao", "PrestadorID", id).forEach(c -> formas.add(junta(t.deepCopy(), "objCartao", c)));
            return obj("FormaPagamentoAcerto", formas, "FilialID", L(p, "FilialID"), "Pix", lista("Pix", "UsuarioID", id).stream().map(this::pix)
                    .filter(x -> L(x, "StatusPixID") == 1).max(Comparator.comparingLong((JsonObject x) -> L(x, "PixID"))).orElse(null));
        });
        acao("POST Cartao/Excluir", r -> {
            JsonObject c = item("Cartao", "CartaoID", r.id("cartaoID"));
            if (L(c, "PrestadorID") != L(prestador(r.id("prestadorID")), "PrestadorID"))
                throw erro(404, "Cartao " + L(c, "CartaoID") + " não encontrado");
            array("Cartao").remove(c);
            return null;
        });
        acao("POST Ocorrencia/CriarOcorrenciaPix", r -> {
            JsonObject x = item("Pix", "PixID", r.id("PixID"));
            if (L(x, "UsuarioID") != L(prestador(r.id("PrestadorID")), "PrestadorID"))
                throw erro(404, "Pix " + L(x, "PixID") + " não encontrado");
            novo("Ocorrencia", "OcorrenciaID", obj("PixID", L(x, "PixID"), "Tipo", "Pix", "Observacao", r.s("Observacao"), "DataHora", agora()));
            return obj("Pix", pix(x));
        });
    }

    static final long TIPO_PAGAMENTO_DINHEIRO = 1;

    /** As formas de pagamento da corrida (FormaPagamentoConfig) e se o prestador as aceita; o dinheiro ele não pode recusar. */
    List<JsonObject> tiposPagamento(JsonObject p) {
        JsonArray desabilitados = p.has("TiposPagamentoDesabilitados") ? p.getAsJsonArray("TiposPagamentoDesabilitados") : new JsonArray();
        return lista("TipoPagamento").stream().map(t -> junta(t.deepCopy(), "PermitePrestadorDesabilitar", L(t, "TipoPagamentoID") != TIPO_PAGAMENTO_DINHEIRO,
                "HabilitadoPrestador", !desabilitados.contains(new JsonPrimitive(L(t, "TipoPagamentoID"))))).toList();
    }

    JsonObject porLogin(String login) {
        String digitos = login.replaceAll("\\D", "");
        return lista("Prestador").stream().filter(p -> login.trim().equalsIgnoreCase(S(p, "Email")) || !digitos.isEmpty() && digitos.equals(S(p, "Telefone")))
                .findFirst().orElse(null);
    }

    /** A resposta de entrada (LoginPrestador); sem a senha conferida, Senha vem vazia e a sessão não começa. */
    JsonObject login(JsonObject p, String fcm, boolean senhaOk) {
        long id = L(p, "PrestadorID");
        if (senhaOk) {
            p.addProperty("FcmID", fcm == null ? "" : fcm);
            sessao = id;
        }
        JsonObject v = prestadorView(p);
        if (!senhaOk)
            v.addProperty("Senha", "");
        return obj("LoginPrestador", obj("objPrestador", v, "TemFoto", S(p, "Foto") != null, "TemEndereco", O(p, "Endereco") != null,
                "TemVeiculo", !lista("Veiculo", "PrestadorID", id).isEmpty(), "TemDocumento", B(p, "TemDocumento"), "TemConta", B(p, "TemConta")));
    }

    JsonObject prestadorView(JsonObject p) {
        String senha = S(p, "Senha"), expiracao = S(p, "DataHoraExpiracaoPeriodicidade");
        return junta(p.deepCopy(), "Senha", senha == null || senha.isEmpty() ? "" : "********",
                "AbaixoLimiteNegativo", D(p, "Saldo") < -D(achar("Dashboard", "PrestadorID", L(p, "PrestadorID")), "PrePago_LimiteNegativo"),
                "PeriodicidadeExpirado", expiracao != null && data(expiracao).isBefore(agoraData()));
    }

    List<JsonObject> feitas(long prestadorID) {
        return lista("Solicitacao").stream().filter(s -> L(sol(s), "PrestadorID") == prestadorID && st(s) == 4).toList();
    }

    /** O painel: o modelo do prestador com os ganhos, o saldo e os períodos pré-pagos calculados. */
    JsonObject dashboard(JsonObject p) {
        long id = L(p, "PrestadorID");
        double saldo = D(p, "Saldo"), dia = 0, semana = 0, mes = 0;
        LocalDate hoje = agoraData().toLocalDate();
        for (JsonObject s : feitas(id)) {
            LocalDate f = data(S(sol(s), "DataHoraFim")).toLocalDate();
            double v = D(s, "ValorPrestador");
            dia += f.equals(hoje) ? v : 0;
            semana += f.isBefore(hoje.with(DayOfWeek.MONDAY)) ? 0 : v;
            mes += f.withDayOfMonth(1).equals(hoje.withDayOfMonth(1)) ? v : 0;
        }
        JsonObject d = achar("Dashboard", "PrestadorID", id).deepCopy();
        long aceitas = lista("Solicitacao").stream().filter(s -> L(sol(s), "PrestadorID") == id).count(), rejeitadas = lista("RejeicaoSolicitacao", "PrestadorID", id).size();
        String expiracao = S(p, "DataHoraExpiracaoPeriodicidade");
        LocalDateTime inicio = expiracao != null && data(expiracao).isAfter(agoraData()) ? data(expiracao) : agoraData();
        return junta(d, "Saldo", saldo, "ValorDia", r2(dia), "ValorSemana", r2(semana), "ValorMes", r2(mes),
                "PorcentagemJobAceitou", aceitas + rejeitadas == 0 ? 100 : r2(100.0 * aceitas / (aceitas + rejeitadas)), "Pontos", L(p, "Pontos"),
                "Suspensoes", lista("SuspensaoHist", "PrestadorID", id).size(), "PixCount", lista("Pix", "UsuarioID", id).size(),
                "PosPago_Valor", L(d, "TipoAcertoID") == 2 ? Math.max(0, -saldo) : 0, "PrePagoPeriodo_DataHoraExpiracaoPeriodicidade", expiracao,
                "lstDashboardPeriodicidadePrePago", lista("PeriodicidadePrePago").stream().map(pp -> obj("objPeriodicidadePrePago", pp,
                        "ValorTotal", r2(D(pp, "Valor") + Math.max(0, -saldo)), "DataHoraExpiracaoPeriodicidadeFinal", fmt(inicio.plusDays(L(pp, "QtdeDias"))),
                        "NenhumPeriodo", false)).toList());
    }

    JsonObject gateway(JsonObject p) {
        return achar("Gateway", "FilialID", L(p, "FilialID"));
    }

    boolean vigente(JsonObject campanha) {
        return S(campanha, "DataHoraFim") == null || data(S(campanha, "DataHoraFim")).isAfter(agoraData());
    }

    /**
     * Cobra valor pela forma de pagamento escolhida: Pix gera a cobrança (o crédito entra quando
     * ela for paga, StatusPixID 2); cartão paga na hora, ou pede o cartão de novo (CartaoToken) ou
     * a impressão do aparelho (GetnetDeviceFingerprint) no corpo do erro.
     */
    JsonObject pagar(JsonObject p, Req r, double valor, double credito, long periodo, String descricao) {
        JsonObject t = item("TipoPagamentoAcerto", "TipoPagamentoAcertoID", r.id("tipoPagamentoAcertoID"));
        long id = L(p, "PrestadorID");
        if (B(t, "Pix"))
            return obj("Pix", novo("Pix", "PixID", obj("UsuarioID", id, "StatusPixID", 1, "QRCode", String.format(Locale.ROOT,
                            "00020126330014br.gov.bcb.pix0111%011d5204000053039865406%.2f5802BR", id, valor), "Valor", r2(valor), "DataHoraCriacao", agora(),
                    "DataHoraPagamento", null, "DataHoraExpiracao", fmt(agoraData().plusMinutes(30)), "Credito", credito, "PeriodicidadePrePagoID", periodo)));
        JsonObject c = item("Cartao", "CartaoID", r.id("cartaoID")), g = gateway(p);
        if (L(c, "PrestadorID") != id)
            throw erro(404, "Cartao " + L(c, "CartaoID") + " não encontrado");
        if (!B(c, "TokenValido"))
            throw erro(400, "Confirme os dados do cartão", "CartaoToken", c, "FilialID", L(p, "FilialID"), "TokenGatewayGatewayID", L(g, "TokenGatewayGatewayID"));
        if (B(g, "ExigeFingerprint") && r.o("getnetDeviceFingerprint") == null)
            throw erro(400, "Confirme o aparelho", "GetnetDeviceFingerprint", true);
        efetivar(p, credito, periodo, descricao);
        return obj("mensagem", String.format(Locale.forLanguageTag("pt-BR"), "Pagamento de R$ %.2f aprovado", valor));
    }

    /** O efeito de um pagamento: crédito no saldo e, se houver, o período pré-pago somado ao atual. */
    void efetivar(JsonObject p, double credito, long periodo, String descricao) {
        if (credito != 0)
            movimenta(p, credito, descricao, 0);
        if (periodo > 0) {
            String expiracao = S(p, "DataHoraExpiracaoPeriodicidade");
            LocalDateTime inicio = expiracao != null && data(expiracao).isAfter(agoraData()) ? data(expiracao) : agoraData();
            p.addProperty("DataHoraExpiracaoPeriodicidade", fmt(inicio.plusDays(L(item("PeriodicidadePrePago", "PeriodicidadePrePagoID", periodo), "QtdeDias"))));
        }
    }

    /** O Pix com o status de agora: vencido vira 3; pago (2) credita uma vez o que ele cobre. */
    JsonObject pix(JsonObject x) {
        if (L(x, "StatusPixID") == 1 && data(S(x, "DataHoraExpiracao")).isBefore(agoraData()))
            x.addProperty("StatusPixID", 3);
        if (L(x, "StatusPixID") == 2 && !B(x, "Creditado")) {
            junta(x, "Creditado", true, "DataHoraPagamento", S(x, "DataHoraPagamento") == null ? agora() : S(x, "DataHoraPagamento"));
            efetivar(prestador(L(x, "UsuarioID")), D(x, "Credito"), L(x, "PeriodicidadePrePagoID"), "Recarga por Pix");
        }
        return x;
    }
}
