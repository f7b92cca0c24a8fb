/*
 * Shows the bound card and posts the typed amount as a withdrawal request. The amount goes to
 * HttpUtil.getCashOut as the typed string, and the only check here is that it is non-empty. A 200
 * reply closes the screen after a toast. A 401 reply clears the token and opens login, and a 500
 * reply shows the server message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Withdraws an amount of the balance to the bound card ("bank" name and last digits "num").
 */
public class CashOutActivity extends LcsActivity {

    private TextView bank_name;
    private AppCompatEditText amount;
    private AlphaButton cash_out;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_out;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("提现");
        bank_name = (TextView) findViewById(R.id.bank_name);
        amount = (AppCompatEditText) findViewById(R.id.amount);
        cash_out = (AlphaButton) findViewById(R.id.cash_out);
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // Joins the two extras into one label; for example, "X" and "1234" display as X（尾号1234）.
        bank_name.setText(getIntent().getStringExtra("bank") + "（尾号" + getIntent().getStringExtra("num") + "）");
        cash_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the format and range of the amount are not.
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(CashOutActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else {
                    cashOut(amount.getText().toString());
                }
            }
        });
    }

    private void cashOut(String money) {
        // The amount and the stored token go out together. An empty token is sent as "" and is not
        // checked here.
        HttpUtil.getCashOut(money, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200) {
                        Toast.makeText(CashOutActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
                        // The screen closes without setting a result code.
                        finish();
                    } else if (jsonObject.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(CashOutActivity.this, "user_token", "");
                        Intent intent = new Intent(CashOutActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        // Other codes are ignored and the typed amount stays in the field.
                        Toast.makeText(CashOutActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The request failed, and the screen stays open for a retry.
                Toast.makeText(CashOutActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Hides the HUD after every reply, including error replies.
                hud.dismiss();
            }
        });
    }
}
