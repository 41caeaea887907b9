/*
 * Holds one day of earnings decoded from JSON, with its date kept as text. gerarDetalheSemanal
 * copies and sorts a list of days, then groups them into Semana objects. Each week is keyed by the
 * Sunday returned by inicioSemana, and a new Semana starts whenever that Sunday changes. Semana
 * adds up its days' Valor for the week total.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The provider's earnings of one day (Prestador/DashboardDetalhe). Data is kept as the web API's
 * text ("yyyy-MM-dd", optionally followed by the time); only the day counts.
 */
public class DashboardDetalhe implements Serializable {

    /**
     * The raw date text from the JSON; it is parsed on each getData call rather than stored as a
     * Date.
     */
    private String Data;
    private double Valor;
    private int Quantidade;

    /**
     * Only the first 10 characters are parsed, so any time part is dropped and the Date falls at
     * local midnight. Text shorter than 10 characters throws StringIndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    public Date getData() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(Data.substring(0, 10));
        } catch (ParseException e) {
            // A malformed date becomes an unchecked exception, so the sort and the grouping stop
            // on the first bad day.
            throw new IllegalArgumentException("Data inválida: " + Data, e);
        }
    }

    public double getValor() {
        return Valor;
    }

    public int getQuantidade() {
        return Quantidade;
    }

    /**
     * Groups the days into weeks, Sunday to Saturday, oldest week first; each week lists its days
     * in date order. Weeks without any day are left out.
     */
    public static List<Semana> gerarDetalheSemanal(List<DashboardDetalhe> list) {
        // Copying keeps the caller's list in its order, and a null input becomes an empty result.
        List<DashboardDetalhe> dias = new ArrayList<>();
        if (list != null)
            dias.addAll(list);
        // Sorting is required because the loop below opens a new week whenever the Sunday differs
        // from the previous day's. Unsorted days would split one week into several entries.
        Collections.sort(dias, new Comparator<DashboardDetalhe>() {
            @Override
            public int compare(DashboardDetalhe d1, DashboardDetalhe d2) {
                // Each comparison parses both dates again.
                return d1.getData().compareTo(d2.getData());
            }
        });

        List<Semana> lstSemana = new ArrayList<>();
        Semana semana = null;
        for (DashboardDetalhe dia : dias) {
            Date inicio = inicioSemana(dia.getData());
            // equals compares exact milliseconds. This works because every day and every Sunday
            // sits at local midnight.
            if (semana == null || !semana.DataInicio.equals(inicio)) {
                semana = new Semana(inicio);
                lstSemana.add(semana);
            }
            semana.lstDashboardDetalhe.add(dia);
        }
        return lstSemana;
    }

    private static Date inicioSemana(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the shift is 1 minus that
        // value. A Wednesday (4) moves back 3 days, a Saturday (7) moves back 6, and a Sunday
        // stays put.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTime();
    }

    /** One week (Sunday to Saturday) of days. */
    public static class Semana implements Serializable {

        private final Date DataInicio;
        private final Date DataFim;
        private final List<DashboardDetalhe> lstDashboardDetalhe = new ArrayList<>();

        /**
         * DataFim is the start plus 6 days, the Saturday of that week. The constructor is private,
         * so weeks only come from gerarDetalheSemanal.
         */
        private Semana(Date dataInicio) {
            DataInicio = dataInicio;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dataInicio);
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            DataFim = calendar.getTime();
        }

        public Date getDataInicio() {
            return DataInicio;
        }

        public Date getDataFim() {
            return DataFim;
        }

        public List<DashboardDetalhe> getLstDashboardDetalhe() {
            return lstDashboardDetalhe;
        }

        /**
         * Reads each day's Valor field directly. A week always holds at least one day, because it
         * is created for the day being added.
         */
        public double getValorTotal() {
            double total = 0;
            for (DashboardDetalhe dia : lstDashboardDetalhe) {
                total += dia.Valor;
            }
            return total;
        }
    }
}
