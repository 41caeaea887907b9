/*
 * Base class for the lists. onCreateView sets up the views and reads the user id, then listar
 * sends a GET to the server URL plus getAcao(), carrying prestadorID and the subclass's
 * parameters. The shared callback hides the progress bar and either shows the empty view or
 * installs the subclass's adapter, whose clicks call abrirDetalhe. On error it shows an error view
 * whose retry calls listar again. A RESULT_OK from any activity started from here reloads the
 * list, and onPause_onDestroy cancels the pending request under TAG and getRequestId().
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Base das listas do menu lateral: pede a lista ao serviço web (GET getAcao() com prestadorID e
 * os parâmetros da subclasse), mostra-a com o adapter da subclasse e abre o detalhe do item
 * tocado. Um detalhe que volta com RESULT_OK (agendamento assumido, devolução cancelada, avaliação
 * feita, entrega descarregada) recarrega a lista.
 */
public abstract class ListaFragment<T> extends BaseFragment {

    /**
     * Computed per instance through getClass(), so it is the subclass's name; each list thus tags
     * its requests and logs separately.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreateView and used by subclasses to build adapters and intents.
     */
    protected Activity activity;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Read in onCreateView; it is 0 when no "USUARIO_ID" is saved, and that 0 is then sent as
     * prestadorID.
     */
    private long usuarioId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista, container, false);
        setupErrorView(view, R.id.error_view, R.id.view_data);
        activity = getActivity();
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        progressBar = view.findViewById(R.id.lista_progress);
        recyclerView = view.findViewById(R.id.lista_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // Loading starts as soon as the view is built; a retry and a RESULT_OK call the same
        // method later.
        listar();
        return view;
    }

    /** Controller/Action da lista, ex. "Prestador/Solicitacoes". */
    protected abstract String getAcao();

    /** Os parâmetros da lista além de prestadorID. */
    protected abstract void putParametros(Map<String, String> params);

    protected abstract List<T> lerLista(JSONObject result) throws JSONException;

    protected abstract RecyclerView.Adapter criarAdapter(List<T> list, RecyclerViewListenerHack.OnClickListener<T> onClickListener);

    protected abstract void abrirDetalhe(T item);

    /** Nome da requisição; distinto quando duas páginas da mesma classe estão lado a lado (abas). */
    protected String getRequestId() {
        return "LISTAR";
    }

    private void listar() {
        // Any earlier load under the same TAG and request id is cancelled before a new one is
        // sent, the same pair that onPause_onDestroy cancels.
        VolleyController.getInstance(activity).cancelRequest(TAG, getRequestId());
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Removing the adapter clears the old rows while the progress bar shows, so a reload does
        // not leave stale items on screen.
        recyclerView.setAdapter(null);
        String url = AppConfig.Defaults.getServerUrlWebservices() + getAcao();
        Map<String, String> params = new HashMap<>();
        // prestadorID goes in before putParametros, so a subclass that puts the same key replaces
        // it.
        params.put("prestadorID", String.valueOf(usuarioId));
        putParametros(params);
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, listaVolleyCallback, TAG, getRequestId());
    }

    /**
     * This is a field and not built per call, so every listar, retry and reload shares one
     * callback object.
     */
    private VolleyCallback listaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);
            // lerLista may throw JSONException, which leaves onSuccess with the progress bar
            // already hidden and no adapter set.
            List<T> list = lerLista(result);
            // A null list and an empty list both show the empty message instead of an adapter.
            if (list == null || list.isEmpty()) {
                showEmptyView(getString(R.string.msg_lista_vazio));
            } else {
                recyclerView.setAdapter(criarAdapter(list, listClickListener));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "listaVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);
            // The retry runs the whole load again, with the cancel, the error view reset and the
            // progress bar.
            showErrorView(errorMessage, getString(R.string.msg_lista_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listar();
                }
            });
        }
    };

    /**
     * Row clicks go to abrirDetalhe with the item only; the view and the position are ignored.
     */
    private RecyclerViewListenerHack.OnClickListener<T> listClickListener = new RecyclerViewListenerHack.OnClickListener<T>() {
        @Override
        public void onClickListener(View view, int position, T object) {
            abrirDetalhe(object);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Só os detalhes são abertos para resultado daqui.
        if (resultCode == Activity.RESULT_OK) {
            // Any requestCode reloads, so subclasses need not check which detail returned.
            listar();
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels this list's pending load under the same TAG and request id that listar used.
        VolleyController.getInstance(activity).cancelRequest(TAG, getRequestId());
    }
}
