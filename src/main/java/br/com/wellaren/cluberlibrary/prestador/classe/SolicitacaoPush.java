/*
 * Carries one request offered to the provider, with helpers that turn raw offer values into what
 * the offer screen needs: the origin icon, the distance and time text, map positions, whether
 * values may be shown, and the dynamic factor. It also records when the object was built, so the
 * acceptance countdown can subtract the time already spent since the offer arrived. Coordinates
 * stay as strings and are parsed only when a LatLng is asked for, so a missing position fails only
 * at that call.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * A request offered to the provider by push, shown in AceitarActivity. TipoSolicitacao: 1 ride,
 * 2 lost-object return, 4 delivery.
 */
public class SolicitacaoPush implements Serializable {

    /**
     * Key string built from the fully qualified class name.
     */
    public static final String EXTRA_KEY = SolicitacaoPush.class.getName();

    private long SolicitacaoID;
    private int TipoSolicitacao;
    /** Where the request came from: "A" app, "W" web, "C" call centre. */
    private String Ambiente;
    /** How many providers got this offer at the same time. */
    private int JobConcorrente;
    private String ServicoNome;
    private String TipoPagamentoDesc;
    /** Kilometres and minutes of the trip. */
    private double DistanciaEstimada;
    private double TempoEstimado;
    private String PrestadorLat;
    private String PrestadorLon;
    private String OrigemLat;
    private String OrigemLon;
    private String OrigemEndereco;
    private String OrigemObservacao;
    private List<Destino> lstDestino;
    private boolean ExibeCliente;
    private String ClienteNome;
    private String ClienteFoto;
    private double ClienteNota;
    private long TipoNivelID;
    private boolean ExibeEndereco;
    private boolean ViagemTerceiro;
    /**
     * Each amount is meant to be shown only when both flags of its pair are true. The Aux getters
     * combine them, and only they read these four flags.
     */
    private boolean ValorVisivel;
    private boolean ExibirValor;
    private boolean ValorPrestadorVisivel;
    private boolean ExibirValorPrestador;
    private double Valor;
    private double ValorOriginal;
    private double ValorPrestador;
    private double ValorRetiradaPassageiro;
    private double CustoKMTotal;
    /**
     * Raw factor. Read it through getFatorTabelaDinamicaAux, which maps zero or negative values to
     * 1.
     */
    private double FatorTabelaDinamica;
    private String DevolucaoObjeto;
    private double PesoCubado;
    private double PesoTotal;
    private long AreaRiscoID;
    private boolean IniciarColetaAoAceitar;
    /** Seconds the provider had to accept when the offer was sent (depends on the request type). */
    private int TempoRestanteTipo;

    /** When this device got the offer; set on construction, which Gson also does. */
    private long dataHoraRecebido = System.currentTimeMillis();

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public int getTipoSolicitacao() {
        return TipoSolicitacao;
    }

    /**
     * The icon of the request's origin, or 0 for requests made in the app (no icon).
     */
    public int getAmbienteImageResource() {
        // The literal is compared first, so a null Ambiente gives 0 instead of throwing. "A" and
        // any unknown code also fall through to 0.
        if ("W".equals(Ambiente))
            return R.drawable.ic_ambiente_web;
        if ("C".equals(Ambiente))
            return R.drawable.ic_ambiente_central;
        return 0;
    }

    public int getJobConcorrente() {
        return JobConcorrente;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public String getTipoPagamentoDesc() {
        return TipoPagamentoDesc;
    }

    /**
     * E.g. "12.50 km - 25 minutos"; empty when the offer has no estimate, so the field hides.
     */
    public String getDistanciaTempoEstimadoAux(Resources res) {
        // Only the distance is tested. With 0 km the text is empty even when a time exists, and a
        // positive distance with 0 minutes still gets a time part.
        if (DistanciaEstimada <= 0)
            return "";
        // Truncating casts turn kilometres into whole metres and minutes into whole seconds. For
        // example, 3.5 km and 12.5 min give 3500 m and 750 s, and 0.0004 km gives 0 m.
        return AppUtil.getDistanceText(res, (int) (DistanciaEstimada * 1000)) + " - " + AppUtil.getDurationText(res, (int) (TempoEstimado * 60));
    }

    public LatLng getPrestadorLatLng() {
        // Parses the strings on every call. A null coordinate makes Double.parseDouble throw
        // NullPointerException, and non-numeric text throws NumberFormatException.
        return new LatLng(Double.parseDouble(PrestadorLat), Double.parseDouble(PrestadorLon));
    }

    public String getOrigemLat() {
        return OrigemLat;
    }

    public String getOrigemLon() {
        return OrigemLon;
    }

    public LatLng getOrigemLatLng() {
        // Parses the same way as getPrestadorLatLng. The raw strings from getOrigemLat and
        // getOrigemLon let a caller test for an absent origin before this can throw.
        return new LatLng(Double.parseDouble(OrigemLat), Double.parseDouble(OrigemLon));
    }

    public String getOrigemEndereco() {
        return OrigemEndereco;
    }

    public String getOrigemObservacao() {
        return OrigemObservacao;
    }

    public List<Destino> getLstDestino() {
        return lstDestino;
    }

    public boolean isExibeCliente() {
        return ExibeCliente;
    }

    public String getClienteNome() {
        return ClienteNome;
    }

    public String getClienteFoto() {
        return ClienteFoto;
    }

    public double getClienteNota() {
        return ClienteNota;
    }

    public long getTipoNivelID() {
        return TipoNivelID;
    }

    public boolean isExibeEndereco() {
        return ExibeEndereco;
    }

    /**
     * Requested by someone for another person, whose note then goes with the origin.
     */
    public boolean isViagemTerceiro() {
        return ViagemTerceiro;
    }

    public boolean isValorVisivelAux() {
        // As in SolicitacaoPrestador: both the server visibility flag and the display flag.
        return ValorVisivel && ExibirValor;
    }

    public boolean isValorPrestadorVisivelAux() {
        // Same rule as isValorVisivelAux, applied to the provider's share: true only when both
        // flags are set.
        return ValorPrestadorVisivel && ExibirValorPrestador;
    }

    public double getValor() {
        return Valor;
    }

    public double getValorOriginal() {
        return ValorOriginal;
    }

    public double getValorPrestador() {
        return ValorPrestador;
    }

    public double getValorRetiradaPassageiro() {
        return ValorRetiradaPassageiro;
    }

    public double getCustoKMTotal() {
        return CustoKMTotal;
    }

    public double getFatorTabelaDinamicaAux() {
        // A zero or negative factor means no dynamic fare, that is 1.
        return FatorTabelaDinamica <= 0 ? 1.0 : FatorTabelaDinamica;
    }

    public String getDevolucaoObjeto() {
        return DevolucaoObjeto;
    }

    public double getPesoCubado() {
        return PesoCubado;
    }

    public double getPesoTotal() {
        return PesoTotal;
    }

    public long getAreaRiscoID() {
        return AreaRiscoID;
    }

    public boolean isIniciarColetaAoAceitar() {
        return IniciarColetaAoAceitar;
    }

    public long getTempoRestanteTipoInMillis() {
        // The 1000L makes the product a long, so 15 s gives 15000 ms without int overflow. A
        // default 0 gives 0.
        return TempoRestanteTipo * 1000L;
    }

    /**
     * With descontarDecorrido, the time passed since the offer reached the device is taken off:
     * 15 s to accept, received 4 s ago, gives 11000. May be zero or negative (too late).
     */
    public long getTempoRestanteTipoInMillis(boolean descontarDecorrido) {
        if (descontarDecorrido)
            return getTempoRestanteTipoInMillis() - (System.currentTimeMillis() - dataHoraRecebido);
        return getTempoRestanteTipoInMillis();
    }
}
