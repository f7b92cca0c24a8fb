/*
 * Generic result callback whose loading-dialog hooks return none and stay off unless overridden.
 */
package com.pili.salespro.custom;

import android.app.Dialog;

public abstract class CommonCallback<T> {
    public Dialog createLoadingDialog() {
        return null;
    }

    public boolean showLoadingDialog() {
        return false;
    }

    public abstract void callback(T t);
}
