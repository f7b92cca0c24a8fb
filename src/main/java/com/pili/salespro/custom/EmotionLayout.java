/*
 * Thin subclass that only forwards the XML inflation constructor to the library panel it extends.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Emoji panel of the chat screen; the panel itself is com.lqr.emoji.EmotionLayout.
 */
public class EmotionLayout extends com.lqr.emoji.EmotionLayout {

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
