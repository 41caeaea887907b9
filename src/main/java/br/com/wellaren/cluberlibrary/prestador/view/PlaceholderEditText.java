/*
 * An edit text that shows a placeholder string as its hint only while it is focused, and blanks
 * the hint otherwise. The placeholder comes from the placeholder XML attribute or from the setter.
 * Both focus changes and touches refresh the hint. A touch checks focus before the event is passed
 * on, so the hint follows the focus state from just before that touch.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import br.com.wellaren.cluberlibrary.prestador.R;

import com.google.android.material.textfield.TextInputEditText;

public class PlaceholderEditText extends TextInputEditText {

    private String mPlaceholder;

    public PlaceholderEditText(Context context) {
        super(context);
        init(null, 0);
    }

    public PlaceholderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PlaceholderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray arr = getContext()
                .obtainStyledAttributes(attrs, R.styleable.PlaceholderEditText, defStyle, 0);
        // Null when the attribute is not given, and the hint then stays empty even while focused.
        mPlaceholder = arr.getString(R.styleable.PlaceholderEditText_placeholder);
    }

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public void setPlaceholder(String placeholder) {
        // The hint is not refreshed here. The new value appears on the next focus change or touch.
        this.mPlaceholder = placeholder;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setHint(mPlaceholder);
        } else {
            // Clears the hint when focus is lost instead of restoring the hint from the layout.
            setHint("");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hasFocus()) {
            setHint(mPlaceholder);
        } else {
            setHint("");
        }
        return super.onTouchEvent(event);
    }

}
