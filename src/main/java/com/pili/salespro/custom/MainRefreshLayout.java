/*
 * Inherits pull-down refresh and pull-up load-more from RefreshLayout unchanged, with no state or
 * overrides of its own.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh of the home screen.
 */
public class MainRefreshLayout extends RefreshLayout {

    public MainRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
