/*
 * Attaches a PhotoViewAttacher to itself on creation and refits the picture through it whenever
 * the drawable changes.
 */
package com.pili.salespro.photoutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that zooms with pinch and double tap; the gestures live in PhotoViewAttacher.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Set by the attacher's own constructor through setAttacher, not by this class.
     */
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PhotoViewAttacher(this);
    }

    /** The latest attacher made for this view takes over from the previous one. */
    void setAttacher(PhotoViewAttacher attacher) {
        if (this.attacher != null) {
            // Only the old layout listener needs removing, because the new attacher's
            // setOnTouchListener already replaces the touch listener.
            removeOnLayoutChangeListener(this.attacher);
        }
        this.attacher = attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null when a drawable is set before any attacher has registered.
        if (attacher != null) {
            attacher.update();
        }
    }
}
