/*
 * Stand-in for rm.com.audiowave.AudioWaveView (rm.com:audiowave, not served by any registry here):
 * draws the audio's bytes as a row of bars, the played part (progress, 0 to 100 percent) darker
 * than the rest. Touching and dragging across the view seeks: the OnProgressListener hears the
 * start, each change (byUser true) and the end of the drag. The wave is drawn at once, without the
 * growing animation of the real view.
 */
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class AudioWaveView extends View {

    private final Paint paintPlayed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintRest = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float chunkWidth;
    private final float chunkSpacing;
    private byte[] rawData = new byte[0];
    private float progress;
    private OnProgressListener onProgressListener;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chunkWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        chunkSpacing = chunkWidth / 2;
        paintPlayed.setColor(Color.DKGRAY);
        paintRest.setColor(Color.LTGRAY);
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData != null ? rawData : new byte[0];
        invalidate();
    }

    /**
     * The real view animates the wave's growth over this many milliseconds; the stand-in draws it
     * at once.
     */
    public void setExpansionDuration(long duration) {
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        changeProgress(progress, false);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    private void changeProgress(float progress, boolean byUser) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged(this.progress, byUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touched = getWidth() > 0 ? 100f * event.getX() / getWidth() : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onProgressListener != null) {
                    onProgressListener.onStartTracking(progress);
                }
                changeProgress(touched, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeProgress(touched, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onProgressListener != null) {
                    onProgressListener.onStopTracking(progress);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * One bar per chunk of the width; its height is the loudest byte of its slice of the data.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int chunks = (int) (getWidth() / (chunkWidth + chunkSpacing));
        if (chunks == 0 || rawData.length == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int i = 0; i < chunks; i++) {
            int from = (int) ((long) rawData.length * i / chunks);
            int to = Math.max(from + 1, (int) ((long) rawData.length * (i + 1) / chunks));
            int max = 0;
            for (int j = from; j < to && j < rawData.length; j++) {
                max = Math.max(max, Math.abs(rawData[j]));
            }
            float half = Math.max(chunkWidth / 2, middle * max / 128f);
            float left = i * (chunkWidth + chunkSpacing);
            Paint paint = 100f * i / chunks < progress ? paintPlayed : paintRest;
            canvas.drawRect(left, middle - half, left + chunkWidth, middle + half, paint);
        }
    }
}
