/*
 * Lists the destinations of one request that still need unloading, lets the user pick some of them
 * in a contextual action bar, and posts the chosen destination IDs to the server. onCreate reads
 * the request from the Intent extra, fills the header and starts a GET. The list callback builds
 * the adapter, and the click listeners and the action mode then share it for selection state.
 * After a successful unload the selected rows are removed from the adapter's list, and once that
 * list is empty the activity finishes with RESULT_OK.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DescarregarEntregaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoCountMercadoria;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class EntregaDescarregarActivity extends BaseActivity {

    private static final String TAG = EntregaDescarregarActivity.class.getSimpleName();
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private long usuarioId;
    /**
     * Must arrive in the Intent under SolicitacaoCountMercadoria.EXTRA_KEY, because exibirDados
     * and listarDescarregar dereference it without a null check.
     */
    private SolicitacaoCountMercadoria objSolicitacaoCountMercadoria;
    private TextView textNumeroPedido;
    private TextView textStatus;
    private TextView textOrigemEndereco;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Stays null until a list request returns a non-empty list, and is replaced by a new instance,
     * with fresh selection, on each successful reload.
     */
    private DescarregarEntregaAdapter adapter;

    /**
     * Public request code that this class never reads itself; the class only sets RESULT_OK when
     * every row has been unloaded.
     */
    public static final int REQUEST_DESCARREGAR = 1001;
    /**
     * Key under which descarregarAcao hands the selection snapshot to
     * descarregarAcaoVolleyCallback, so the success handler knows which rows to drop.
     */
    private static final String PARAM_SELECTED_ITEMS = "PARAM_SELECTED_ITEMS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_descarregar);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objSolicitacaoCountMercadoria = (SolicitacaoCountMercadoria) getIntent().getSerializableExtra(SolicitacaoCountMercadoria.EXTRA_KEY);

        textNumeroPedido = findViewById(R.id.entrega_descarregar_numero_pedido);
        textStatus = findViewById(R.id.entrega_descarregar_status);
        textOrigemEndereco = findViewById(R.id.entrega_descarregar_origem);
        progressBar = findViewById(R.id.entrega_descarregar_progress);
        recyclerView = findViewById(R.id.entrega_descarregar_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // The header is filled from the extra before the request, so it is visible while the list
        // loads.
        exibirDados();

        //chamar servico
        startProgress();
        listarDescarregar();
    }

    /**
     * Detaching the adapter hides stale rows during a reload, but the adapter field keeps its old
     * instance until the next success.
     */
    private void startProgress(){
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);
    }

    //---------------------------------------------------
    //inicio fluxo
    //---------------------------------------------------

    private void listarDescarregar(){
        // Read on every call; when the key is absent the default 0 is sent as "0".
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Destino/ListaDescarregar";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("solicitacaoID", String.valueOf(objSolicitacaoCountMercadoria.getSolicitacaoID()));

        // The tag and the "DESCARREGAR_LISTAR" label are the pair that onPause_onDestroy cancels
        // by.
        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                listaDescarregarVolleyCallback,
                TAG,
                "DESCARREGAR_LISTAR"
        );
    }

    /**
     * Retry path used by the error view; it resets the progress state before requesting again.
     */
    private void listarDescarregarNovamente(){
        startProgress();
        listarDescarregar();
    }

    private void descarregarAcao(){
        // Keys of this SparseArray are row positions, which the success callback later uses as
        // indexes into adapter.getList().
        SparseArray<DestinoMercadoria> selectedItems = adapter.getSelectedItems();
        List<DestinoMercadoria> selectedList = AppUtil.asList(selectedItems);
        List<Long> destinoIds = new ArrayList<>();
        for (DestinoMercadoria objDestinoMercadoria : selectedList){
            destinoIds.add(objDestinoMercadoria.getObjDestino().getDestinoID());
        }

        // Uses the same preference key as listarDescarregar, so both requests identify the same
        // user.
        long prestadorID = sharedPreferences.getLong("USUARIO_ID", 0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/Descarregar";
        Map<String, String> params = new HashMap<>();
        params.put("PrestadorID", String.valueOf(prestadorID));
        // The IDs travel as one JSON array string, e.g. destinations 12 and 40 become "[12,40]".
        params.put("Destinos", new Gson().toJson(destinoIds));
        Map<String, Object> callbackParams = new HashMap<>();
        // Passing the SparseArray with the request ties the response to the rows that were
        // selected when it was sent.
        callbackParams.put(PARAM_SELECTED_ITEMS, selectedItems);

        // Both descarregarAcaoVolleyCallback branches dismiss this dialog.
        showProgressDialog(activity, "", getString(R.string.msg_entrega_descarregar_processando), true);
        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                descarregarAcaoVolleyCallback,
                callbackParams,
                TAG,
                "DESCARREGAR_ACAO"
        );
    }

    //---------------------------------------------------
    //final fluxo
    //---------------------------------------------------

    private void exibirDados(){
        textNumeroPedido.setText(String.valueOf(objSolicitacaoCountMercadoria.getSolicitacaoID()));
        textStatus.setText(objSolicitacaoCountMercadoria.getStatusSolicitacaoDesc());
        textOrigemEndereco.setText(objSolicitacaoCountMercadoria.getOrigemEndereco());
    }

    @Override
    protected void onPause_onDestroy() {
        // Both requests are cancelled by tag once the screen leaves (finishing or destroyed, not on
        // a plain pause). Their callbacks, which touch views and the adapter, do not run afterwards.
        VolleyController.getInstance(activity).cancelRequest(
                TAG,
                "DESCARREGAR_LISTAR",
                "DESCARREGAR_ACAO"
        );
    }

    //---------------------------------------------------
    //listeners
    //---------------------------------------------------

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<DestinoMercadoria>() {
        // Taps outside the check box open the detail screen only when no action mode is active;
        // once selection has started, every tap toggles the row instead.
        @Override public void onClickListener(View view, int position, DestinoMercadoria item) {
            if (view.getId() != R.id.item_descarregar_check && mActionMode == null) {
                Intent intent = new Intent(activity, EntregaDetalheActivity.class);
                intent.putExtra(DestinoMercadoria.EXTRA_KEY, item);
                startActivity(intent);
            } else {
                onListItemSelect(position);
            }
        }
    };

    /**
     * A long press always toggles selection, which is how selection mode is entered without
     * touching the check box.
     */
    private RecyclerViewListenerHack.OnLongClickListener listLongClickListener = new RecyclerViewListenerHack.OnLongClickListener<DestinoMercadoria>() {
        @Override public void onLongPressClickListener(View view, int position, DestinoMercadoria item) {
            onListItemSelect(position);
        }
    };

    private VolleyCallback listaDescarregarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            progressBar.setVisibility(View.GONE);

            List<DestinoMercadoria> list = DestinoMercadoria.decodeJsonList(response.getString("DestinoMercadoria"));

            // A null decode result leaves the screen with neither rows nor an empty view; only a
            // non-null list reaches one of the two branches.
            if (activity != null && list != null) {
                if(list.isEmpty()){
                    showEmptyView(getString(R.string.msg_entrega_descarregar_listar_vazio));
                } else{
                    // The listeners passed here feed taps back into onListItemSelect and the
                    // detail navigation.
                    adapter = new DescarregarEntregaAdapter(activity, list, listClickListener, listLongClickListener);
                    recyclerView.setAdapter(adapter);
                }
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "listaDescarregarVolleyCallback: onError: " + error);
            progressBar.setVisibility(View.GONE);
            // Retry goes through listarDescarregarNovamente so the spinner and the cleared adapter
            // come back before the new request.
            showErrorView(error, getString(R.string.msg_entrega_descarregar_listar_erro_default), new ErrorView.RetryListener() {
                @Override public void onRetry() {
                    listarDescarregarNovamente();
                }
            });
        }
    };

    private VolleyCallbackParams descarregarAcaoVolleyCallback = new VolleyCallbackParams() {

        @Override public void onSuccess(JSONObject response, Map<String, Object> callbackParams) throws JSONException {
            dismissProgressDialog();

            // Unchecked cast; the object is the SparseArray put under PARAM_SELECTED_ITEMS in
            // descarregarAcao.
            SparseArray<DestinoMercadoria> lista = (SparseArray) callbackParams.get(PARAM_SELECTED_ITEMS);

            List<DestinoMercadoria> list = adapter.getList();
            // Walking the keys from highest to lowest removes later positions first, so earlier
            // positions still point at the right rows. With [A,B,C,D] and keys {1,3}, i=1 removes
            // D and then i=0 removes B, leaving [A,C]; walking forward would remove B and then
            // get(3) would fall outside the shrunken list. remove(Object) drops the first equal
            // element, not necessarily that exact index.
            for (int i = lista.size() - 1; i >= 0; i--) 
                list.remove(list.get(lista.keyAt(i)));

            // Hands the trimmed list back so the adapter shows only the rows still waiting.
            adapter.setList(list);
            // The plural is chosen by the number unloaded, e.g. 2 selected rows use the "other"
            // form with 2 filled in.
            Toast.makeText(activity, getResources().getQuantityString(R.plurals.msg_entrega_descarregar_ok, lista.size(), lista.size()), Toast.LENGTH_LONG).show();
            
            // The screen closes by itself only when nothing is left to unload, reporting RESULT_OK
            // to whoever started it.
            if (adapter.getList().isEmpty()){
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(ErrorMessage error, Map<String, Object> callbackParams) {
            LogUtil.d(TAG, "descarregarAcaoVolleyCallback: onError: " + error);
            // On failure the rows stay in the list; the selection was already cleared when the
            // dialog ended the action mode.
            dismissProgressDialog();
            showErrorToast(activity, error, getString(R.string.msg_entrega_descarregar_erro_default));
        }
    };

    //---------------------------------------------------
    //action mode
    //---------------------------------------------------

    private ActionMode mActionMode;
    /**
     * Holds the contextual menu so onListItemSelect and the select-all branch can swap item
     * visibility; it is reset to null when the action mode is destroyed.
     */
    private Menu cabMenu;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            cabMenu = menu;

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.entrega_descarregar_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // All three actions are forced into the bar instead of the overflow.
            menu.findItem(R.id.action_descarregar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_selecionar_todos).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_deselecionar_todos).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_descarregar) {
                descarregarRowsDialog();
            } else if (itemId == R.id.action_selecionar_todos) {
                adapter.selectAll();
                mActionMode.setTitle(getResources().getQuantityString(R.plurals.solicitacoes_selecionadas, adapter.getSelectedCount(), adapter.getSelectedCount()));
                cabMenu.findItem(R.id.action_selecionar_todos).setVisible(false);
                cabMenu.findItem(R.id.action_deselecionar_todos).setVisible(true);
            } else if (itemId == R.id.action_deselecionar_todos) {
                // Deselect-all simply ends the action mode, because onDestroyActionMode clears the
                // selection.
                mActionMode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing here means every way of leaving the action mode (back, done, deselect-all,
            // confirm) drops the checks.
            adapter.removeSelection();
            if (mActionMode != null)
                mActionMode = null;
            cabMenu = null;
        }
    };

    /**
     * Asks for confirmation before sending; cancelling keeps the action mode and the selection as
     * they are.
     */
    private void descarregarRowsDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.msg_dialog_entrega_descarregar))
                .setPositiveButton(getString(R.string.dialog_entrega_descarregar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // descarregarAcao must read the selection before mActionMode.finish()
                        // triggers removeSelection in onDestroyActionMode.
                        descarregarAcao();
                        mActionMode.finish();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Toggles one row, then starts the action mode on the first check or ends it when the last
     * check is removed.
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position, adapter.getList().get(position));

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        // Creating the action mode runs onCreateActionMode, which sets cabMenu before the
        // visibility code below uses it.
        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        // While a bar is active its title shows the count, e.g. 3 checked rows give the plural for
        // 3, and the select and deselect items swap according to allSelected.
        if (mActionMode != null) {
            mActionMode.setTitle(getResources().getQuantityString(R.plurals.solicitacoes_selecionadas, adapter.getSelectedCount(), adapter.getSelectedCount()));

            if (adapter.allSelected()){
                cabMenu.findItem(R.id.action_selecionar_todos).setVisible(false);
                cabMenu.findItem(R.id.action_deselecionar_todos).setVisible(true);
            } else{
                cabMenu.findItem(R.id.action_selecionar_todos).setVisible(true);
                cabMenu.findItem(R.id.action_deselecionar_todos).setVisible(false);
            }
        }
    }
}
