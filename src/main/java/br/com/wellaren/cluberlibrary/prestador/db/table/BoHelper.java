/*
 * Holds two plain data containers with no logic beyond getters. One gathers the single records and
 * the per-solicitation lists of one solicitation. The other is an immutable result whose message
 * is never null, so callers can test it without null checks.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import java.util.List;

/**
 * Objetos trocados com a camada db.bll.
 */
public class BoHelper {

    /**
     * Parâmetros de uma solicitação guardados no banco local. Os nomes dos campos são as chaves
     * da resposta do web API Solicitacao/ParametrosSolicitacao.
     */
    public static class ParametrosSolicitacao {
        /**
         * The fields are private and have no setters. Outside the nine-argument constructor, only
         * reflective mapping can fill them.
         */
        private DbSolicitacao Solicitacao;
        private DbServicoItem ServicoItem;
        private DbPagamento Pagamento;
        private DbCliente Cliente;
        private List<DbDestino> lstDestino;
        private List<DbTipoPagamento> lstTipoPagamento;
        private List<DbFaixaPreco> lstFaixaPreco;
        /**
         * The constructor never sets this list, so an instance built with it returns null from
         * getFaixaPrecoCidades.
         */
        private List<DbFaixaPrecoCidade> lstFaixaPrecoCidade;
        private List<DbPromocao> lstPromocao;
        private List<DbSolicitacaoEspera> lstSolicitacaoEspera;

        /**
         * Leaves every field null until it is filled by reflective mapping.
         */
        public ParametrosSolicitacao() {
        }

        /**
         * Stores the given references as they are; a null argument becomes a null getter result.
         */
        public ParametrosSolicitacao(DbSolicitacao solicitacao, DbServicoItem servicoItem, DbPagamento pagamento, DbCliente cliente,
                                     List<DbDestino> lstDestino, List<DbTipoPagamento> lstTipoPagamento, List<DbFaixaPreco> lstFaixaPreco,
                                     List<DbPromocao> lstPromocao, List<DbSolicitacaoEspera> lstSolicitacaoEspera) {
            this.Solicitacao = solicitacao;
            this.ServicoItem = servicoItem;
            this.Pagamento = pagamento;
            this.Cliente = cliente;
            this.lstDestino = lstDestino;
            this.lstTipoPagamento = lstTipoPagamento;
            this.lstFaixaPreco = lstFaixaPreco;
            this.lstPromocao = lstPromocao;
            this.lstSolicitacaoEspera = lstSolicitacaoEspera;
        }

        public DbSolicitacao getSolicitacao() {
            return Solicitacao;
        }

        public DbServicoItem getServicoItem() {
            return ServicoItem;
        }

        public DbPagamento getPagamento() {
            return Pagamento;
        }

        public DbCliente getCliente() {
            return Cliente;
        }

        /**
         * Returns the held list itself, not a copy, so the caller's changes are seen by later
         * calls.
         */
        public List<DbDestino> getDestinos() {
            return lstDestino;
        }

        public List<DbTipoPagamento> getTipoPagamentos() {
            return lstTipoPagamento;
        }

        public List<DbFaixaPreco> getFaixaPrecos() {
            return lstFaixaPreco;
        }

        public List<DbFaixaPrecoCidade> getFaixaPrecoCidades() {
            return lstFaixaPrecoCidade;
        }

        public List<DbPromocao> getPromocoes() {
            return lstPromocao;
        }

        public List<DbSolicitacaoEspera> getSolicitacaoEsperas() {
            return lstSolicitacaoEspera;
        }
    }

    /**
     * Resultado de uma operação da camada db.bll: ok, o objeto devolvido, a mensagem de erro
     * (nunca null) e o status (o HTTP do web API; 999 quando a finalização pode ser feita offline).
     */
    public static class RetornoBLL {
        /**
         * All fields are final, so a result cannot change after it is built.
         */
        private final boolean ok;
        private final Object objeto;
        private final String mensagem;
        private final int statusCode;

        public RetornoBLL(boolean ok, Object objeto, String mensagem, int statusCode) {
            this.ok = ok;
            this.objeto = objeto;
            // A null message is stored as an empty string, which keeps getMensagem and
            // getMessageOrDefault free of null checks.
            this.mensagem = mensagem == null ? "" : mensagem;
            this.statusCode = statusCode;
        }

        public boolean isOk() {
            return ok;
        }

        public Object getObjeto() {
            return objeto;
        }

        public String getMensagem() {
            return mensagem;
        }

        /**
         * Example: new RetornoBLL(false, null, null, 500).getMessageOrDefault("Falha") returns
         * "Falha", because the null message was stored as empty; any non-empty message is returned
         * unchanged.
         */
        public String getMessageOrDefault(String mensagemDefault) {
            return mensagem.isEmpty() ? mensagemDefault : mensagem;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
