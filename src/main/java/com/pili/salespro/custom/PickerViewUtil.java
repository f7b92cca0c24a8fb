/*
 * Shows wheel pickers built on the pickerviewlibrary widgets and reports what the user picks
 * through two listener interfaces. Each Show method builds a fresh picker, styles it with the same
 * blue buttons and white header, and then shows it. The single-list picker maps the selected index
 * back to the string at that index. The two date pickers share the timePickerView field, so
 * showing one replaces the other. They differ only in their start year and in whether days are
 * shown. Listeners are read when a selection is made, so they can be set before or after showing.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.graphics.Color;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.airsaid.pickerviewlibrary.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerViewUtil {
    private Context context;
    /**
     * Rebuilt on every ShowSingPickView call, so it always shows the latest list.
     */
    private OptionsPickerView<String> optionsPickerView;

    /**
     * Holds whichever date picker was built last; both date picker builders write it.
     */
    private TimePickerView timePickerView;

    public PickerViewUtil(Context context) {
        this.context = context;
    }

    /**
     * The list is copied before display, so later changes to versions do not change what is shown
     * or returned.
     */
    public void ShowSingPickView(List<String> versions) {
        SingPickView(versions);
        optionsPickerView.show();
    }

    public void ShowTimePickView(){
        TimePickView();
        timePickerView.show();
    }

    public void ShowTimePickView2(){
        TimePickView2();
        timePickerView.show();
    }

    private void SingPickView(final List<String> versions) {
        // A private copy that the select callback indexes into; options1 = 2 returns the third
        // string passed in.
        final ArrayList<String> list = new ArrayList<>();
        optionsPickerView = new OptionsPickerView<>(context);
        for (int i = 0; i < versions.size(); i++) {
            list.add(versions.get(i));
        }
        optionsPickerView.setPicker(list);//一级选择器

        optionsPickerView.setTextSize(18);//字体大小
        optionsPickerView.setSubmitTextColor(Color.parseColor("#0089FF"));//确定按钮颜色
        optionsPickerView.setSubmitTextSize(16);//确定按钮字体大小

        optionsPickerView.setCancelTextColor(Color.parseColor("#0089FF"));//取消按钮颜色
        optionsPickerView.setCancelTextSize(16);//取消按钮文字大小


        optionsPickerView.setHeadBackgroundColor(Color.parseColor("#ffffff"));//标题背景颜色


        optionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Selections made with no listener set are dropped.
                if (onSingClickListener != null) {
                    onSingClickListener.onOptionsSelect(list.get(options1));
                }
            }
        });

    }

    private void TimePickView() {
        // Only the YEAR of both calendars is read, so the range runs from 1970 to the current year
        // and the day set here has no effect.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        startCalendar.set(1970, 1, 1);
        // YEAR_MONTH_DAY shows year, month and day wheels; the picker starts on today's date.
        timePickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);

        timePickerView.setCyclic(false);//滚轮不循环
        timePickerView.setTextSize(4);//字体大小
        timePickerView.setSubmitTextColor(Color.parseColor("#0089FF"));// set submit color 确定按钮颜色
        timePickerView.setSubmitTextSize(16);//确定按钮文字大小
        timePickerView.setHeadBackgroundColor(Color.parseColor("#ffffff"));//标题背景颜色
        timePickerView.setCancelTextColor(Color.parseColor("#0089FF"));// set cancel color   取消按钮颜色
        timePickerView.setCancelTextSize(16);// set cancel text size  取消按钮文字大小
        //年月日选择器——————————————————————————————————————————————————————————————————————————————————————————

        timePickerView.setRange(startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));// 设置可以所显示的时间范围。
        timePickerView.setTime(new Date());// 设置默认时间。

        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The Date comes straight from the picker; it is dropped if no listener is set.
                if (onTimeClickListener != null) {
                    onTimeClickListener.onTimeSelect(date);
                }


            }
        });
    }


    /**
     * Same styling as TimePickView, but with year and month wheels only, running from 2019 to the
     * current year.
     */
    private void TimePickView2() {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // As above, only the year 2019 is read from this calendar.
        startCalendar.set(2019, 1, 1);
        timePickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH);

        timePickerView.setCyclic(false);//滚轮不循环
        timePickerView.setTextSize(4);//字体大小
        timePickerView.setSubmitTextColor(Color.parseColor("#0089FF"));// set submit color 确定按钮颜色
        timePickerView.setSubmitTextSize(16);//确定按钮文字大小
        timePickerView.setHeadBackgroundColor(Color.parseColor("#ffffff"));//标题背景颜色
        timePickerView.setCancelTextColor(Color.parseColor("#0089FF"));// set cancel color   取消按钮颜色
        timePickerView.setCancelTextSize(16);// set cancel text size  取消按钮文字大小

        timePickerView.setRange(startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));// 设置可以所显示的时间范围。
        timePickerView.setTime(new Date());// 设置默认时间。

        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (onTimeClickListener != null) {
                    onTimeClickListener.onTimeSelect(date);
                }


            }
        });
    }

    /**
     * Receives the string chosen in the single-list picker.
     */
    private OnSingClickListener onSingClickListener;

    public void setOnTimeClickListener(OnTimeClickListener onTimeClickListener) {
        this.onTimeClickListener = onTimeClickListener;
    }

    /**
     * Shared by both date pickers, so one listener serves whichever is showing.
     */
    private OnTimeClickListener onTimeClickListener;

    public void setOnSingClickListener(OnSingClickListener onSingClickListener) {
        this.onSingClickListener = onSingClickListener;
    }


    public interface OnSingClickListener {
        void onOptionsSelect(String item);
    }

    public interface OnTimeClickListener {
        void onTimeSelect(Date date);
    }
}
