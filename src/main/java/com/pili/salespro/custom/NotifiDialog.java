/*
 * Builds a dialog with cancel and submit buttons once, in the constructor, and keeps it for
 * getDialog(). Cancel always dismisses it. Submit only calls the registered listener and leaves
 * dismissing to that listener or to the caller. A touch outside does not close it.
 */
package com.pili.salespro.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pili.salespro.R;

/**
 * "Notifications are off" dialog; its submit button is handed to the listener, which opens the
 * settings. Built but not shown: callers show it through getDialog().
 */
public class NotifiDialog {
    private Context context;
    private Dialog dialog;
    private TextView notifi_cancel;
    private TextView notifi_submit;
    /**
     * Null until set, and submit taps before then do nothing.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onSubmit();
    }

    public NotifiDialog(Context context) {
        this.context = context;
        initView();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_notifi_dialog, null);
        dialog = new Dialog(context, R.style.DialogStyle);
        // Outside touches are ignored, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        notifi_cancel = (TextView) view.findViewById(R.id.notifi_cancel);
        notifi_submit = (TextView) view.findViewById(R.id.notifi_submit);
        notifi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        notifi_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit does not dismiss, so the listener must do that if the dialog should
                // close.
                if (onClickListener != null) {
                    onClickListener.onSubmit();
                }
            }
        });
        dialog.setContentView(view);
    }
}
