/*
 * Runs a ValueAnimator from 0 to a target and writes each frame's value into a TextView, either as
 * a two-decimal number or as a plain integer.
 */
package com.pili.salespro.custom;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts a number up from 0 in a TextView.
 */
public class NumAnim {

    /**
     * Amount with two decimals, e.g. 1234 shows "1234.00".
     */
    public static void startAnim(final TextView textView, long value, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, value);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Locale.US keeps the decimal mark a dot on every device, e.g. a frame value of
                // 617.5 shows 617.50.
                textView.setText(String.format(Locale.US, "%.2f", (float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public static void startNoFromatAnim(final TextView textView, int value, long duration) {
        // ofInt yields whole numbers only, so a target of 7 counts through 0 to 7 as plain digits.
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
