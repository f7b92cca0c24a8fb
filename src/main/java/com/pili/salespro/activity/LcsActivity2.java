/*
 * Sets the adjust-resize soft-input mode before the base class inflates the layout.
 */
package com.pili.salespro.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the chat screen: LcsActivity whose window resizes for the soft keyboard, so the input
 * bar stays above it and the keyboard-height check sees the change.
 */
public abstract class LcsActivity2 extends LcsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which sets the content view and runs main.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
