/*
 * Adds nothing to AddProductStepView and only passes the XML constructor through.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Process steps of a product; drawn by AddProductStepView.
 */
public class StepView extends AddProductStepView {

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
