/*
 * Base activity that hands progress dialog and error/empty view work to its own TelaHelper, tracks
 * whether fragment transactions may be committed, and fires one exit hook. mTransactionSafe is
 * true only from onPostResume until the next onPause or onSaveInstanceState. A screen that cannot
 * commit stores a pending flag and bundle, and these survive recreation through the saved state.
 * The error-visible flag is restored in onCreate, so a subclass can show the error again after
 * recreation.
 */
package br.com.wellaren.cluberlibrary.prestador;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import tr.xip.errorview.ErrorView;

/**
 * Base das telas: diálogo de progresso, toast de erro, view de erro/vazio com "tentar de novo"
 * (setupErrorView com os ids R.id.error_view e R.id.view_data), toolbar com a seta de voltar e
 * as transações de fragment adiadas quando o estado já foi salvo.
 * onPause_onDestroy é chamado uma vez, quando a tela sai: no onPause se ela está terminando,
 * senão no onDestroy. As telas cancelam ali as suas requisições.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Keys in the saved-state bundle. Subclasses writing to the same bundle must not reuse these
     * strings.
     */
    private static final String STATE_ERROR_VISIBLE = "BASE_STATE_ERROR_VISIBLE";
    private static final String STATE_TRANSACTION_PENDING = "BASE_STATE_TRANSACTION_PENDING";
    private static final String STATE_TRANSACTION_BUNDLE = "BASE_STATE_TRANSACTION_BUNDLE";

    private final TelaHelper mTela = new TelaHelper();
    /**
     * Lets onPause_onDestroy run at most once, even though both onPause and onDestroy try to call
     * it.
     */
    private boolean mOnPauseOnDestroyChamado;
    /**
     * False until the first onPostResume. Fragment commits made while it is false can fail because
     * state was already saved.
     */
    private boolean mTransactionSafe;
    private boolean mTransactionPending;
    private Bundle mTransactionPendingBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation savedInstanceState is null, so the flags keep false and the bundle
        // stays null.
        if (savedInstanceState != null) {
            mTela.mStateErrorVisible = savedInstanceState.getBoolean(STATE_ERROR_VISIBLE);
            mTransactionPending = savedInstanceState.getBoolean(STATE_TRANSACTION_PENDING);
            mTransactionPendingBundle = savedInstanceState.getBundle(STATE_TRANSACTION_BUNDLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state. From this point, a fragment commit would run after the
        // state was saved.
        mTransactionSafe = false;
        outState.putBoolean(STATE_ERROR_VISIBLE, mTela.mStateErrorVisible);
        outState.putBoolean(STATE_TRANSACTION_PENDING, mTransactionPending);
        outState.putBundle(STATE_TRANSACTION_BUNDLE, mTransactionPendingBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after super.onPostResume, when fragment state has been restored and commits are
        // allowed again.
        mTransactionSafe = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so work triggered during the pause already sees
        // transactions as unsafe.
        mTransactionSafe = false;
        super.onPause();
        // isFinishing is true after finish() or back, and then the hook runs at pause. On
        // recreation the hook runs from onDestroy instead. A screen that only goes to the
        // background does not run it until it is destroyed.
        if (isFinishing()) {
            chamarOnPauseOnDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the hook and the framework teardown, so its window does not
        // outlive the activity.
        mTela.dismissProgressDialog();
        chamarOnPauseOnDestroy();
        super.onDestroy();
    }

    private void chamarOnPauseOnDestroy() {
        if (!mOnPauseOnDestroyChamado) {
            mOnPauseOnDestroyChamado = true;
            onPause_onDestroy();
        }
    }

    /** Quando a tela sai (ver a descrição da classe). */
    protected void onPause_onDestroy() {
    }

    // ********** Toolbar

    /** Usa a Toolbar do layout como action bar (tema sem action bar). */
    public void setCustomToolbar(int toolbarId) {
        Toolbar toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // Ties both flags to one value: a visible arrow is also clickable.
        setDisplayHomeAsUpEnabled(showHomeAsUp, showHomeAsUp);
    }

    /** A seta de voltar (que volta como o botão voltar) e se o botão home reage ao toque. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp, boolean homeButtonEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(homeButtonEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like back. Returning true stops other handlers from
            // seeing the home item.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ********** Diálogo de progresso e erros

    public void showProgressDialog(Context context, String title, String message, boolean indeterminate) {
        // A dialog the user cannot cancel, with no cancel listener.
        mTela.showProgressDialog(context, title, message, indeterminate, false, null);
    }

    public void showProgressDialog(Context context, String title, String message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mTela.showProgressDialog(context, title, message, indeterminate, cancelable, cancelListener);
    }

    public void dismissProgressDialog() {
        mTela.dismissProgressDialog();
    }

    public boolean isShowingProgressDialog() {
        return mTela.isShowingProgressDialog();
    }

    public void showErrorToast(Context context, ErrorMessage errorMessage, String defaultMessage) {
        TelaHelper.showErrorToast(context, errorMessage, defaultMessage);
    }

    public void setupErrorView(int errorViewId, int viewDataId) {
        // Both ids are looked up in the current content view, so call this after setContentView.
        // The first view must be an ErrorView, because TelaHelper casts it.
        mTela.setupErrorView(findViewById(errorViewId), findViewById(viewDataId));
    }

    public void hideErrorView() {
        mTela.hideErrorView();
    }

    public void showErrorView(ErrorMessage errorMessage, String defaultMessage, ErrorView.RetryListener retryListener) {
        mTela.showErrorView(errorMessage, defaultMessage, retryListener);
    }

    public void showEmptyView(String message) {
        mTela.showEmptyView(message, null);
    }

    /** Se a view de erro estava visível quando o estado foi salvo (válido já depois do onCreate). */
    public boolean isStateErrorVisible() {
        // Restored in onCreate from saved state. Later it changes whenever the error view is shown
        // or hidden.
        return mTela.mStateErrorVisible;
    }

    public void setViewDataVisible(boolean visible) {
        mTela.setViewDataVisible(visible);
    }

    // ********** Transações de fragment depois do onSaveInstanceState

    public boolean isTransactionSafe() {
        // Check this before committing a fragment transaction; when it returns false, use
        // setTransactionPending.
        return mTransactionSafe;
    }

    /** Guarda uma transação para a tela refazer quando voltar (isTransactionPending no onPostResume). */
    public void setTransactionPending(boolean pending, Bundle bundle) {
        // The bundle is written into the saved state, so it must hold only values a Bundle can
        // store. Pass null when there is nothing to carry.
        mTransactionPending = pending;
        mTransactionPendingBundle = bundle;
    }

    public void clearTransactionPending() {
        setTransactionPending(false, null);
    }

    public boolean isTransactionPending() {
        return mTransactionPending;
    }

    public Bundle getTransactionPendingBundle() {
        return mTransactionPendingBundle;
    }
}
