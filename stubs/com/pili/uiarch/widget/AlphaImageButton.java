package com.pili.uiarch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the uiarch AlphaImageButton, written from this app's callers: a ImageButton whose alpha
 * drops while it is pressed or disabled.
 */
public class AlphaImageButton extends ImageButton {

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
