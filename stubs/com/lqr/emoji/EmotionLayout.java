package com.lqr.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LQR emoji kit's EmotionLayout, written from this app's callers: a panel
 * built in code with a grid of Unicode emoji, inserted into the attached EditText, and
 * 删除/发送 buttons (发送 calls the ext listener's onSend).
 */
public class EmotionLayout extends LinearLayout {
    private EditText mEditText;
    private IEmotionExtClickListener mExtListener;

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        final List<String> emoji = new ArrayList<>();
        for (int code = 0x1F600; code <= 0x1F637; code++) {
            emoji.add(new String(Character.toChars(code)));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setText(getItem(position));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText != null) {
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    int end = Math.max(mEditText.getSelectionEnd(), 0);
                    mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.get(position));
                }
            }
        });
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        Button delete = new Button(context);
        delete.setText("删除");
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditText != null) {
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }
        });
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExtListener != null) {
                    mExtListener.onSend(v);
                }
            }
        });
        bar.addView(delete);
        bar.addView(send);
        addView(bar);
    }

    public void attachEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * The ext listener's onEmotionAddClick and onEmotionSettingClick are never called here,
     * because this panel has no add or setting buttons, while the kit's EmotionLayout calls them
     * from its own add and setting buttons.
     */
    public void setEmotionExtClickListener(IEmotionExtClickListener listener) {
        mExtListener = listener;
    }
}
