/*
 * A ViewPager whose height follows the page currently shown, and which only takes swipe gestures
 * when scrolling is switched on. Callers register each page's view with setViewForPosition;
 * onMeasure then measures the view at currentIndex with no height limit and forces the pager to
 * exactly that height. resetHeight changes currentIndex and writes the last measured height into
 * the layout params. The pager must sit in a LinearLayout for that cast to hold.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PersonalViewpager extends ViewPager{

    private int height = 0;
    /**
     * Keyed by page position; the size checks below treat the keys as running 0 to size-1.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<>();
    private int currentIndex;
    /**
     * Defaults to false, so the pager never intercepts touches until setCanScroll(true).
     */
    private boolean canScroll = false;

    public PersonalViewpager(Context context) {
        super(context);
    }

    public PersonalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If currentIndex is past the registered pages, height keeps its value from the previous
        // pass.
        if (mChildrenViews.size() > currentIndex){
            View child = mChildrenViews.get(currentIndex);
            // An UNSPECIFIED height spec lets the page report its full content height, for example
            // 1200px even when the parent offers less.
            child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();

        }
        // With no pages registered, the parent's own height spec is used unchanged.
        heightMeasureSpec = mChildrenViews.size() == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int current){
        this.currentIndex = current;
        if (mChildrenViews.size() > current){
            // The cast throws if the parent is not a LinearLayout; a missing params object is
            // replaced with full width and the stored height.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (layoutParams == null){
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            }else {
                layoutParams.height = height;
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setCanScroll(boolean canScroll){
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll;
    }

    public void setViewForPosition(View v,int position) {
        mChildrenViews.put(position,v);
    }
}
