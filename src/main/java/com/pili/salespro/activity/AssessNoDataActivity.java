/*
 * Ends an assessment that has no data. Back simply goes back, while finish also closes any
 * assessment screen still recorded in the static getActivity fields of AssessHousingActivity and
 * AssessCreditActivity, then goes back.
 */
package com.pili.salespro.activity;

import android.view.View;

import com.pili.salespro.R;
import com.pili.uiarch.widget.AlphaButton;

public class AssessNoDataActivity extends LcsActivity {
    private AlphaButton back;
    private AlphaButton finish;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assess_nodata;
    }

    @Override
    protected void main() {
        super.main();
        initView();
    }

    private void initView() {
        back = (AlphaButton) findViewById(R.id.back);
        finish = (AlphaButton) findViewById(R.id.finish);
        setStatusBar(true,true);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is null-checked because a flow may not have passed through that
                // screen.
                if (AssessHousingActivity.getActivity != null) {
                    AssessHousingActivity.getActivity.finish();
                }
                if (AssessCreditActivity.getActivity != null) {
                    AssessCreditActivity.getActivity.finish();
                }
                // The static screens are finished first, so going back does not land on them.
                onBackPressed();
            }
        });
    }
}
