/*
 * Holds the provider's dashboard, decoded by Gson from JSON with dates in "yyyy-MM-dd'T'HH:mm:ss"
 * form. Besides plain getters, it builds two things for the screens. One is the list of prepaid
 * periods to choose from, with an extra "no period" entry at the top when the balance is negative.
 * The other is the post-paid text showing the periodicity and the due date. Both read only the
 * decoded fields and never change them.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;

/**
 * The provider's dashboard (Prestador/Dashboard): balance, earnings, scores and the settlement
 * type. TipoAcertoID: 1 prepaid balance, 2 post-paid, 3 prepaid period.
 */
public class Dashboard implements Serializable {

    /**
     * The class name used as the Intent extra key for passing a whole Dashboard between screens.
     */
    public static final String EXTRA_KEY = Dashboard.class.getName();

    /**
     * A negative value is a debt; getLstDashboardPeriodicidadePrePagoAdapter uses the sign to
     * decide on the "no period" entry.
     */
    private double Saldo;
    private long TipoAcertoID;
    private String TipoAcertoDesc;
    private boolean RecargaAtiva;
    private double ValorDia;
    private double ValorSemana;
    private double ValorMes;
    private double PorcentagemJobAceitou;
    private int Pontos;
    private int Suspensoes;
    private int QuantidadeIsencoes;
    private int PixCount;
    private boolean ExibeSaldoGateway;
    private double SaldoGateway;
    private double SaldoLiberarGateway;
    private boolean ExibeRecebiveisGatewayApp;
    private double PrePago_LimiteNegativo;
    private double PrePago_ValorMinimoParaSaque;
    private double PosPago_ValorMinimoParaSaque;
    private double PosPago_Valor;
    /**
     * Parsed by decodeJson's date pattern. The pattern has no zone, so the device's default time
     * zone applies.
     */
    private Date PosPago_DataVencimento;
    private String PosPago_PeriodicidadeDesc;
    private long PrePagoPeriodo_PeriodicidadePrePagoID;
    private Date PrePagoPeriodo_DataHoraExpiracaoPeriodicidade;
    /**
     * The field name is the JSON key, so it keeps the same spelling as the web API sends.
     */
    private List<DashboardPeriodicidadePrePago> lstDashboardPeriodicidadePrePago;

    /**
     * A new Gson is built on each call. Dates must match the pattern exactly, or Gson fails to
     * parse them.
     */
    public static Dashboard decodeJson(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Dashboard.class);
    }

    /**
     * The periods to choose from (DashboardPeriodicidadePrePagoActivity). With a negative balance
     * the first choice is "no period", which pays only the balance.
     */
    public List<Object> getLstDashboardPeriodicidadePrePagoAdapter(Resources res) {
        // A new mixed list is built on every call, so callers may change it without affecting the
        // dashboard.
        List<Object> lst = new ArrayList<>();
        // Only a strictly negative balance adds the entry; a balance of zero adds nothing. With
        // Saldo -12.5, the entry's ValorTotal is 12.5 and its expiry is the current PrePagoPeriodo
        // expiry.
        if (Saldo < 0)
            lst.add(DashboardPeriodicidadePrePago.criarNenhumPeriodo(res.getString(R.string.dashboard_periodicidade_pre_pago_nenhum),
                    -Saldo, PrePagoPeriodo_DataHoraExpiracaoPeriodicidade));
        // The periods from the web API follow the optional entry, in the order they arrived.
        lst.addAll(lstDashboardPeriodicidadePrePago);
        return lst;
    }

    /** Post-paid: the billing periodicity and the next due date. */
    public String getPeriodicidadeVencimento(Resources res) {
        // A new SimpleDateFormat is used on each call, so no formatter is shared between threads.
        // A missing due date shows "--".
        String vencimento = PosPago_DataVencimento == null ? "--" : new SimpleDateFormat("dd/MM/yyyy").format(PosPago_DataVencimento);
        // Without a periodicity text the result is only the date, for example "05/03/2024" or
        // "--".
        if (PosPago_PeriodicidadeDesc == null || PosPago_PeriodicidadeDesc.isEmpty())
            return vencimento;
        // The string resource takes the periodicity first and the date second.
        return res.getString(R.string.dashboard_periodicidade_vencimento_texto, PosPago_PeriodicidadeDesc, vencimento);
    }

    public double getSaldo() {
        return Saldo;
    }

    public long getTipoAcertoID() {
        return TipoAcertoID;
    }

    public String getTipoAcertoDesc() {
        return TipoAcertoDesc;
    }

    public boolean isRecargaAtiva() {
        return RecargaAtiva;
    }

    public double getValorDia() {
        return ValorDia;
    }

    public double getValorSemana() {
        return ValorSemana;
    }

    public double getValorMes() {
        return ValorMes;
    }

    public double getPorcentagemJobAceitou() {
        return PorcentagemJobAceitou;
    }

    public int getPontos() {
        return Pontos;
    }

    public int getSuspensoes() {
        return Suspensoes;
    }

    public int getQuantidadeIsencoes() {
        return QuantidadeIsencoes;
    }

    public int getPixCount() {
        return PixCount;
    }

    public boolean isExibeSaldoGateway() {
        return ExibeSaldoGateway;
    }

    public double getSaldoGateway() {
        return SaldoGateway;
    }

    public double getSaldoLiberarGateway() {
        return SaldoLiberarGateway;
    }

    public boolean isExibeRecebiveisGatewayApp() {
        return ExibeRecebiveisGatewayApp;
    }

    public double getPrePago_LimiteNegativo() {
        return PrePago_LimiteNegativo;
    }

    public double getPrePago_ValorMinimoParaSaque() {
        return PrePago_ValorMinimoParaSaque;
    }

    public double getPosPago_ValorMinimoParaSaque() {
        return PosPago_ValorMinimoParaSaque;
    }

    public double getPosPago_Valor() {
        return PosPago_Valor;
    }

    public Date getPosPago_DataVencimento() {
        return PosPago_DataVencimento;
    }

    public long getPrePagoPeriodo_PeriodicidadePrePagoID() {
        return PrePagoPeriodo_PeriodicidadePrePagoID;
    }

    public Date getPrePagoPeriodo_DataHoraExpiracaoPeriodicidade() {
        return PrePagoPeriodo_DataHoraExpiracaoPeriodicidade;
    }

    public List<DashboardPeriodicidadePrePago> getLstDashboardPeriodicidadePrePago() {
        return lstDashboardPeriodicidadePrePago;
    }
}
