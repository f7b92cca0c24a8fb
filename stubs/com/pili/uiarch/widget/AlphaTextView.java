package com.pili.uiarch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the uiarch AlphaTextView, written from this app's callers: a TextView whose alpha
 * drops while it is pressed or disabled.
 */
public class AlphaTextView extends TextView {

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
