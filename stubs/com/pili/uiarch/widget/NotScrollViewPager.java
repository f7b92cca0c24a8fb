package com.pili.uiarch.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the uiarch NotScrollViewPager, written from this app's callers: a ViewPager
 * that ignores swipes, so its pages change only through setCurrentItem.
 */
public class NotScrollViewPager extends ViewPager {

    public NotScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
