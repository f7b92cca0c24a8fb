package com.airsaid.pickerviewlibrary;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Stand-in for PickerView's OptionsPickerView, written from this app's callers: one column of
 * options; 确定 reports the chosen index as options1.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private ArrayList<T> mItems = new ArrayList<>();
    private NumberPicker mPicker;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<T> items) {
        mItems = items;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void addColumns(LinearLayout row) {
        mPicker = null;
        if (mItems.isEmpty()) {
            return;
        }
        String[] names = new String[mItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(mItems.get(i));
        }
        mPicker = column(row, 0, names.length - 1, 0);
        mPicker.setDisplayedValues(names);
    }

    @Override
    protected void onSubmit() {
        if (mListener != null && mPicker != null) {
            // option2 and options3 are always 0 here because only one column is built, whereas the
            // library's picker can show linked second and third columns.
            mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
