/*
 * Caps the height of a ScrollView by rewriting the height MeasureSpec before ScrollView measures
 * itself.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that grows with its content up to maxHeight pixels and scrolls beyond that. A max
 * height of 0 or less means no limit.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    private int maxHeight;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Triggers a new measure pass so the new limit applies at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's limit still applies when it is tighter than maxHeight.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Example with maxHeight 500: UNSPECIFIED or a parent size of 800 becomes AT_MOST 500,
        // while AT_MOST 300 or EXACTLY 300 stays as is; an EXACTLY size above 500 also becomes
        // AT_MOST, so the view may end up shorter than the parent asked.
        if (maxHeight > 0 && (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
