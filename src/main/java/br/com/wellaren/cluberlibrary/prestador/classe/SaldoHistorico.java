/*
 * Reads the provider's balance statement from a JSON array and turns each entry's text into the
 * line shown to the provider, naming the request when there is one.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.R;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One entry of the provider's balance statement: the amount moved and the balance after it.
 */
public class SaldoHistorico {

    private long SaldoHistoricoID;
    private Date DataHoraCriacao;
    private String Descricao;
    private long SolicitacaoID;
    private double Valor;
    private double Saldo;

    public long getSaldoHistoricoID() {
        return SaldoHistoricoID;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    /**
     * An entry tied to a request names it, e.g. "Corrida (nº 123)".
     */
    public String getDescricao(Resources res) {
        // 0 means no request, and it is also what a missing key leaves, so Descricao is shown as
        // it is; e.g. 123 goes into the formatted resource together with the description.
        if (SolicitacaoID > 0)
            return res.getString(R.string.saldo_historico_descricao_solicitacao, Descricao, SolicitacaoID);
        return Descricao;
    }

    public double getValor() {
        return Valor;
    }

    public double getSaldo() {
        return Saldo;
    }

    public static List<SaldoHistorico> decodeJsonList(String json) {
        // The anonymous TypeToken keeps the element type, so Gson builds SaldoHistorico objects
        // rather than maps; dates follow the pattern with no zone, read in the device's time zone.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, new TypeToken<ArrayList<SaldoHistorico>>() {
        }.getType());
    }
}
