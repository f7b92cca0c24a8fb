/*
 * Shows the page reached once the house assessment payment is confirmed; it binds its views,
 * styles the status bar, and its complete button closes the page the way the back key does.
 */
package com.pili.salespro.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.uiarch.widget.AlphaButton;

public class HouseAssessPayResultActivity extends LcsActivity {

    private TextView submit_time, pay_time, submit_tips, pay_tips, title_submit, title_pay, assess_time, assess_tips;
    private AlphaButton complete_btn;
    private ImageView image_num1, image_num2, image_num3, line1, line2;

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.result));
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_house_assess_pay_result;
    }

    private void initView() {
        image_num1 = (ImageView) findViewById(R.id.image_num1);
        image_num2 = (ImageView) findViewById(R.id.image_num2);
        line1 = (ImageView) findViewById(R.id.line1);
        title_submit = (TextView) findViewById(R.id.title_submit);
        title_pay = (TextView) findViewById(R.id.title_pay);
        submit_time = (TextView) findViewById(R.id.submit_time);
        pay_time = (TextView) findViewById(R.id.pay_time);
        submit_tips = (TextView) findViewById(R.id.submit_tips);
        pay_tips = (TextView) findViewById(R.id.pay_tips);
        // The text and image views are only looked up here; nothing in this class fills them.
        complete_btn = (AlphaButton) findViewById(R.id.complete_btn);
        //设置状态栏
        setStatusBar(true, true);
        //完成按钮点击事件监听（返回）
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed leaves closing to the normal back handling, so the button behaves
                // exactly like the system back key.
                onBackPressed();
            }
        });
    }

    private void initData() {
    }
}
