/*
 * Splash screen that shows a 3-second countdown ring and then opens HomeActivity. Reaching zero
 * and tapping the ring both lead to forwardMainActivity, which also finishes the splash so Back
 * does not return to it. onDestroy stops the ring if the screen is destroyed while it is still
 * counting.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.pili.salespro.R;
import com.pili.salespro.custom.CircleProgressbar;

public class LauncherActivity extends LcsActivity {
    private CircleProgressbar time_cicle;
    private Handler mHandler;

    @Override
    protected void main() {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    private void initView() {
        time_cicle = (CircleProgressbar) findViewById(R.id.time_cicle);

        // Counts back from 3000 ms in COUNT_BACK mode, so the progress listener sees values fall
        // toward 0.
        time_cicle.setTimeMillis(3000);
        time_cicle.setOutLineColor(Color.TRANSPARENT);
        time_cicle.setInCircleColor(Color.parseColor("#70000000"));
        time_cicle.setProgressColor(Color.parseColor("#e079C6FF"));
        time_cicle.setProgressLineWidth(6);
        time_cicle.setProgressType(CircleProgressbar.ProgressType.COUNT_BACK);

        // The listener is registered with id 0 and navigates when progress reaches 0.
        time_cicle.setCountdownProgressListener(0, new CircleProgressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, int progress) {
                if (progress == 0) {
                    forwardMainActivity();
                }
            }
        });

        time_cicle.start();
        time_cicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown first, then navigates right away on tap.
                time_cicle.stop();
                forwardMainActivity();
            }
        });
    }

    private void forwardMainActivity() {
        startActivity(new Intent(mContext, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Null-checked because the ring is assigned only in initView.
        if (time_cicle != null) {
            time_cicle.stop();
        }
    }
}
