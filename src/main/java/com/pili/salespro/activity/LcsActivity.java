/*
 * Common base for the screens. onCreate sets the layout, stores this activity as mContext, wires
 * the optional back button to onBackPressed, and only then calls main, so subclasses can look up
 * views there. setTitle and setStatusBar are helpers that subclasses call from main.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.salespro.R;

/**
 * Base of the screens: sets the layout, wires the shared title bar (if the layout has one), then
 * runs main(), where subclasses look up their views.
 */
public abstract class LcsActivity extends AppCompatActivity {

    protected Context mContext;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        // Some layouts have no title bar, so a missing back button is skipped.
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Called last, once the content view and back button exist.
        main();
    }

    protected void main() {
    }

    public void setTitle(String text) {
        // Does nothing when the layout has no title view.
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setText(text);
        }
    }

    /**
     * isColor: white status bar above the content, else a transparent one drawn over it;
     * isDark: dark status-bar icons, else white ones.
     */
    protected void setStatusBar(boolean isColor, boolean isDark) {
        // Below API 21 the window keeps its default status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isColor) {
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The light-status-bar flag (dark icons) exists only from API 23, so on 21–22 isDark has
        // no effect.
        if (isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void initFriendFragment() {
    }
}
