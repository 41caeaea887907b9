/*
 * Per-screen helper that holds one progress dialog and two views shown in turn: an ErrorView and
 * the data view. setupErrorView must run before any error, empty or data-visibility call, since
 * those use the stored views directly. BaseActivity reads and writes mStateErrorVisible to carry
 * the error state across recreation.
 */
package br.com.wellaren.cluberlibrary.prestador;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import tr.xip.errorview.ErrorView;

/**
 * O que BaseActivity e BaseFragment têm em comum: o diálogo de progresso, o toast de erro e a
 * troca entre a view de dados e a view de erro/vazio.
 */
class TelaHelper {

    private ProgressDialog mProgressDialog;
    private ErrorView mErrorView;
    private View mViewData;
    /**
     * True only after showErrorView. hideErrorView and showEmptyView clear it, so an empty-list
     * message is never restored as an error.
     */
    boolean mStateErrorVisible;

    void showProgressDialog(Context context, String title, String message, boolean indeterminate,
                            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // At most one dialog exists at a time: any earlier dialog is closed before a new one
        // opens.
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
        } catch (WindowManager.BadTokenException e) {
            mProgressDialog = null;
        }
    }

    void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // a janela do diálogo já não existe
            }
            // Cleared even when dismiss threw, so a later call never tries to close the same
            // dialog again.
            mProgressDialog = null;
        }
    }

    boolean isShowingProgressDialog() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    static void showErrorToast(Context context, ErrorMessage errorMessage, String defaultMessage) {
        // errorMessage must not be null. getMessageOrDefault picks between its message and
        // defaultMessage.
        Toast.makeText(context, errorMessage.getMessageOrDefault(defaultMessage), Toast.LENGTH_LONG).show();
    }

    void setupErrorView(View errorView, View viewData) {
        mErrorView = (ErrorView) errorView;
        mViewData = viewData;
        // Only the error view is hidden here; the data view keeps whatever visibility it had.
        mErrorView.setVisibility(View.GONE);
    }

    void hideErrorView() {
        mStateErrorVisible = false;
        mErrorView.setVisibility(View.GONE);
        mViewData.setVisibility(View.VISIBLE);
    }

    void showErrorView(ErrorMessage errorMessage, String defaultMessage, ErrorView.RetryListener retryListener) {
        mostrar(errorMessage.getMessageOrDefault(defaultMessage), retryListener);
        // Set after the views switch. showEmptyView leaves this flag false, which is how the two
        // are told apart.
        mStateErrorVisible = true;
    }

    /** A mesma view, com uma mensagem (ex.: lista vazia) em vez de um erro. */
    void showEmptyView(String message, ErrorView.RetryListener retryListener) {
        mostrar(message, retryListener);
        mStateErrorVisible = false;
    }

    void setRetryText(String text) {
        mErrorView.setRetryText(text);
    }

    private void mostrar(String message, ErrorView.RetryListener retryListener) {
        mErrorView.setSubtitle(message);
        // Each show resets the button text to the default resource. This replaces any text set
        // earlier by setRetryText.
        mErrorView.setRetryText(R.string.app_error_view_retry);
        mErrorView.setRetryListener(retryListener);
        mErrorView.setVisibility(View.VISIBLE);
        // The data view is hidden whenever a message shows; hideErrorView or setViewDataVisible
        // brings it back.
        mViewData.setVisibility(View.GONE);
    }

    void setViewDataVisible(boolean visible) {
        mViewData.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
