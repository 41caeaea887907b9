/*
 * Image view set up the same way by every constructor through init, so it suits a full-width
 * banner.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Ad banner of the main and end-of-ride screens. ModelAnuncios loads the ad's image into it, sets
 * the tap to the ad's link and shows or hides it; the banner keeps the image's proportions across
 * the screen width.
 */
public class AnuncioView extends AppCompatImageView {

    public AnuncioView(Context context) {
        super(context);
        init();
    }

    public AnuncioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnuncioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // adjustViewBounds lets the view's size follow the image's aspect ratio, and FIT_CENTER
        // scales the whole image inside without cropping.
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
