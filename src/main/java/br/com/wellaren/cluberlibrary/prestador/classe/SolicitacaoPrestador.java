/*
 * Holds the provider-side view of one service request: the request itself, its price breakdown,
 * customer data, payment type, ordered stops and waiting-time settings. Instances come either from
 * BoHelper.ParametrosSolicitacao through fromParametrosSolicitacao, or from JSON through Gson in
 * decodeJson and decodeJsonList, which can also fill fields that have no setter. Stop helpers walk
 * lstDestino to find the first stop not yet reached. Timer helpers combine a start time kept in
 * shared preferences with the current clock to give a remaining countdown in milliseconds. Most
 * helpers read objSolicitacao and lstDestino without null checks, so both must be set before those
 * helpers are called.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.Context;
import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SolicitacaoPrestador implements Serializable {

    /**
     * Key string equal to the fully qualified class name.
     */
    public static final String EXTRA_KEY = SolicitacaoPrestador.class.getName();

    /**
     * Gson maps JSON keys to these fields by their exact names, capitals included, because no
     * field renaming is declared. Keys missing from the JSON leave the Java defaults: 0, false or
     * null.
     */
    private Solicitacao objSolicitacao;
    private String ServicoNome;
    private double Valor;
    private double ValorOriginal;
    private double ValorRetiradaPassageiro;
    private double ValorTempo;
    private double ValorDistancia;
    private double ValorDesconto;
    private double ValorGorjeta;
    private double SaldoPendente;
    private double TaxaFixa;
    private double ValorTaxaPorcentagem;
    private double PrecoBase;
    private double TarifaMinima;
    private double CustoKMTotal;
    private double DistanciaExibirClienteNaoEncontrado;
    private double PrecoParadaAdicional;
    private double ValorParadaAdicional;
    private double ValorPrestador;
    private double FatorTabelaDinamica;
    private double ValorEspera;
    private double PrecoEspera;
    private double MultaEspera;
    private double SaldoParcial;
    private double ValorTarifaMinima;
    private double ValorTarifaMinimaDinamica;
    private double ValorBase;
    private double ValorSubtotal;

    private String DescricaoSaldoParcial;

    private Avaliacao objAvaliacao;

    private boolean ExibeCliente;
    private double ClienteNota;
    private String ClienteNome;
    private String ClienteFoto;
    private String ClienteCelular;
    private int ClienteViagensRealizadas;
    private long TipoPagamentoID;
    private String TipoPagamentoDesc;
    private String TipoPagamentoIcone;
    /**
     * isPagamentoViaApp treats the value 3 as payment through the app.
     */
    private long PossePagamento;
    private boolean ValorCombinado;
    /**
     * Ordered list of stops. The 1-based destinoSequencial arguments below index into it as
     * position minus one.
     */
    private List<Destino> lstDestino;
    private double FatorPrecoBase;
    private double FatorTarifaMinima;
    private int ExigeCodigoVerificador;
    private String StatusSolicitacaoDesc;
    private boolean ExibeEndereco;
    private boolean CalcularRetorno;
    private double ValorRetornoPagamento;
    private double ValorRetornoPrestador;
    private double ValorFixoFaixaPrecoCidade;
    private double ValorAdicionalFaixaPrecoCidade;
    private boolean ExibeEspera;
    private boolean ExibirValor;
    private boolean ExibirValorPrestador;
    private String RotaSimulacao;
    /**
     * Held in minutes. It is multiplied by 60 to get seconds in
     * getTempoEsperaRetiradaPassageiroAuxChegouMillis, and a value of 0 or less turns that timer
     * off.
     */
    private int TempoEsperaRetiradaPassageiro;
    /**
     * Subtracted from the pause tolerance in getTempoEsperaPausaAuxMillis, so it acts as the
     * number of seconds already used. A value of 0 means no time has been used yet.
     */
    private long SegundosPausadoEsperaAtual;
    /**
     * Held in minutes. It is multiplied by 60 in the pause timer and passed as the plural count in
     * getMensagemExibidaAoEsperar.
     */
    private int ToleranciaEspera;
    private double TempoTotalEspera;
    private boolean TrocoOnLine;
    private boolean ValorVisivel;
    private boolean ValorVisivelAndamento;
    private boolean ValorPrestadorVisivel;
    private boolean ValorPrestadorVisivelAndamento;
    private String SeguroPeriodID;
    private long TipoNivelID;
    private boolean TarifaMinimaAplicada;


    public Solicitacao getObjSolicitacao() {
        return objSolicitacao;
    }

    public void setObjSolicitacao(Solicitacao objSolicitacao) {
        this.objSolicitacao = objSolicitacao;
    }

    public void setServicoNome(String servicoNome) {
        ServicoNome = servicoNome;
    }

    public void setValor(double valor) {
        Valor = valor;
    }

    public void setValorCombinado(boolean valorCombinado) {
        this.ValorCombinado = valorCombinado;
    }

    public void setTipoPagamentoID(long tipoPagamentoID) {
        TipoPagamentoID = tipoPagamentoID;
    }

    public void setValorRetiradaPassageiro(double valorRetiradaPassageiro) {
        ValorRetiradaPassageiro = valorRetiradaPassageiro;
    }

    public void setValorTempo(double valorTempo) {
        ValorTempo = valorTempo;
    }

    public void setValorDistancia(double valorDistancia) {
        ValorDistancia = valorDistancia;
    }

    public void setValorDesconto(double valorDesconto) {
        ValorDesconto = valorDesconto;
    }

    public void setPrecoBase(double precoBase) {
        PrecoBase = precoBase;
    }

    public void setFatorPrecoBase(double fatorPrecoBase) {
        this.FatorPrecoBase = fatorPrecoBase;
    }

    public void setFatorTarifaMinima(double fatorTarifaMinima) {
        this.FatorTarifaMinima = fatorTarifaMinima;
    }

    public void setTarifaMinima(double tarifaMinima) {
        TarifaMinima = tarifaMinima;
    }

    public void setSaldoPendente(double saldoPendente) {
        SaldoPendente = saldoPendente;
    }

    public void setPrecoParadaAdicional(double precoParadaAdicional) {
        PrecoParadaAdicional = precoParadaAdicional;
    }

    public void setValorParadaAdicional(double valorParadaAdicional) {
        ValorParadaAdicional = valorParadaAdicional;
    }

    public void setValorFixoFaixaPrecoCidade(double valorFixoFaixaPrecoCidade) {
        this.ValorFixoFaixaPrecoCidade = valorFixoFaixaPrecoCidade;
    }

    public void setValorAdicionalFaixaPrecoCidade(double valorAdicionalFaixaPrecoCidade) {
        this.ValorAdicionalFaixaPrecoCidade = valorAdicionalFaixaPrecoCidade;
    }

    public void setFatorTabelaDinamica(double fatorTabelaDinamica) {
        this.FatorTabelaDinamica = fatorTabelaDinamica;
    }

    public void setValorRetornoPagamento(double valorRetornoPagamento) {
        ValorRetornoPagamento = valorRetornoPagamento;
    }

    public void setValorEspera(double valorEspera) {
        ValorEspera = valorEspera;
    }

    public void setValorRetornoPrestador(double valorRetornoPrestador) {
        ValorRetornoPrestador = valorRetornoPrestador;
    }

    public void setTaxaFixa(double taxaFixa) {
        TaxaFixa = taxaFixa;
    }

    public void setValorTaxaPorcentagem(double valorTaxaPorcentagem) {
        ValorTaxaPorcentagem = valorTaxaPorcentagem;
    }

    public void setExibeEndereco(boolean exibeEndereco) {
        ExibeEndereco = exibeEndereco;
    }

    public void setClienteNome(String clienteNome) {
        ClienteNome = clienteNome;
    }

    public void setClienteCelular(String clienteCelular) {
        ClienteCelular = clienteCelular;
    }

    public void setClienteFoto(String clienteFoto) {
        ClienteFoto = clienteFoto;
    }

    public void setTipoPagamentoDesc(String tipoPagamentoDesc) {
        TipoPagamentoDesc = tipoPagamentoDesc;
    }

    public void setPossePagamento(long possePagamento) {
        PossePagamento = possePagamento;
    }

    public void setCalcularRetorno(boolean calcularRetorno) {
        CalcularRetorno = calcularRetorno;
    }

    public String getStatusSolicitacaoDesc() {
        return StatusSolicitacaoDesc;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public double getValor() {
        return Valor;
    }

    public double getValorPrestador() {
        return ValorPrestador;
    }

    public double getValorRetiradaPassageiro() {
        return ValorRetiradaPassageiro;
    }

    public double getValorTempo() {
        return ValorTempo;
    }

    public double getValorDistancia() {
        return ValorDistancia;
    }

    public double getValorDesconto() {
        return ValorDesconto;
    }

    public double getSaldoPendente() {
        return SaldoPendente;
    }

    public double getTarifaMinima() {
        return TarifaMinima;
    }

    public double getPrecoBase() {
        return PrecoBase;
    }

    public double getPrecoParadaAdicional() {
        return PrecoParadaAdicional;
    }

    public double getValorParadaAdicional() {
        return ValorParadaAdicional;
    }

    public Avaliacao getObjAvaliacao() {
        return objAvaliacao;
    }

    public List<Destino> getLstDestino() {
        return lstDestino;
    }

    public String getClienteNome() {
        return ClienteNome;
    }

    public String getClienteFoto() {
        return ClienteFoto;
    }

    public int getClienteViagensRealizadas() {
        return ClienteViagensRealizadas;
    }

    public long getTipoPagamentoID() {
        return TipoPagamentoID;
    }

    public String getTipoPagamentoDesc() {
        return TipoPagamentoDesc;
    }

    public String getTipoPagamentoIcone() {
        return TipoPagamentoIcone;
    }

    public long getPossePagamento() {
        return PossePagamento;
    }

    public double getClienteNota() {
        return ClienteNota;
    }

    public String getClienteCelular() {
        return ClienteCelular;
    }

    public void setObjAvaliacao(Avaliacao objAvaliacao) {
        this.objAvaliacao = objAvaliacao;
    }

    /**
     * Returns the same field as isExibeEndereco.
     */
    public boolean getExibeEndereco() {
        return ExibeEndereco;
    }

    public double getCustoKMTotal() {
        return CustoKMTotal;
    }

    public boolean isExibeCliente() {
        return ExibeCliente;
    }

    public boolean isValorCombinado() {
        return ValorCombinado;
    }

    public double getFatorTabelaDinamica() {
        return FatorTabelaDinamica;
    }

    public double getDistanciaExibirClienteNaoEncontrado() {
        return DistanciaExibirClienteNaoEncontrado;
    }

    public int getTempoEsperaRetiradaPassageiro() {
        return TempoEsperaRetiradaPassageiro;
    }

    public boolean isExibirValor() {
        return ExibirValor;
    }

    public boolean isExibirValorPrestador() {
        return ExibirValorPrestador;
    }

    public String getRotaSimulacao() {
        return RotaSimulacao;
    }

    public double getValorGorjeta() {
        return ValorGorjeta;
    }

    public double getSaldoParcial() {
        return SaldoParcial;
    }

    public void setSaldoParcial(double saldoParcial) {
        this.SaldoParcial = saldoParcial;
    }

    public void setDescricaoSaldoParcial(String descricaoSaldoParcial) {
        this.DescricaoSaldoParcial = descricaoSaldoParcial;
    }

    public void setValorTarifaMinima(double valorTarifaMinima) {
        this.ValorTarifaMinima = valorTarifaMinima;
    }

    public void setValorTarifaMinimaDinamica(double valorTarifaMinimaDinamica) {
        this.ValorTarifaMinimaDinamica = valorTarifaMinimaDinamica;
    }

    public void setValorBase(double valorBase) {
        this.ValorBase = valorBase;
    }

    public void setValorSubtotal(double valorSubtotal) {
        this.ValorSubtotal = valorSubtotal;
    }

    public void setTarifaMinimaAplicada(boolean tarifaMinimaAplicada) {
        TarifaMinimaAplicada = tarifaMinimaAplicada;
    }

    public String getDescricaoSaldoParcial() {
        return DescricaoSaldoParcial;
    }

    public int getToleranciaEspera() {
        return ToleranciaEspera;
    }

    public long getSegundosPausadoEsperaAtual() {
        return SegundosPausadoEsperaAtual;
    }

    public void setSegundosPausadoEsperaAtual(long segundosPausadoEsperaAtual) {
        this.SegundosPausadoEsperaAtual = segundosPausadoEsperaAtual;
    }

    public double getTempoTotalEspera() {
        return TempoTotalEspera;
    }

    public double getValorEspera() {
        return ValorEspera;
    }

    public boolean isExibeEspera() {
        return ExibeEspera;
    }

    public double getValorTarifaMinima() {
        return ValorTarifaMinima;
    }

    public double getValorTarifaMinimaDinamica() {
        return ValorTarifaMinimaDinamica;
    }

    public double getValorBase() {
        return ValorBase;
    }

    public double getValorSubtotal() {
        return ValorSubtotal;
    }

    public boolean isTarifaMinimaAplicada() {
        return TarifaMinimaAplicada;
    }

    public double getValorOriginal() {
        return ValorOriginal;
    }

    public int getExigeCodigoVerificador() {
        return ExigeCodigoVerificador;
    }

    public boolean isExibeEndereco() {
        return ExibeEndereco;
    }

    public double getValorRetornoPagamento() {
        return ValorRetornoPagamento;
    }

    public double getValorRetornoPrestador() {
        return ValorRetornoPrestador;
    }

    public long getTipoNivelID() {
        return TipoNivelID;
    }

    public boolean isTrocoOnLine() {
        return TrocoOnLine;
    }

    public boolean isValorVisivelAndamento() {
        return ValorVisivelAndamento;
    }

    public boolean isValorPrestadorVisivelAndamento() {
        return ValorPrestadorVisivelAndamento;
    }

    public String getSeguroPeriodID() {
        return SeguroPeriodID;
    }

    /**
     * Status ID 2 is tested first, so that status never reaches the pause check. The pause check
     * comes before the test for status 3, so a paused request shows the waiting text even when its
     * status is 3. Any other status that is not paused gives an empty string.
     */
    public String getServicoDescricao(Context context) {

        Resources res = context.getResources();

        if (objSolicitacao.getStatusSolicitacaoID() == 2) {
            // Reads a flag from shared preferences, using AppConfig.Defaults when it is unset.
            // Only when the flag is on does the arrived-at-origin text replace the
            // awaiting-provider text.
            boolean telaEncontrarPassageiro = SharedPreferencesUtil.getAppSharedPreferences(context)
                    .getBoolean("TELA_ENCONTRAR_PASSAGEIRO", AppConfig.Defaults.TELA_ENCONTRAR_PASSAGEIRO);
            if (telaEncontrarPassageiro && objSolicitacao.PrestadorChegouOrigem)
                return res.getString(R.string.solicitacao_status_motorista_chegou_origem);
            return res.getString(R.string.solicitacao_status_aguardando_motorista);
        }

        if (objSolicitacao.isPausado()) {
            return res.getString(R.string.solicitacao_status_em_espera);
        } else {
            if (objSolicitacao.getStatusSolicitacaoID() == 3)
                return res.getString(R.string.solicitacao_status_viagem);
        }

        return "";
    }

    /**
     * Returns the first stop, in list order, whose isChegou is false. When every stop is reached
     * it falls back to the last stop. With an empty list, get(-1) throws
     * IndexOutOfBoundsException, which is why getNextDestinoID checks for emptiness first.
     */
    public Destino getNextDestino() {
        for (Destino destino : lstDestino) {
            if (!destino.isChegou())
                return destino;
        }

        return lstDestino.get(lstDestino.size() - 1);
    }

    /**
     * True only with two or more stops.
     */
    public boolean isVariosDestinos() {
        return lstDestino.size() > 1;
    }

    /**
     * Also true once every stop is reached, because getNextDestino then returns the last stop.
     */
    public boolean isUltimoDestino() {
        Destino nextDestino = getNextDestino();
        return nextDestino != null && isUltimoDestino(nextDestino);
    }

    /**
     * Compares by getSequencia rather than by position or identity. Any stop whose sequence equals
     * that of the last list element counts as the last stop.
     */
    public boolean isUltimoDestino(Destino destino) {
        return destino.getSequencia() == lstDestino.get(lstDestino.size() - 1).getSequencia();
    }

    /**
     * destinoSequencial is 1-based, so the test means sequence ≤ size. With 3 stops, 3 gives 3 >
     * 2, which is true, and 4 gives 3 > 3, which is false. Callers must pass 1 or more, since 0
     * also passes this test.
     */
    public boolean isDestinoExiste(int destinoSequencial) {
        return lstDestino != null && lstDestino.size() > destinoSequencial - 1;
    }

    public boolean isDestinoChegou(int destinoSequencial) {
        // The && short-circuits, so get runs only after the bounds test has passed.
        return isDestinoExiste(destinoSequencial) && lstDestino.get(destinoSequencial - 1).isChegou();
    }

    /**
     * Returns 0 as the no-stop value when the sequence is out of range or the list is null.
     */
    public long getDestinoID(int destinoSequencial) {
        if (isDestinoExiste(destinoSequencial)) {
            return lstDestino.get(destinoSequencial - 1).getDestinoID();
        } else {
            return 0;
        }
    }

    public LatLng getNextLatLng() {
        // While the request is still awaiting the provider, the target is the pickup origin. After
        // that it is the next unreached stop, or the last stop once all are reached.
        return (getObjSolicitacao().isAguardando()) ? getObjSolicitacao().getOrigemLatLng() : getNextDestino().getLatLng();
    }

    public long getNextDestinoID() {
        // Guards the empty and null cases that would make getNextDestino throw, and returns 0 for
        // them.
        if (lstDestino == null || lstDestino.isEmpty())
            return 0;
        else
            return getNextDestino().getDestinoID();

    }

    /**
     * Copies values one by one from the request, service item, payment, stops, customer and
     * payment-type parts of the parameters. Fields that are not assigned here, such as
     * ValorPrestador, ExibirValor, ValorVisivel and TempoEsperaRetiradaPassageiro, keep their
     * defaults. So for such an object the visibility helpers return false,
     * getValorExibidoAoFinalizar returns 0, and the pickup wait timer stays off.
     */
    public static SolicitacaoPrestador fromParametrosSolicitacao(BoHelper.ParametrosSolicitacao parametros) {
        SolicitacaoPrestador objSolicitacaoPrestador = new SolicitacaoPrestador();
        objSolicitacaoPrestador.objSolicitacao = Solicitacao.fromParametroSolicitacao(parametros.getSolicitacao());
        objSolicitacaoPrestador.ServicoNome = parametros.getServicoItem().ServicoNome;
        objSolicitacaoPrestador.Valor = parametros.getPagamento().Valor;
        objSolicitacaoPrestador.ValorRetiradaPassageiro = parametros.getPagamento().ValorRetiradaPassageiro;
        objSolicitacaoPrestador.ValorTempo = parametros.getPagamento().ValorTempo;
        objSolicitacaoPrestador.ValorDistancia = parametros.getPagamento().ValorDistancia;
        objSolicitacaoPrestador.ValorDesconto = parametros.getPagamento().ValorDesconto;
        objSolicitacaoPrestador.SaldoPendente = parametros.getPagamento().SaldoPendente;
        objSolicitacaoPrestador.PrecoBase = parametros.getPagamento().PrecoBase;
        objSolicitacaoPrestador.TarifaMinima = parametros.getPagamento().TarifaMinima;
        objSolicitacaoPrestador.TaxaFixa = parametros.getPagamento().TaxaFixa;
        objSolicitacaoPrestador.ValorTaxaPorcentagem = parametros.getPagamento().ValorTaxaPorcentagem;
        objSolicitacaoPrestador.PrecoParadaAdicional = parametros.getPagamento().PrecoParadaAdicional;
        objSolicitacaoPrestador.ValorParadaAdicional = parametros.getPagamento().ValorParadaAdicional;
        objSolicitacaoPrestador.FatorPrecoBase = parametros.getPagamento().FatorPrecoBase;
        objSolicitacaoPrestador.FatorTarifaMinima = parametros.getPagamento().FatorTarifaMinima;
        objSolicitacaoPrestador.lstDestino = Destino.fromParametroSolicitacao(parametros.getDestinos());
        objSolicitacaoPrestador.ClienteNome = parametros.getCliente().ClienteNome;
        objSolicitacaoPrestador.ClienteFoto = parametros.getCliente().Foto;
        objSolicitacaoPrestador.ClienteNota = parametros.getCliente().NotaMedia;
        objSolicitacaoPrestador.ClienteViagensRealizadas = parametros.getCliente().ClienteViagensRealizadas;
        objSolicitacaoPrestador.ClienteCelular = parametros.getCliente().Celular;
        // Only the first payment-type entry is read, so getTipoPagamentos must hold at least one
        // element or get(0) throws.
        objSolicitacaoPrestador.TipoPagamentoID = parametros.getTipoPagamentos().get(0).TipoPagamentoID;
        objSolicitacaoPrestador.TipoPagamentoDesc = parametros.getTipoPagamentos().get(0).TipoPagamentoDesc;
        objSolicitacaoPrestador.PossePagamento = parametros.getTipoPagamentos().get(0).PossePagamento;
        objSolicitacaoPrestador.CalcularRetorno = parametros.getTipoPagamentos().get(0).CalcularRetorno;
        objSolicitacaoPrestador.ExibeEndereco = parametros.getServicoItem().ExibeEndereco;
        objSolicitacaoPrestador.ValorCombinado = parametros.getPagamento().ValorCombinado;
        objSolicitacaoPrestador.ValorFixoFaixaPrecoCidade = parametros.getPagamento().ValorFixoFaixaPrecoCidade;
        objSolicitacaoPrestador.ValorAdicionalFaixaPrecoCidade = parametros.getPagamento().ValorAdicionalFaixaPrecoCidade;
        objSolicitacaoPrestador.ValorRetornoPagamento = parametros.getPagamento().ValorRetornoPagamento;
        objSolicitacaoPrestador.ValorRetornoPrestador = parametros.getPagamento().ValorRetornoPrestador;
        objSolicitacaoPrestador.FatorTabelaDinamica = parametros.getPagamento().FatorTabelaDinamica;
        objSolicitacaoPrestador.SaldoParcial = parametros.getPagamento().SaldoParcial;

        objSolicitacaoPrestador.ToleranciaEspera = parametros.getServicoItem().ToleranciaEspera;
        objSolicitacaoPrestador.ValorEspera = parametros.getPagamento().ValorEspera;
        // Waiting is shown when the waiting price and the waiting fine add up to more than zero.
        // For example, a price of 0 and a fine of 2.5 gives true, and 0 with 0 gives false.
        objSolicitacaoPrestador.ExibeEspera = parametros.getServicoItem().PrecoEspera + parametros.getServicoItem().MultaEspera > 0;
        objSolicitacaoPrestador.PrecoEspera = parametros.getServicoItem().PrecoEspera;
        objSolicitacaoPrestador.MultaEspera = parametros.getServicoItem().MultaEspera;

        objSolicitacaoPrestador.ValorTarifaMinima = parametros.getPagamento().ValorTarifaMinima;
        objSolicitacaoPrestador.ValorTarifaMinimaDinamica = parametros.getPagamento().ValorTarifaMinimaDinamica;
        objSolicitacaoPrestador.ValorBase = parametros.getPagamento().ValorBase;
        objSolicitacaoPrestador.ValorSubtotal = parametros.getPagamento().ValorSubtotal;
        objSolicitacaoPrestador.TarifaMinimaAplicada = parametros.getPagamento().TarifaMinimaAplicada;

        return objSolicitacaoPrestador;
    }

    public static SolicitacaoPrestador decodeJson(String json) {
        // A new Gson is built on each call. Its date pattern carries no zone part, so Date values
        // met during parsing are read in the device's default time zone.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        return gson.fromJson(json, SolicitacaoPrestador.class);
    }

    public static List<SolicitacaoPrestador> decodeJsonList(String json) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // The anonymous TypeToken subclass keeps the generic ArrayList<SolicitacaoPrestador> type
        // at runtime, which erasure would otherwise lose. Gson needs it to build elements of the
        // right class.
        Type type = new TypeToken<ArrayList<SolicitacaoPrestador>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Adds the pending balance to the fare. For example, a Valor of 20 and a SaldoPendente of 5
     * gives 25.
     */
    public double getValorTotal() {
        return Valor + SaldoPendente;
    }

    /**
     * Sum of the fixed fee and the percentage-based fee amount, both already stored as money
     * values.
     */
    public double getCustoFixo() {
        return TaxaFixa + ValorTaxaPorcentagem;
    }

    public boolean isPagamentoViaApp() {
        return PossePagamento == 3;
    }

    /**
     * Adds the discount back onto the fare. For example, a Valor of 18 and a ValorDesconto of 2
     * gives 20.
     */
    public double getValorSemDesconto() {
        return Valor + ValorDesconto;
    }

    public double getValorTotalFaixaPrecoCidade() {
        return ValorFixoFaixaPrecoCidade + ValorAdicionalFaixaPrecoCidade;
    }

    /**
     * A factor of 0 or less is treated as 1.0, so multiplying by it leaves a price unchanged. A
     * factor of 1.3 is returned as is.
     */
    public double getFatorTabelaDinamicaAux() {
        return FatorTabelaDinamica <= 0 ? 1.0 : FatorTabelaDinamica;
    }

    /**
     * Same amount with its sign flipped, so the discount can be shown as a negative line.
     */
    public double getValorDescontoNegativo() {
        return ValorDesconto * -1.0;
    }

    /**
     * Returns 0 when the pickup wait rule does not apply, 1 while the wait countdown still has
     * time left, and 2 once it has reached zero.
     */
    public int getCobraPrestadorCancelPorTempoEspera(Context context) {

        if (isValidoTempoEsperaRetiradaPassageiro()) {
            return getTempoEsperaRetiradaPassageiroAuxChegouMillis(context) > 0 ? 1 : 2;
        }

        return 0;
    }

    /**
     * The countdown starts from an epoch-seconds value stored under ATIVO_DATA_HORA_CHEGOU, not
     * from getDataHoraChegouOrigem, which is only checked for null. This method never clears that
     * key.
     */
    public long getTempoEsperaRetiradaPassageiroAuxChegouMillis(Context context) {

        if (isValidoTempoEsperaRetiradaPassageiro()) {

            // Sem horário de chegada salvo, registra o momento atual (em segundos)
            long dataHoraChegou = SharedPreferencesUtil.getAppSharedPreferences(context).getLong("ATIVO_DATA_HORA_CHEGOU", 0);
            if (dataHoraChegou == 0) {
                // The first call stores the current time with commit, which writes synchronously.
                // Later calls, including the one inside getCobraPrestadorCancelPorTempoEspera,
                // then measure from the same start.
                dataHoraChegou = new Date().getTime() / 1000;
                SharedPreferencesUtil.getAppSharedPreferences(context).edit().putLong("ATIVO_DATA_HORA_CHEGOU", dataHoraChegou).commit();
            }

            // Remaining seconds are arrival + minutes × 60 − now. With a 5-minute wait and arrival
            // 120 s ago, this is 300 − 120 = 180 s, returned as 180000 ms. Once time runs out it
            // is clamped to 0.
            long tempoEsperaRetiradaPassageiroCalculado = dataHoraChegou + (TempoEsperaRetiradaPassageiro * 60) - (new Date().getTime() / 1000);

            return (tempoEsperaRetiradaPassageiroCalculado > 0) ? tempoEsperaRetiradaPassageiroCalculado * 1000 : 0;

        }

        return 0;

    }

    /**
     * Gives 0 whenever isPausadoAux is false, so a request still awaiting the provider never runs
     * this timer.
     */
    public long getTempoEsperaPausaAuxMillis(Context context, int offSetTimerEspera) {

        if (isPausadoAux()) {

            // Both branches read the clock, so "now" cancels out in the subtraction below. The
            // result works out to offset + tolerance × 60 − SegundosPausadoEsperaAtual, with a
            // stored value of 0 contributing nothing.
            long segundosPausado = SegundosPausadoEsperaAtual == 0 ? new Date().getTime() / 1000 : new Date().getTime() / 1000 - SegundosPausadoEsperaAtual;
            long tolerancia = segundosPausado + offSetTimerEspera + (ToleranciaEspera * 60);

            // For example, a 5-minute tolerance, an offset of 10 and 120 s already used gives 300
            // + 10 − 120 = 190 s, or 190000 ms. With 310 s or more used, the result is clamped to
            // 0.
            long tempoEsperaCalculado = tolerancia - (new Date().getTime() / 1000);

            return (tempoEsperaCalculado > 0) ? tempoEsperaCalculado * 1000 : 0;

        }

        return 0;

    }

    /**
     * All three conditions must hold: a positive wait in minutes, the provider marked as arrived
     * at origin, and a non-null arrival time on the request.
     */
    private boolean isValidoTempoEsperaRetiradaPassageiro() {
        return TempoEsperaRetiradaPassageiro > 0 &&
                objSolicitacao.isPrestadorChegouOrigem() &&
                objSolicitacao.getDataHoraChegouOrigem() != null;
    }

    /**
     * The awaiting state overrides the pause flag, so a request still awaiting the provider never
     * reports itself as paused here.
     */
    public boolean isPausadoAux() {

        if (objSolicitacao.isAguardando()) {
            return false;
        }

        return objSolicitacao.isPausado();

    }

    /**
     * While the request is awaiting the provider, the pause flag is forced to false whatever value
     * is passed, which keeps this setter in line with isPausadoAux.
     */
    public void setPausadoAux(boolean pausado) {

        if (objSolicitacao.isAguardando()) {
            objSolicitacao.setPausado(false);
        } else {
            objSolicitacao.setPausado(pausado);
        }
    }

    /**
     * Both the visibility flag and the display flag must be true. For the provider value, see the
     * next method.
     */
    public boolean isValorVisivelAux() {
        return ValorVisivel && ExibirValor;
    }

    public boolean isValorPrestadorVisivelAux() {
        return ValorPrestadorVisivel && ExibirValorPrestador;
    }

    /**
     * The customer total takes precedence. The provider value is used only when the customer total
     * is hidden, and 0 is returned when both are hidden.
     */
    public double getValorExibidoAoFinalizar() {
        return ExibirValor ? getValorTotal() : ExibirValorPrestador ? getValorPrestador() : 0;
    }

    /**
     * Returns an empty string when the tolerance is 0, even if a fine or price is set. Otherwise
     * it starts with the tolerance sentence, whose minute count picks the plural form and also
     * fills the format argument.
     */
    public String getMensagemExibidaAoEsperar(Resources res) {

        String mensagem = "";

        if (getToleranciaEspera() > 0) {

            mensagem = String.format(res.getString(R.string.msg_maps_espera_tolerancia), res.getQuantityString(R.plurals.duration_minutes, getToleranciaEspera(), getToleranciaEspera()));

            // The three fine and price branches cover fine only, fine with price, and price only.
            // At most one of them runs, and when both amounts are 0 only the tolerance sentence
            // remains.
            if (MultaEspera > 0 && PrecoEspera == 0) {
                // Each amount is first formatted with the currency symbol through the valor
                // string, then placed into the message template.
                mensagem += " " + String.format(res.getString(R.string.msg_maps_espera_multa), String.format(res.getString(R.string.valor), res.getString(R.string.moeda), MultaEspera));
            }

            if (MultaEspera > 0 && PrecoEspera > 0) {
                mensagem += " " + String.format(res.getString(R.string.msg_maps_espera_multa_preco), String.format(res.getString(R.string.valor), res.getString(R.string.moeda), MultaEspera), String.format(res.getString(R.string.valor), res.getString(R.string.moeda), PrecoEspera));
            }

            if (MultaEspera == 0 && PrecoEspera > 0) {
                mensagem += " " + String.format(res.getString(R.string.msg_maps_espera_preco), String.format(res.getString(R.string.valor), res.getString(R.string.moeda), PrecoEspera));
            }

        }

        return mensagem;
    }

}
