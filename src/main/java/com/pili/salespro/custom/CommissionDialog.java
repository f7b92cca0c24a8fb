/*
 * Builds a modal dialog from the view_dialog layout when constructed. Its one button dismisses it,
 * and touches outside do not close it. Callers get the Dialog through getDialog and show it
 * themselves.
 */
package com.pili.salespro.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pili.salespro.R;

public class CommissionDialog {
    private Context context;
    private Dialog dialog;
    private TextView btn_know;

    public Dialog getDialog() {
        return dialog;
    }

    public CommissionDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the root element's layout attributes are not applied
        // against any container.
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        btn_know = (TextView) view.findViewById(R.id.btn_know);

        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }
}
