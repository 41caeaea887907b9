/*
 * Stand-in for com.ebanx.swipebtn.SwipeButton (com.ebanx:swipe-button, not served by any registry
 * here): a bar with a centred text and a handle at its left. Dragging the handle past 85% of the
 * width activates the button: it calls the OnActiveListener and the handle goes back to the
 * start, ready for the next swipe. A shorter drag just puts the handle back. The label comes from
 * setText or from android:text in the layout (the real button's app:inner_text and its other
 * custom attributes aren't read).
 */
package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SwipeButton extends FrameLayout {

    private static final float ACTIVATION_THRESHOLD = 0.85f;

    private final TextView text;
    private final TextView handle;
    private OnActiveListener onActiveListener;
    private float startX;
    private boolean dragging;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#DDDDDD"));
        }

        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text.setText(a.getText(0));
        a.recycle();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        handle = new TextView(context);
        handle.setGravity(Gravity.CENTER);
        handle.setText("\u00bb");
        handle.setTextColor(Color.WHITE);
        handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        handle.setBackgroundColor(Color.DKGRAY);
        addView(handle, new LayoutParams(height, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        this.onActiveListener = onActiveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a swipe.
                dragging = event.getX() <= handle.getWidth();
                startX = event.getX();
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float max = getWidth() - handle.getWidth();
                    handle.setTranslationX(Math.max(0, Math.min(max, event.getX() - startX)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean activated = event.getActionMasked() == MotionEvent.ACTION_UP
                        && handle.getTranslationX() + handle.getWidth() >= getWidth() * ACTIVATION_THRESHOLD;
                handle.setTranslationX(0);
                if (activated && onActiveListener != null) {
                    onActiveListener.onActive();
                }
                return true;
            default:
                return false;
        }
    }
}
