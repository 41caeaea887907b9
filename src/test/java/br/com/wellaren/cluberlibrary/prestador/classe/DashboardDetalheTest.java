/*
 * Checks DashboardDetalhe.gerarDetalheSemanal. It groups daily values parsed by Gson into
 * Sunday-to-Saturday weeks, oldest first, with each week's days sorted and totalled. A null list
 * gives an empty list.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DashboardDetalheTest {

    @Test
    public void daysAreGroupedIntoSundayToSaturdayWeeksOldestFirst() {
        // 2024-03-02 is a Saturday, 03-03 and 03-10 Sundays; the web API may send the time too.
        List<DashboardDetalhe> dias = new Gson().fromJson("[{\"Data\":\"2024-03-10T00:00:00\",\"Valor\":4},"
                + "{\"Data\":\"2024-03-05\",\"Valor\":2.5},{\"Data\":\"2024-03-02\",\"Valor\":1},{\"Data\":\"2024-03-03\",\"Valor\":3}]",
                new TypeToken<ArrayList<DashboardDetalhe>>() {}.getType());

        // The input is unordered, and one value carries a time part; the result must still come
        // out sorted and grouped by calendar day.
        List<DashboardDetalhe.Semana> semanas = DashboardDetalhe.gerarDetalheSemanal(dias);

        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(3, semanas.size());
        // A week is labelled by its Sunday even when its only day is the Saturday, so the first
        // week starts six days before that Saturday.
        assertEquals("2024-02-25", formato.format(semanas.get(0).getDataInicio()));
        assertEquals("2024-03-02", formato.format(semanas.get(0).getDataFim()));
        assertEquals("2024-03-03", formato.format(semanas.get(1).getDataInicio()));
        assertEquals(2, semanas.get(1).getLstDashboardDetalhe().size());
        // The Sunday comes first in its week though it came last in the input, so days are sorted
        // within each week.
        assertEquals("2024-03-03", formato.format(semanas.get(1).getLstDashboardDetalhe().get(0).getData()));
        // The second week's total is its Sunday's 3 plus the 2.5 two days later.
        assertEquals(5.5, semanas.get(1).getValorTotal(), 0.001);
        assertEquals("2024-03-10", formato.format(semanas.get(2).getDataInicio()));
        // null gives an empty list, not null.
        assertEquals(0, DashboardDetalhe.gerarDetalheSemanal(null).size());
    }
}
