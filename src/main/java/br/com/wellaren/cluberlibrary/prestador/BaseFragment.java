/*
 * Fragment version of BaseActivity: it has its own TelaHelper for the progress dialog and the
 * error/empty views, and the same exit hook that runs once. It keeps no saved state and does no
 * transaction tracking. setupErrorView takes the fragment's root view, so call it once the view is
 * inflated; the error, empty and data-visibility methods depend on it having run first.
 */
package br.com.wellaren.cluberlibrary.prestador;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import tr.xip.errorview.ErrorView;

/**
 * Base dos fragments, com o mesmo apoio da BaseActivity: diálogo de progresso, toast de erro e
 * view de erro/vazio (setupErrorView com a view raiz do fragment).
 * onPause_onDestroy é chamado uma vez, quando o fragment sai: no onPause se ele está sendo
 * removido ou a tela terminando, senão no onDestroy.
 */
public class BaseFragment extends Fragment {

    private final TelaHelper mTela = new TelaHelper();
    /**
     * Lets onPause_onDestroy run at most once across onPause and onDestroy.
     */
    private boolean mOnPauseOnDestroyChamado;

    @Override
    public void onPause() {
        super.onPause();
        // isRemoving is true when a transaction removes this fragment. Either case runs the hook
        // at pause; otherwise it waits for onDestroy.
        if (isRemoving() || requireActivity().isFinishing()) {
            chamarOnPauseOnDestroy();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the hook, so the hook never runs with a progress dialog
        // still showing.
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

    /** Quando o fragment sai (ver a descrição da classe). */
    protected void onPause_onDestroy() {
    }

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

    public void setupErrorView(View rootView, int errorViewId, int viewDataId) {
        // Both views are searched only inside rootView. The first must be an ErrorView, because
        // TelaHelper casts it.
        mTela.setupErrorView(rootView.findViewById(errorViewId), rootView.findViewById(viewDataId));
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

    /** A mensagem com um botão de texto próprio (ex.: "consultar de novo"). */
    public void showEmptyView(String message, String buttonText, ErrorView.RetryListener retryListener) {
        // TelaHelper's showEmptyView resets the retry text to the default. The custom text must
        // therefore be set after it, as done here.
        mTela.showEmptyView(message, retryListener);
        mTela.setRetryText(buttonText);
    }

    public void setViewDataVisible(boolean visible) {
        mTela.setViewDataVisible(visible);
    }
}
