/*
 * Lists document types and marks the required ones. Each constructor reads the
 * DOCUMENTO_PRESTADOR_OBRIGATORIO flag once from the app's shared preferences, falling back to
 * AppConfig.Defaults. onBindViewHolder shows a row's required indicator only when both that global
 * flag and the type's own isObrigatorio are true. Row clicks go to the inherited onClick with the
 * holder's adapter position.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.TipoDocumento;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.List;

public class TipoDocumentoAdapter extends GenericAdapter<TipoDocumento, TipoDocumentoAdapter.ViewHolder> {

    private static final String TAG = TipoDocumentoAdapter.class.getSimpleName();

    /**
     * Cached at construction, so a preference change afterwards is not seen until a new adapter is
     * built.
     */
    private boolean flagObrigatorio;

    public TipoDocumentoAdapter(Context context, List<TipoDocumento> lstTipoDocumento) {
        super(context, lstTipoDocumento);

        flagObrigatorio = SharedPreferencesUtil.getAppSharedPreferences(context)
                .getBoolean(
                        "DOCUMENTO_PRESTADOR_OBRIGATORIO",
                        AppConfig.Defaults.DOCUMENTO_PRESTADOR_OBRIGATORIO);
    }

    public TipoDocumentoAdapter(Context context, List<TipoDocumento> lstTipoDocumento, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, lstTipoDocumento, onClickListener, onLongClickListener);

        // Same key and default as the two-argument constructor; both must match for the two forms
        // to behave alike.
        flagObrigatorio = SharedPreferencesUtil.getAppSharedPreferences(context)
                .getBoolean(
                        "DOCUMENTO_PRESTADOR_OBRIGATORIO",
                        AppConfig.Defaults.DOCUMENTO_PRESTADOR_OBRIGATORIO);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_tipo_documento, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        TipoDocumento tipoDocumento = mList.get(position);
        viewHolder.viewTipoDocumento.setText(tipoDocumento.getTipoDocumentoDesc());
        // If the global flag is false, the indicator is hidden on every row even when
        // isObrigatorio is true; only both true shows it. Visibility is set on every bind so
        // recycled rows don't keep the old state.
        viewHolder.viewObrigatorio.setVisibility(flagObrigatorio && tipoDocumento.isObrigatorio() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {

        /**
         * Protected rather than private, so subclasses and classes in the same package can reach
         * these views.
         */
        protected TextView viewTipoDocumento;
        protected TextView viewObrigatorio;

        public ViewHolder(View itemView) {
            super(itemView);

            viewTipoDocumento = itemView.findViewById(R.id.item_tipo_documento_desc);
            viewObrigatorio = itemView.findViewById(R.id.item_tipo_documento_obrigatorio);
        }

        @Override
        public void onClick(View view) {
            // Forwards with the holder's current adapter position, which may differ from the
            // bind-time position after items move.
            TipoDocumentoAdapter.this.onClick(view, getAdapterPosition());
        }
    }
}
