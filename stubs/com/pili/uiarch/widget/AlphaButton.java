package com.pili.uiarch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the uiarch AlphaButton, written from this app's callers: a Button whose alpha
 * drops while it is pressed or disabled.
 */
public class AlphaButton extends Button {

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
