package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud), written from this app's callers: a
 * spinner with an optional label in a small dark box over a dimmed screen; views built in code.
 */
public class KProgressHUD {

    /**
     * KProgressHUD's own Style also has PIE_DETERMINATE, ANNULAR_DETERMINATE and BAR_DETERMINATE,
     * which draw progress. This enum has only the indeterminate spinner, and setStyle ignores its
     * argument.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;
    private float dimAmount;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#b0000000"));
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, pad / 2, 0, 0);
        label.setVisibility(TextView.GONE);
        box.addView(label);
        dialog.setContentView(box);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the only style used, is the spinner built above. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /**
     * KProgressHUD keeps a new dim amount only when it lies between 0 and 1. This setter stores
     * any value and passes it to the window unchecked when show is called.
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
