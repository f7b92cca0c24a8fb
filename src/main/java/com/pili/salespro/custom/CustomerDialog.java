/*
 * Builds a full-width bottom sheet offering mail add, manual add and cancel. CustomerDialog has a
 * return type, so it is a method and not a constructor. It inflates the layout, wires the buttons
 * and returns the Dialog for the caller to show. Each of the two add choices dismisses the dialog
 * first and then calls the listener if one is set. The listener is read at click time, so
 * setOnCallBackListener works before or after building.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pili.salespro.R;

public class CustomerDialog {
    private Dialog bottomDialog;
    private LayoutInflater inflater;
    private View contentView;
    private Context context;
    private Activity activity;

    private OnCallBackListener onCallBackListener;

    public interface OnCallBackListener {
        void onMail();

        void onManual();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Each call inflates a
     * new view and replaces the held dialog.
     */
    public Dialog CustomerDialog(Context context) {
        this.context = context;
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_customer_dialog, null);
        initView();

        return bottomDialog;
    }

    private void initView() {
        bottomDialog = new Dialog(context, R.style.PhotoDialogStyle);
        TextView mail = (TextView) contentView.findViewById(R.id.mail_add);
        TextView manual = (TextView) contentView.findViewById(R.id.manual_add);
        TextView cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                if (onCallBackListener != null) {
                    onCallBackListener.onMail();
                }
            }
        });

        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                if (onCallBackListener != null) {
                    onCallBackListener.onManual();
                }
            }
        });

        bottomDialog.setContentView(contentView);

        // These params are non-null only because setContentView has just attached the view. The
        // view was inflated without a parent, so it had none before that.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);

        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);

        Window window = bottomDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero offset keeps the window against the bottom edge chosen by BOTTOM gravity, and
        // MATCH_PARENT width spans the screen.
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        bottomDialog.getWindow().setWindowAnimations(R.style.AnimButtom);

        // The edited attributes take effect only once they are written back here.
        window.setAttributes(lp);
    }

    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }
}
