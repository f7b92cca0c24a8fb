/*
 * FrameLayout holding a full-size PhotoView. frame() computes a centered square whose side is the
 * smaller dimension less 40dp. dispatchDraw shades everything outside that square and outlines it,
 * and clip() renders the PhotoView to a bitmap and crops it to the same square, so what is cut
 * matches what the user sees framed.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.salespro.photoutil.PhotoView;

/**
 * Zoomable picture under a square frame; clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    private final PhotoView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        imageView = new PhotoView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    private Rect frame() {
        // E.g. 1080 by 1920 at density 3 gives size 960, left 60 and top 480.
        int size = Math.min(getWidth(), getHeight()) - (int) (40 * density);
        int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    public Bitmap clip() {
        // Needs the layout to have been laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // The PhotoView fills this layout from its origin, so its drawing coordinates equal the
        // frame's.
        imageView.draw(new Canvas(bitmap));
        Rect frame = frame();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the shade and border lie on top of the picture.
        super.dispatchDraw(canvas);
        Rect frame = frame();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#aa000000"));
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
