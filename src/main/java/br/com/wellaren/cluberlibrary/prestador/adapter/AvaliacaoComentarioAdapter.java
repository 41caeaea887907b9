/*
 * Lists rating comments, each with a text and a star score. A visibility setting is read from app
 * preferences once per adapter, in whichever constructor is used. Each holder applies that setting
 * when it is created, so every row in the adapter shows or hides its comment text the same way.
 * Clicks on a row are not forwarded here.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.AvaliacaoHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.List;

public class AvaliacaoComentarioAdapter extends GenericAdapter<AvaliacaoHistorico.ComentarioNota, AvaliacaoComentarioAdapter.ViewHolder> {
    private static final String TAG = "AvaliacaoComentarioAdapter";

    /**
     * Final and read only at construction, so a preference change takes effect only when a new
     * adapter is built.
     */
    private final int VisibilidadeAvaliacoesPrestador;

    public AvaliacaoComentarioAdapter(Context context, List<AvaliacaoHistorico.ComentarioNota> objects) {
        super(context, objects);

        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());
        // A missing setting reads as 0, which hides the comment text.
        VisibilidadeAvaliacoesPrestador = sharedPreferences.getInt(" VISIBILIDADE_AVALIACOES_PRESTADOR", 0);
    }

    public AvaliacaoComentarioAdapter(Context context, List<AvaliacaoHistorico.ComentarioNota> objects, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, objects, onClickListener, onLongClickListener);

        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());
        VisibilidadeAvaliacoesPrestador = sharedPreferences.getInt(" VISIBILIDADE_AVALIACOES_PRESTADOR", 0);
    }

    @Override
    public AvaliacaoComentarioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_avaliacao_comentario, parent, false);
        return new AvaliacaoComentarioAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvaliacaoComentarioAdapter.ViewHolder holder, final int position) {
        AvaliacaoHistorico.ComentarioNota comentario = mList.get(position);

        holder.viewComentario.setText(comentario.getComentario());
        // The score is set on every bind, while text visibility is fixed per holder; recycled
        // holders stay correct because the setting never changes.
        holder.ratingBar.setRating(comentario.getNota());
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends GenericViewHolder {
        private TextView viewComentario;
        private RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);

            viewComentario = itemView.findViewById(R.id.item_avaliacao_comentario);
            // Visibility is applied once here instead of on each bind, which works only because
            // the setting is final for the adapter's lifetime.
            ratingBar = itemView.findViewById(R.id.item_avaliacao_comentario_rating);

            // comments are only shown when the visibility setting is 3
            viewComentario.setVisibility(VisibilidadeAvaliacoesPrestador == 3 ?
                    View.VISIBLE : View.GONE );
        }

    }
}
