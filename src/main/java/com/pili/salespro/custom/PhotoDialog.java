/*
 * Builds a bottom-sheet dialog offering camera, gallery or cancel, and passes the chosen image
 * file back to the caller. The method named PhotoDialog, not a constructor, does the setup: it
 * casts the context to an Activity, inflates the layout, runs initView and returns the dialog for
 * the caller to show. initView adds a windowless ChooseImgAvatarFragment, which does the real
 * picking, and relays its File result to onCallBackListener. The listener is read only when a
 * result arrives, so it may be set after the dialog is built.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.fragment.ChooseImgAvatarFragment;

import java.io.File;

public class PhotoDialog {

    private Context context;
    private Activity activity;
    private View contentView;

    private Dialog bottomDialog;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;

    /**
     * The context must be an Activity, or the cast throws; every call adds another chooser
     * fragment to the manager.
     */
    public Dialog PhotoDialog(Context context, FragmentManager fragmentManager) {
        this.context = context;
        activity = (Activity) context;
        this.fragmentManager = fragmentManager;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_photo_dialog, null);
        initView();
        return bottomDialog;
    }

    private ChooseImgAvatarFragment chooseImgFragment;

    private void initView() {
        bottomDialog = new Dialog(context, R.style.PhotoDialogStyle);
        TextView photoDialog = (TextView) contentView.findViewById(R.id.dialog_photo);
        TextView wallDialog = (TextView) contentView.findViewById(R.id.dialog_wall);
        TextView cancelDialog = (TextView) contentView.findViewById(R.id.dialog_cancel);

        chooseImgFragment = new ChooseImgAvatarFragment();
        // The fragment is added with no container, so it has no view; it only carries out the
        // camera and album requests.
        fragmentManager.beginTransaction().add(chooseImgFragment,"ChooseImgAvatarFragment").commit();
        chooseImgFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                // The listener is looked up at result time, so setting it after the dialog is
                // built still works.
                if (onCallBackListener != null){
                    onCallBackListener.callback(file);
                }
            }
        });

        photoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the fragment opens the camera, so it is gone when
                // the user comes back.
                bottomDialog.dismiss();
                chooseImgFragment.forwardCamera();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        wallDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                chooseImgFragment.forwardAlumb();
            }
        });

        bottomDialog.setContentView(contentView);
        // setContentView has already attached the content view, so its layout params exist here;
        // the width is stretched to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        Window dialogWindow = bottomDialog.getWindow();
        // The window is pinned to the bottom with no vertical offset, fills the width and wraps
        // its height, and uses a custom enter and exit animation.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度充满屏幕
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomDialog.getWindow().setWindowAnimations(R.style.AnimButtom);
        dialogWindow.setAttributes(lp);

    }

    private OnCallBackListener onCallBackListener;

    public void setOnCallBackListener(OnCallBackListener onCallBackListener){
        this.onCallBackListener = onCallBackListener;
    }

    public interface OnCallBackListener{
        void callback(File file);
    }



}
