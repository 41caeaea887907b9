/*
 * Subclass of ErrorView with only its one- and two-argument constructors, so layouts can inflate
 * it by this name while all behaviour comes from ErrorView.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.util.AttributeSet;

import tr.xip.errorview.ErrorView;

/**
 * ErrorView for small panels (the chat's message templates): declared in layouts as this class
 * and used through ErrorView's subtitle, retry text and retry listener.
 */
public class CustomErrorView extends ErrorView {

    public CustomErrorView(Context context) {
        super(context);
    }

    public CustomErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
