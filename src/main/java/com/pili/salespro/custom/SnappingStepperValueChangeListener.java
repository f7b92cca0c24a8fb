package com.pili.salespro.custom;

import android.view.View;

/**
 * 步进器数值变化监听
 */

public interface SnappingStepperValueChangeListener {
    /**
     * @param newValue 变化后的值
     */
    void onValueChange(View view, int newValue);
}
