/*
 * TextView styled as a red oval with small white centered text, carrying FrameLayout params with
 * top-right gravity from the start. setTargetView moves it into a FrameLayout over the target,
 * creating one when needed, and setNoCount and setBadgeGravity then edit those FrameLayout params
 * in place.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Red badge drawn over the top right corner of a target view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    /** A small dot without a number. */
    public void setNoCount() {
        setText("");
        // 8dp in pixels, rounded to nearest: at density 2.75, 8 * 2.75 + 0.5 = 22.5, cast to 22.
        int size = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        // The cast relies on the FrameLayout params set in the constructor, which the badge keeps
        // when setTargetView adds it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Puts the badge over target, wrapping target in a FrameLayout unless its parent is one. */
    public void setTargetView(View target) {
        // Detaches from any earlier target first, so calling again moves the badge instead of
        // failing on a view that already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // In an existing FrameLayout the badge's gravity places it within that whole FrameLayout.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's index and layout params, so it occupies the target's
        // slot, and the target then fills the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout box = new FrameLayout(getContext());
        if (parent instanceof RelativeLayout) {
            // siblings place themselves by the target's id
            box.setId(target.getId());
        }
        parent.addView(box, index, params);
        box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        box.addView(this);
    }
}
