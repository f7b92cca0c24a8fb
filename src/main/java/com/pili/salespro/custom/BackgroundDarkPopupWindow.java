/*
 * Adds a translucent overlay view to the anchor's root view just before the popup drops down, and
 * removes it on dismiss. darkAnchor, set by darkBelow and cleared by resetDarkPosition, decides
 * where the overlay starts.
 */
package com.pili.salespro.custom;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * PopupWindow that dims the screen while it is shown: all of it, or after darkBelow(view) only
 * the part below that view.
 */
public class BackgroundDarkPopupWindow extends PopupWindow {

    private View darkAnchor;
    private View darkView;

    public BackgroundDarkPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void resetDarkPosition() {
        darkAnchor = null;
    }

    public void darkBelow(View anchor) {
        darkAnchor = anchor;
    }

    @Override
    public void showAsDropDown(View anchor) {
        ViewGroup root = (ViewGroup) anchor.getRootView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (darkAnchor != null) {
            int[] location = new int[2];
            darkAnchor.getLocationInWindow(location);
            // The overlay begins at darkAnchor's bottom edge in window coordinates; e.g. an anchor
            // at y 200 with height 88 gives a top margin of 288.
            params.topMargin = location[1] + darkAnchor.getHeight();
        }
        // Drops any earlier overlay first, so showing again without a dismiss never stacks two of
        // them.
        removeDark();
        darkView = new View(anchor.getContext());
        darkView.setBackgroundColor(Color.parseColor("#80000000"));
        root.addView(darkView, params);
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        removeDark();
        super.dismiss();
    }

    private void removeDark() {
        if (darkView != null && darkView.getParent() != null) {
            ((ViewGroup) darkView.getParent()).removeView(darkView);
        }
        darkView = null;
    }
}
