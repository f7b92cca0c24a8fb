/*
 * TextView drawn as a filled circle with an outline ring, over which an arc shows progress from 0
 * to 100. start resets progress according to ProgressType and posts the tick Runnable. Each tick
 * steps progress by one, redraws, reports to the listener with its what tag and posts itself again
 * until progress reaches 0 or 100. stop removes the pending tick.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round text button with a progress ring that runs once over a set time.
 */
public class CircleProgressbar extends TextView {

    public enum ProgressType {
        /** 0 to 100 */
        COUNT,
        /** 100 to 0 */
        COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.GRAY;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT;
    private long timeMillis = 3000;
    private int progress;
    private int listenerWhat;
    private OnCountdownProgressListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each of the 100 steps waits timeMillis / 100 ms, e.g. 30 ms for the default 3000, so
            // a full run takes about timeMillis.
            progress += progressType == ProgressType.COUNT ? 1 : -1;
            invalidate();
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            // The final step, 100 for COUNT or 0 for COUNT_BACK, is still reported to the listener
            // before the loop ends.
            if (progress > 0 && progress < 100) {
                postDelayed(this, timeMillis / 100);
            }
        }
    };

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        listenerWhat = what;
        this.listener = listener;
    }

    public void start() {
        // Cancels a pending tick so a restart never runs two loops at once.
        stop();
        progress = progressType == ProgressType.COUNT ? 0 : 100;
        invalidate();
        postDelayed(tick, timeMillis / 100);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Insetting by half the stroke width keeps the ring inside the view's bounds.
        float r = Math.min(cx, cy) - progressLineWidth / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(progressColor);
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        // The sweep starts at the top (-90 degrees) and runs clockwise; progress 25 draws 90
        // degrees.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, paint);
        // Called last so the button's text is drawn over the circle.
        super.onDraw(canvas);
    }
}
