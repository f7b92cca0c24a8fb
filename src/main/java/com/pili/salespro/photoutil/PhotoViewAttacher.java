/*
 * Zooms and pans an ImageView with two matrices. baseMatrix fits the drawable into the padded
 * view, and suppMatrix holds the user's zoom and drag on top of it. Each gesture edits suppMatrix
 * and calls apply, which maps the drawable through both, shifts it to be centred or to fill the
 * view edge to edge, and sets the result as the image matrix. update resets both when the drawable
 * or view size changes.
 */
package com.pili.salespro.photoutil;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom of an ImageView through its image matrix, plus tap and
 * long-press callbacks.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Highest zoom relative to the fitted size. The lowest is 1.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix of base then supp. getDisplayRect rebuilds it and apply hands it to the view.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Registering with a PhotoView lets it refit on a new drawable and drop an earlier
        // attacher's layout listener.
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setAttacher(this);
        }
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        Context context = imageView.getContext();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the total stays within [1, MAX_SCALE]. For example, at scale
                // 2.5 a pinch of 1.5 gives min(1.5, 1.2) = 1.2, ending at 3.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are old minus new position, so they are negated to move the
                // picture with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                // The 1.01 threshold tolerates float drift at the fitted size.
                if (getScale() <= 1.01f && parent != null) {
                    // not zoomed: let a pager take the swipe
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles zoom. Above 1.01 it returns to 1, otherwise it goes to 3, so at 1 the
                // factor is 3 and at 2 it is 0.5.
                float factor = (getScale() > 1.01f ? 1f : MAX_SCALE) / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (outsidePhotoTapListener != null && rect != null && !rect.contains(e.getX(), e.getY())) {
                    outsidePhotoTapListener.onOutsidePhotoTap(PhotoViewAttacher.this.imageView);
                } else if (onClickListener != null) {
                    onClickListener.onClick(PhotoViewAttacher.this.imageView);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        update();
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        onLongClickListener = listener;
    }

    /** Fits the drawable in the view again at scale 1. */
    void update() {
        Drawable drawable = imageView.getDrawable();
        // Padding is subtracted, so before the first layout the size is 0 or less and the fit is
        // skipped.
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER scales uniformly and centres. For example, a 2000x1000 drawable in a
            // 1000x1000 view scales by 0.5 to 1000x500, leaving 250 above and below.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only ever gets equal x and y scales, so the X entry alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Returns the shared displayRect, which the next call overwrites.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the picture centred when smaller than the view and its edges outside otherwise. */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            suppMatrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
            // Called again to rebuild drawMatrix with the shift just added to suppMatrix.
            getDisplayRect();
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the content fits, it is centred. For example, 200..600 (400 wide) in 1000 gives
            // (1000-400)/2 - 200 = 100, moving it to 300..700.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // When larger with a gap at the start, e.g. a start of 50 shifts by -50 so the edge
            // touches 0.
            return -start;
        }
        // For example, 0..1200 dragged to -300..900 in a 1000 view shifts by 100 to close the gap
        // at the end.
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Each new touch claims the stream from parents, and onScroll hands it back when not
            // zoomed.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumed, so the view's own click handlers never fire and the gesture callbacks
        // stand in for them.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits, so a move without resizing keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
