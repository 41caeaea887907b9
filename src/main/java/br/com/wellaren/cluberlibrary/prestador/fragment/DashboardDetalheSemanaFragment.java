/*
 * Shows one week of the dashboard detail. newInstance stores the week as a Serializable argument,
 * and onCreateView reads it back, fills in the period and the total, and then inflates one row per
 * day into a LinearLayout. Nothing is kept in fields, so each view creation rebuilds everything
 * from the argument.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardDetalhe;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

/**
 * One week of the dashboard detail (DashboardDetalhePagerAdapter): its period and total, and a row
 * per day with the number of jobs and the amount earned.
 */
public class DashboardDetalheSemanaFragment extends Fragment {

    private static final String ARG_SEMANA = "ARG_SEMANA";

    /**
     * The week goes through the arguments because the system keeps them when it recreates the
     * fragment, while a constructor parameter would be lost.
     */
    public static DashboardDetalheSemanaFragment newInstance(DashboardDetalhe.Semana semana) {
        DashboardDetalheSemanaFragment fragment = new DashboardDetalheSemanaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEMANA, semana);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_detalhe_semana, container, false);
        // requireArguments throws if the fragment was made without newInstance; the cast expects
        // ARG_SEMANA to hold a Semana.
        DashboardDetalhe.Semana semana = (DashboardDetalhe.Semana) requireArguments().getSerializable(ARG_SEMANA);

        TextView textPeriodo = view.findViewById(R.id.dashboard_detalhe_semana_text_periodo);
        TextView textTotal = view.findViewById(R.id.dashboard_detalhe_semana_text_total);
        LinearLayout layoutDias = view.findViewById(R.id.dashboard_detalhe_semana_layout_dias);

        // Both dates go through AppUtil.formatDate into the two placeholders of periodo_de_ate.
        textPeriodo.setText(getString(R.string.periodo_de_ate, AppUtil.formatDate(semana.getDataInicio()), AppUtil.formatDate(semana.getDataFim())));
        // R.string.valor takes the currency symbol first and the amount second; the day rows below
        // use the same format.
        textTotal.setText(getString(R.string.valor, getString(R.string.moeda), semana.getValorTotal()));

        // The rows go into a plain LinearLayout rather than a RecyclerView, so every day is
        // inflated at once; an empty list leaves only the period and total.
        for (DashboardDetalhe dia : semana.getLstDashboardDetalhe()) {
            // The parent is passed only so the row gets its layout params (attach false); the row
            // is added explicitly at the end of the loop.
            View row = inflater.inflate(R.layout.item_dashboard_detalhe_dia, layoutDias, false);
            ((TextView) row.findViewById(R.id.item_dashboard_detalhe_dia_text_data)).setText(AppUtil.formatDateTime(dia.getData(), "EEE, dd/MM"));
            ((TextView) row.findViewById(R.id.item_dashboard_detalhe_dia_text_quantidade)).setText(getResources().getQuantityString(R.plurals.dashboard_detalhe_servicos, dia.getQuantidade(), dia.getQuantidade()));
            ((TextView) row.findViewById(R.id.item_dashboard_detalhe_dia_text_valor)).setText(getString(R.string.valor, getString(R.string.moeda), dia.getValor()));
            layoutDias.addView(row);
        }

        return view;
    }
}
