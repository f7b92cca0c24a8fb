package com.airsaid.pickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for PickerView's common part, written from this app's callers: a bottom Dialog
 * with a 取消/确定 head and a row of NumberPicker columns built in code.
 */
public abstract class BasePickerView {
    protected final Context mContext;
    protected boolean mCyclic;
    private int mHeadColor = Color.WHITE;
    private int mSubmitColor = Color.BLUE, mCancelColor = Color.BLUE;
    private int mSubmitSize = 16, mCancelSize = 16;

    BasePickerView(Context context) {
        mContext = context;
    }

    /** NumberPicker keeps its own text size, so the wheel text size is not applied. */
    public void setTextSize(float size) {
    }

    public void setSubmitTextColor(int color) {
        mSubmitColor = color;
    }

    public void setSubmitTextSize(int size) {
        mSubmitSize = size;
    }

    public void setCancelTextColor(int color) {
        mCancelColor = color;
    }

    public void setCancelTextSize(int size) {
        mCancelSize = size;
    }

    public void setHeadBackgroundColor(int color) {
        mHeadColor = color;
    }

    /** Adds this picker's columns to the row. */
    protected abstract void addColumns(LinearLayout row);

    /** Reports the chosen values to the listener. */
    protected abstract void onSubmit();

    protected NumberPicker column(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(mCyclic);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView button(String text, int color, int size) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(size);
        button.setPadding(40, 30, 40, 30);
        return button;
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout head = new LinearLayout(mContext);
        head.setBackgroundColor(mHeadColor);
        TextView cancel = button("取消", mCancelColor, mCancelSize);
        TextView submit = button("确定", mSubmitColor, mSubmitSize);
        head.addView(cancel);
        head.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        head.addView(submit);
        root.addView(head);
        LinearLayout row = new LinearLayout(mContext);
        addColumns(row);
        root.addView(row);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
