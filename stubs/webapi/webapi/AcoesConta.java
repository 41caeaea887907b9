/*
 * Maps each method-and-path key, through acao, to a handler that reads and changes the stored
 * account records. Sign-up refuses an e-mail already in use, creates an unapproved, inactive
 * provider and hands it to login. Sending documents recomputes TemDocumento, and saving a bank
 * account sets TemConta. Uploaded photos and files are only decoded as Base64, not kept.
 */
package webapi;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

/** Ações das telas da conta: cadastro e suas etapas, dados, senha, veículos, conta bancária. */
abstract class AcoesConta extends AcoesPrestador {

    AcoesConta() {

        acao("POST Prestador/Cadastrar", r -> {
            if (porLogin(r.s("Email")) != null)
                throw erro(400, "E-mail já cadastrado");
            JsonObject p = novo("Prestador", "PrestadorID", obj("PrestadorNome", r.s("PrestadorNome"), "Email", r.s("Email"),
                    "Telefone", r.s("Telefone"), "Documento", decifra(r.s("Documento"), CHAVE_APP), "Senha", r.o("Senha") == null ? "" : r.o("Senha"),
                    "FacebookID", r.o("FacebookID"), "GoogleID", r.o("GoogleID"), "Foto", null, "Aprovado", false, "Ativo", false,
                    "StatusPrestadorID", 1, "StatusCompensacaoID", 1, "NovosTermos", false, "FcmID", "", "Suspensao", null, "FilialID", 1,
                    "TemDocumento", false, "TemConta", false, "Endereco", null));
            return login(p, r.o("fcmId"), true);
        });
        acao("PUT Prestador/PutPrestadorFoto", r -> {
            JsonObject p = prestador(r.id("id"));
            Base64.getDecoder().decode(r.s("Foto"));
            p.addProperty("Foto", base + "img/prestador-" + L(p, "PrestadorID") + ".png");
            return obj("Prestador", prestadorView(p));
        });
        acao("PUT Prestador/PutPrestador", r -> {
            JsonObject p = prestador(r.id("id"));
            junta(p, "PrestadorNome", r.s("PrestadorNome"), "Email", r.s("Email"), "Telefone", r.s("Telefone"));
            return obj("Prestador", prestadorView(p));
        });
        acao("POST Prestador/AlterarSenha", r -> {
            JsonObject p = prestador(r.id("prestadorID"));
            if (!r.s("senhaAtual").equals(S(p, "Senha")))
                throw erro(401, "Senha atual incorreta");
            p.addProperty("Senha", r.s("novaSenha"));
            return null;
        });
        acao("GET Veiculo", r -> obj("Veiculo", lista("Veiculo", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"))));
        acao("GET TipoDocumento", r -> obj("TipoDocumento", lista("TipoDocumento")));
        acao("POST PrestadorDocumento", r -> {
            long p = L(prestador(r.id("PrestadorID")), "PrestadorID");
            JsonObject tipo = item("TipoDocumento", "TipoDocumentoID", r.id("TipoDocumentoID"));
            Base64.getDecoder().decode(r.s("Arquivo"));
            JsonObject d = novo("PrestadorDocumento", "PrestadorDocumentoID", obj("PrestadorID", p, "TipoDocumentoID", L(tipo, "TipoDocumentoID"), "StatusDocumentoID", 1));
            // com todos os obrigatórios enviados, a etapa dos documentos está feita
            prestador(p).addProperty("TemDocumento", lista("TipoDocumento").stream().filter(t -> B(t, "Obrigatorio")).allMatch(t ->
                    lista("PrestadorDocumento", "PrestadorID", p).stream().anyMatch(x -> L(x, "TipoDocumentoID") == L(t, "TipoDocumentoID"))));
            return obj("PrestadorDocumento", d);
        });
        acao("GET ContaBancaria", r -> {
            List<JsonObject> contas = lista("ContaBancaria", "PrestadorID", L(prestador(r.id("prestadorID")), "PrestadorID"));
            return obj("ContaBancaria", contas.isEmpty() ? null : contas.get(0));
        });
        Acao contaBancaria = r -> {
            JsonObject p = prestador(r.id("PrestadorID"));
            JsonObject c = r.metodo.equals("PUT") ? item("ContaBancaria", "ContaBancariaID", r.id("id"))
                    : novo("ContaBancaria", "ContaBancariaID", obj("PrestadorID", L(p, "PrestadorID")));
            if (L(c, "PrestadorID") != L(p, "PrestadorID"))
                throw erro(404, "ContaBancaria " + r.id("id") + " não encontrada");
            junta(c, "Banco", r.s("Banco"), "Agencia", r.s("Agencia"), "Conta", r.s("Conta"), "Titular", r.s("Titular"),
                    "Documento", decifra(r.s("Documento"), CHAVE_APP));
            p.addProperty("TemConta", true);
            return obj("ContaBancaria", c);
        };
        acao("POST ContaBancaria", contaBancaria);
        acao("PUT ContaBancaria/{id}", contaBancaria);
    }
}
