/*
 * Builds one bottom-anchored, full-width dialog per instance, with three text choices that report
 * taps to a single OnClickListener. The constructor inflates and wires everything, so getDialog()
 * is ready at once. Callers register the listener and show or dismiss the dialog themselves,
 * because no tap here closes it. On every show, the two upper choices start a third of the screen
 * height lower and slide into place, the second one 100 ms after the first.
 */
package com.pili.salespro.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pili.salespro.R;

/**
 * Bottom dialog choosing the assessment type; the two choices rise into place one after the
 * other when it shows. Callers show and dismiss it through getDialog().
 */
public class MyAnimDialog {
    private Context context;
    private Dialog dialog;
    private TextView anim_assess;
    private TextView anim_housing;
    private TextView anim_back;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onAssess();

        void onHousing();

        void back();
    }

    public MyAnimDialog(Context context) {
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
        final View view = LayoutInflater.from(context).inflate(R.layout.view_anim_dialog, null);
        dialog = new Dialog(context, R.style.DialogStyle);
        anim_assess = (TextView) view.findViewById(R.id.anim_assess);
        anim_housing = (TextView) view.findViewById(R.id.anim_housing);
        anim_back = (TextView) view.findViewById(R.id.anim_back);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing and the dialog stays open.
                if (onClickListener == null) {
                    return;
                }
                if (v == anim_assess) {
                    onClickListener.onAssess();
                } else if (v == anim_housing) {
                    onClickListener.onHousing();
                } else {
                    // Any other view sharing this handler counts as back, and here that is only
                    // anim_back.
                    onClickListener.back();
                }
            }
        };
        anim_assess.setOnClickListener(click);
        anim_housing.setOnClickListener(click);
        anim_back.setOnClickListener(click);
        dialog.setContentView(view);
        // Pins the dialog to the bottom edge at full screen width and only as tall as its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The offset is reset on every show, so showing again replays the slide. For
                // example, a 1920 px tall screen gives 640 px.
                float distance = view.getResources().getDisplayMetrics().heightPixels / 3f;
                anim_assess.setTranslationY(distance);
                anim_housing.setTranslationY(distance);
                anim_assess.animate().translationY(0).setDuration(300).start();
                // Same 300 ms slide delayed by 100 ms, so housing settles at 400 ms, after assess
                // at 300 ms.
                anim_housing.animate().translationY(0).setDuration(300).setStartDelay(100).start();
            }
        });
    }
}
