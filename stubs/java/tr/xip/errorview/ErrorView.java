/*
 * Stand-in for tr.xip.errorview.ErrorView (tr.xip.errorview:library, not served by any registry
 * here): a centred column with an image, a title, a subtitle and a retry button. The image, title
 * and subtitle show only once set; the retry button shows while a RetryListener is set and calls
 * it when tapped.
 */
package tr.xip.errorview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {

    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private final Button retry;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only LinearLayout reads the layout attributes; the library's own error-view attributes
     * aren't read here, so the image, title and subtitle start hidden until set in code.
     */
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        image = new ImageView(context);
        image.setVisibility(GONE);
        addView(image);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setVisibility(GONE);
        addView(title);

        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setVisibility(GONE);
        addView(subtitle);

        retry = new Button(context);
        retry.setText("Tentar novamente");
        retry.setVisibility(GONE);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(retry);
    }

    public void setImage(int res) {
        image.setImageResource(res);
        image.setVisibility(VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setRetryText(int res) {
        retry.setText(res);
    }

    public void setRetryText(String text) {
        retry.setText(text);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
        retry.setVisibility(listener != null ? VISIBLE : GONE);
    }

    public interface RetryListener {
        void onRetry();
    }
}
