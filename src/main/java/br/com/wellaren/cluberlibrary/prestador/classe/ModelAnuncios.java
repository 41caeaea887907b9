/*
 * Displays one advertisement. showView loads the banner into an AnuncioView with Glide and wires a
 * tap to the link; showViewAndOpenActivity also opens the full-screen page. Both read only the
 * fields decoded from the server, and the object can travel as an extra under EXTRA_KEY.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnuncioView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;

/**
 * The ad AnuncioService fetched: a banner image (opening Link when tapped) and, optionally, a
 * page shown full screen once.
 */
public class ModelAnuncios implements Serializable {

    public static final String EXTRA_KEY = ModelAnuncios.class.getName();

    private long AnuncioID;
    private String Imagem;
    private String Link;
    private String Pagina;

    /**
     * Shows the banner in the view, or hides the view when there is no banner.
     */
    public void showView(final AnuncioView anuncioView, String tag) {
        // An empty image hides the whole view and skips the listener setup, so any listener from
        // an earlier call stays on the hidden view.
        if (TextUtils.isEmpty(Imagem)) {
            anuncioView.setVisibility(View.GONE);
            return;
        }

        LogUtil.d(tag, "anuncio: " + AnuncioID);

        // The RESOURCE strategy caches the decoded image on disk rather than the downloaded bytes.
        Glide.with(anuncioView)
                .load(Imagem)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(anuncioView);

        // Passing null clears a listener left by an earlier ad, so a banner without a link runs
        // nothing when tapped.
        anuncioView.setOnClickListener(TextUtils.isEmpty(Link) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openWebPage(v.getContext(), Link);
            }
        });
        anuncioView.setVisibility(View.VISIBLE);
    }

    /**
     * As showView, and with openActivity also opens the full-screen page, when there is one.
     */
    public void showViewAndOpenActivity(Activity activity, AnuncioView anuncioView, String tag, boolean openActivity) {
        showView(anuncioView, tag);

        // Runs even when showView hid the view for lack of an image, so a page can open with no
        // banner shown.
        if (openActivity && !TextUtils.isEmpty(Pagina))
            AppUtil.openWebView(activity, Pagina);
    }
}
