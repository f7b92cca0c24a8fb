/*
 * Adds load-more to SwipeRefreshLayout and sends both refresh and load-more to one
 * OnRefreshListener. Pull-down refresh reaches it through the wrapper set in the constructor.
 * Load-more fires in dispatchTouchEvent when a finger moves up past the touch slop while the view
 * given to setScorllView can scroll no further down. The loading flag blocks repeats until
 * completeLoadMore(), and noData blocks it until cleared.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down to refresh; pull up at the bottom of the scroll view to load more.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private View scrollView;
    private OnRefreshListener listener;
    private boolean loading, noData;
    private float downY;
    /**
     * System minimum travel before a move counts, used here as the smallest upward drag that
     * triggers load-more.
     */
    private final int touchSlop;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The parent's listener is set once and forwards to the field, so setOnRefreshListener
        // below only swaps the field.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setScorllView(View view) {
        scrollView = view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void completeRefresh() {
        setRefreshing(false);
    }

    public void completeLoadMore() {
        loading = false;
    }

    /** true: no more pages, stop offering load-more. */
    public void loadNoData(boolean noData) {
        this.noData = noData;
    }

    @Override
    public boolean canChildScrollUp() {
        return scrollView != null ? scrollView.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // downY is recorded only on DOWN, so the distance runs from the first touch. For
            // example, down at 800 and a move at 780 with slop 16 gives 20 > 16.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && scrollView != null && !scrollView.canScrollVertically(1)
                && !loading && !noData && !isRefreshing() && listener != null) {
            // Set before the callback so later MOVE events of the same drag cannot fire onLoadMore
            // again.
            loading = true;
            listener.onLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
