/*
 * Builds the recharge screen: an amount field, three payment rows that each hold a check box, and
 * a recharge button. initView wires every listener once, after the layout from getLayoutId is in
 * place. Tapping a row checks its box. Checking any box unchecks the other two. The amount field
 * only changes the button's background. Tapping the button shows a prompt string when no box is
 * checked and a fixed toast otherwise, and it sends no request.
 */
package com.pili.salespro.activity;

import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pili.salespro.R;
import com.pili.uiarch.widget.AlphaButton;

public class RechargeActivity extends LcsActivity {

    private AppCompatEditText money;
    /**
     * Each row owns the check box of the same name. A row only ever checks its box and never
     * unchecks it, so switching the payment method always goes through the check-box listeners.
     */
    private RelativeLayout rl_wechat,rl_alipay,rl_unionpay;
    private CheckBox wechat,alipay,unionpay;
    private AlphaButton recharge_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.recharge));
        initView();
    }

    private void initView(){
        money = (AppCompatEditText) findViewById(R.id.money);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_unionpay = (RelativeLayout) findViewById(R.id.rl_unionpay);
        wechat = (CheckBox) findViewById(R.id.wechat);
        alipay = (CheckBox) findViewById(R.id.alipay);
        unionpay = (CheckBox) findViewById(R.id.unionpay);
        recharge_btn = (AlphaButton) findViewById(R.id.recharge_btn);
        setStatusBar(true,true);
        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three boxes unchecked means no method was picked, so the user gets the
                // choice_recharge_mode prompt. One checked box is enough to reach the fixed toast
                // instead.
                if (!wechat.isChecked()&&!alipay.isChecked()&&!unionpay.isChecked()){
                    Toast.makeText(RechargeActivity.this,getResources().getString(R.string.choice_recharge_mode),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(RechargeActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
                }

            }
        });
        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, for example after deleting the last digit, switches the button
                // to bg_noclick_btn. Any non-empty text, even a single character, restores bg_btn.
                // Only the look changes, because the click listener stays active either way.
                if (s.toString().length()==0){
                    recharge_btn.setBackgroundResource(R.drawable.bg_noclick_btn);
                }else {
                    recharge_btn.setBackgroundResource(R.drawable.bg_btn);
                }
            }
        });
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked(true) on a box that is already checked fires no change event, so
                // tapping the selected row again does nothing.
                wechat.setChecked(true);
            }
        });
        rl_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay.setChecked(true);
            }
        });
        rl_unionpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unionpay.setChecked(true);
            }
        });
        // Checking WeChat unchecks the other two boxes. Those unchecks fire their own listeners
        // with isChecked false, which do nothing, so the calls do not loop. Example: with alipay
        // checked, tapping rl_wechat checks wechat, which unchecks alipay; alipay's listener then
        // sees false and returns.
        wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    alipay.setChecked(false);
                    unionpay.setChecked(false);
                }
            }
        });
        // Same rule as the WeChat listener, with Alipay as the box that stays checked.
        alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    wechat.setChecked(false);
                    unionpay.setChecked(false);
                }
            }
        });
        // Same rule again, with UnionPay as the box that stays checked.
        unionpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    wechat.setChecked(false);
                    alipay.setChecked(false);
                }
            }
        });
    }
}
