/*
 * An ImageView whose height follows its width by a width-to-height ratio, and which darkens its
 * picture while pressed. The ratio comes from the ratio XML attribute, read only by the
 * two-argument constructor, or from setRatio. Zero turns the sizing rule off. On press the
 * drawable is multiplied with gray; on release or cancel the filter is cleared.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pili.salespro.R;

public class RatioImageView extends AppCompatImageView {
    public RatioImageView(Context context) {
        super(context);
    }
    /**
     * The initializer runs after super() and before the constructor body, so the XML value read
     * below is not overwritten by this 0.
     */
    private float mRatio = 0;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = typedArray.getFloat(R.styleable.RatioImageView_ratio,0);
        typedArray.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * This does not request a new layout, so the new ratio takes effect on the next measure pass.
     */
    public void setRatio(float ratio){
        this.mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height equals width divided by the ratio: width 300 with ratio 1.5 gives exactly 200. A
        // ratio of 0 keeps the parent's height spec.
        heightMeasureSpec = mRatio != 0 ? MeasureSpec.makeMeasureSpec((int) (width / mRatio), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = getDrawable();
                if (drawable != null){
                    // mutate() gives this view its own drawable state, so the gray tint does not
                    // show on other views that share the same drawable.
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Drawable drawable1 = getDrawable();
                if (drawable1 != null){
                    drawable1.mutate().clearColorFilter();
                }
                break;
        }
        // The parent's handling still runs, so clicks and long clicks still work after the tint
        // changes.
        return super.onTouchEvent(event);
    }
}
