/*
 * Runs one infinite ValueAnimator per button while it is attached and visible, and none otherwise.
 * Every change of type, visibility or attachment goes through iniciarAnimacao, which first stops
 * the current animator; the update listener either sets the background alpha or stores the
 * progress that onDraw paints as a bar. animator is non-null exactly while an animation runs.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the map screen that stays animated while it is shown (the provider is online): COR
 * pulses the background colour, PROGRESSO runs a bar along the bottom edge, NENHUM keeps it still.
 */
public class AnimatedButton extends AppCompatButton {

    public enum AnimationType {
        COR, PROGRESSO, NENHUM
    }

    private AnimationType animationType = AnimationType.NENHUM;
    private ValueAnimator animator;
    /**
     * Last animated value: the alpha factor for COR, the bar's fraction of the width for
     * PROGRESSO; reset to 0 when stopped.
     */
    private float progresso;
    /**
     * Created once and reused, so onDraw allocates nothing per frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedButton(Context context) {
        super(context);
    }

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        iniciarAnimacao();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility decides whether the animation may run, so each change restarts or stops it.
        iniciarAnimacao();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        iniciarAnimacao();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so an infinite animator does not keep updating a view that is
        // off screen.
        pararAnimacao();
        super.onDetachedFromWindow();
    }

    /**
     * Restarts the animation of the current type; it only runs while the button is attached and
     * visible, so a hidden button costs no frames.
     */
    private void iniciarAnimacao() {
        // Always stops first, so changing type never leaves two animators running, and every
        // stopped state has full alpha and no bar.
        pararAnimacao();

        // animator stays null in all these cases, which is how onDraw knows not to paint.
        if (animationType == null || animationType == AnimationType.NENHUM || getVisibility() != VISIBLE || !isAttachedToWindow())
            return;

        final boolean cor = animationType == AnimationType.COR;
        // COR pulses from full to 45% and back, one second each way, so the background alpha
        // swings between 255 and 114; PROGRESSO fills from 0 to 1 in 1.6 seconds and then starts
        // again from empty.
        animator = cor ? ValueAnimator.ofFloat(1f, 0.45f) : ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(cor ? 1000 : 1600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(cor ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progresso = (float) animation.getAnimatedValue();
                if (cor) {
                    setFundoAlpha((int) (255 * progresso));
                } else {
                    // Only the bar needs a redraw; onDraw reads progresso.
                    invalidate();
                }
            }
        });
        animator.start();
    }

    private void pararAnimacao() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progresso = 0;
        // Restores the full background that a COR animation may have left partly transparent.
        setFundoAlpha(255);
        invalidate();
    }

    private void setFundoAlpha(int alpha) {
        Drawable fundo = getBackground();
        // mutate keeps the alpha change from reaching other views that share the same drawable
        // state.
        if (fundo != null)
            fundo.mutate().setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animator != null && animationType == AnimationType.PROGRESSO) {
            // 4 dp in pixels: with density 2 the bar is 8 pixels tall, drawn along the bottom edge
            // in the text colour across the width times progresso.
            float altura = 4 * getResources().getDisplayMetrics().density;
            paint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - altura, getWidth() * progresso, getHeight(), paint);
        }
    }
}
