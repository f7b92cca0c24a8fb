package com.lqr.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Stand-in for the LQR emoji kit's EmotionKeyboard, written from this app's callers: the
 * emotion button toggles between the emoji panel and the soft keyboard, and touching the
 * EditText closes the panel.
 */
public class EmotionKeyboard {
    private final InputMethodManager mInputManager;
    private EditText mEditText;
    private View mEmotionLayout;
    private OnEmotionButtonOnClickListener mListener;

    private EmotionKeyboard(Activity activity) {
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout != null && mEmotionLayout.isShown()) {
                    mEmotionLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return this;
    }

    /** The content is not height-locked while switching panels here. */
    public EmotionKeyboard bindToContent(View contentView) {
        return this;
    }

    public EmotionKeyboard setEmotionLayout(View emotionLayout) {
        mEmotionLayout = emotionLayout;
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mListener.onEmotionButtonOnClickListener(v)) {
                    return;
                }
                if (mEmotionLayout.isShown()) {
                    mEmotionLayout.setVisibility(View.GONE);
                    mEditText.requestFocus();
                    mInputManager.showSoftInput(mEditText, 0);
                } else {
                    mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mEmotionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    public void setOnEmotionButtonOnClickListener(OnEmotionButtonOnClickListener listener) {
        mListener = listener;
    }

    public interface OnEmotionButtonOnClickListener {
        boolean onEmotionButtonOnClickListener(View view);
    }
}
