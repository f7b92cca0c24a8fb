/*
 * Starts the picker screen. The config and completion listener are handed over through static
 * fields of ImageSelectorActivity, so setComplateListener must be called before open. Each open
 * replaces the settings of any earlier screen.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;
    private OnClickListener listener;

    public interface OnClickListener {
        void onComplate(ArrayList<String> images);
    }

    public void setComplateListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void open(Activity activity, ImageConfig config) {
        ImageSelectorActivity.config = config;
        ImageSelectorActivity.listener = listener;
        // The chosen paths come back both to the listener and as the activity result under this
        // request code.
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }
}
