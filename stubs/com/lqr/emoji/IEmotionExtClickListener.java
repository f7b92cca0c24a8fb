package com.lqr.emoji;

import android.view.View;

/**
 * Stand-in for the LQR emoji kit's IEmotionExtClickListener, written from this app's callers.
 */
public interface IEmotionExtClickListener {
    void onEmotionAddClick(View view);

    void onEmotionSettingClick(View view);

    void onSend(View view);
}
