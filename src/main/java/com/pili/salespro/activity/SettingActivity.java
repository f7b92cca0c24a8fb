/*
 * Builds the settings screen with five rows. Four of them (problem, about, clause and policy) show
 * the same fixed toast when tapped. main sets the title from a string resource, and then initView
 * looks up the rows and attaches the listeners.
 */
package com.pili.salespro.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pili.salespro.R;

public class SettingActivity extends LcsActivity {

    private RelativeLayout problem,about,clause,policy,version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.setting));
        initView();
    }

    private void initView(){
        problem = (RelativeLayout) findViewById(R.id.problem);
        about = (RelativeLayout) findViewById(R.id.about);
        clause = (RelativeLayout) findViewById(R.id.clause);
        policy = (RelativeLayout) findViewById(R.id.policy);
        version = (RelativeLayout) findViewById(R.id.version);
        setStatusBar(true,true);
        // The four listeners are identical and share no state, so any one of them can be changed
        // on its own without affecting the others.
        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
        clause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
