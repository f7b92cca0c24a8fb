/*
 * Passes each vertical scroll change to one optional listener after ScrollView has handled it.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position.
 */
public class MyScrollview extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    /**
     * Holds only one listener. Setting another replaces it, and null stops the reports.
     */
    private OnScrollListener listener;

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // t is the new scrollY. The horizontal offset and the old values are not passed on.
            listener.onScroll(t);
        }
    }
}
