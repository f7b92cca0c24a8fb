/*
 * Gauge view whose fraction, the elapsed seconds over a full day clamped to 0 to 1, sets how much
 * of a 270-degree track is filled. setValue sets the centered time text and moves the fraction,
 * either at once or through a one-second ValueAnimator. setText sets the state label and, unless
 * an animation is running, the fraction too. The two patterns wrap the texts, and their
 * placeholders are replaced at draw time.
 */
package com.pili.salespro.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge of the time an order has taken: an arc that fills over one day, the time in the middle
 * and the order state under it.
 */
public class DashboardView extends View {

    private static final String[] STATES = {"审核中", "已处理", "已撤单"};
    private static final int FULL_SECONDS = 24 * 3600;

    private String datePattern = "{date}", levelPattern = "{level}";
    private String dateText = "0:0:0", levelText = "";
    private float fraction;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDateStrPattern(String pattern) {
        datePattern = pattern;
        invalidate();
    }

    public void setValueLevelPattern(String pattern) {
        levelPattern = pattern;
        invalidate();
    }

    /** text is the elapsed time "H:M:S"; animate moves the arc to it, from 0 when reset. */
    public void setValue(String text, int seconds, boolean animate, boolean reset) {
        dateText = text;
        // E.g. 43200 seconds gives 0.5 and a 135-degree arc; negative values give 0, and anything
        // past a day stays at 1.
        float target = Math.min(Math.max(seconds, 0), FULL_SECONDS) / (float) FULL_SECONDS;
        // A running animation is cancelled so two animators never write fraction at the same time.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (!animate) {
            fraction = target;
            invalidate();
            return;
        }
        // Without reset the arc continues from where it is drawn now, including partway through an
        // earlier animation.
        animator = ValueAnimator.ofFloat(reset ? 0 : fraction, target);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** state: 0 under review, 1 processed, 2 withdrawn. */
    public void setText(int state, int seconds) {
        levelText = state >= 0 && state < STATES.length ? STATES[state] : "";
        // Leaves a running animation alone so this call does not make the arc jump before the
        // animation ends.
        if (animator == null || !animator.isRunning()) {
            fraction = Math.min(Math.max(seconds, 0), FULL_SECONDS) / (float) FULL_SECONDS;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 8 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - stroke;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#E5E5E5"));
        // Track and fill both start at 135 degrees, lower left, and sweep clockwise, leaving a gap
        // at the bottom.
        canvas.drawArc(arcRect, 135, 270, false, paint);
        paint.setColor(Color.parseColor("#FF7124"));
        canvas.drawArc(arcRect, 135, 270 * fraction, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(22 * density);
        // The default pattern "{date}" draws just the text; a pattern without the placeholder is
        // shown as written.
        canvas.drawText(datePattern.replace("{date}", dateText), cx, cy, paint);
        paint.setColor(Color.parseColor("#999999"));
        paint.setTextSize(14 * density);
        canvas.drawText(levelPattern.replace("{level}", levelText), cx, cy + 24 * density, paint);
    }
}
