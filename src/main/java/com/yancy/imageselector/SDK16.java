/*
 * Forwards a runnable to View.postOnAnimation, which runs it on the next animation frame and
 * requires API 16.
 */
package com.yancy.imageselector;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * TargetApi only silences lint, so callers must still check the device version before calling.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
