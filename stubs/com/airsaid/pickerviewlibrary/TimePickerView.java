package com.airsaid.pickerviewlibrary;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for PickerView's TimePickerView, written from this app's callers: year, month and
 * (for YEAR_MONTH_DAY) day columns; 确定 reports that day at 00:00 (the 1st for YEAR_MONTH).
 */
public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    private final Type mType;
    private int mStartYear = 1900, mEndYear = 2100;
    private final Calendar mTime = Calendar.getInstance();
    private NumberPicker mYear, mMonth, mDay;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        mType = type;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setRange(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
    }

    public void setTime(Date date) {
        mTime.setTime(date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void addColumns(LinearLayout row) {
        mYear = column(row, mStartYear, mEndYear, mTime.get(Calendar.YEAR));
        mMonth = column(row, 1, 12, mTime.get(Calendar.MONTH) + 1);
        mDay = null;
        if (mType == Type.YEAR_MONTH_DAY) {
            mDay = column(row, 1, 31, mTime.get(Calendar.DAY_OF_MONTH));
            NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mDay.setMaxValue(chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            mYear.setOnValueChangedListener(days);
            mMonth.setOnValueChangedListener(days);
            days.onValueChange(mMonth, 0, 0);
        }
    }

    private Calendar chosen(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, day);
        return calendar;
    }

    @Override
    protected void onSubmit() {
        if (mListener != null) {
            mListener.onTimeSelect(chosen(mDay == null ? 1 : mDay.getValue()).getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
