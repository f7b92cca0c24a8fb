/*
 * Shows the user's bank card, taking the number and a base64 bank image from the launching intent,
 * with a change-card action in the title bar. Tapping it fetches the user's verification status
 * with the stored token. An unverified user is sent to AttestationActivity. Otherwise
 * ChangeBankCardActivity opens with the verified name and card number. A public static field is
 * set to this instance in main, and no code here clears it.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class BankCardActivity extends LcsActivity {
    private TextView right;
    private TextView card_number;
    private ImageView bank_image;

    private KProgressHUD hud;
    /**
     * Static handle to the live instance so other screens can reach it.
     */
    public static BankCardActivity getActivity = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backcard;
    }

    @Override
    protected void main() {
        super.main();
        getActivity = this;
        setTitle(getResources().getString(R.string.bankcard));
        initView();
        initData();
    }

    private void initView() {
        right = (TextView) findViewById(R.id.right);
        right.setText("更换银行卡");
        right.setTextColor(getResources().getColor(R.color.text2));

        card_number = (TextView) findViewById(R.id.card_number);
        bank_image = (ImageView) findViewById(R.id.bank_image);

        setStatusBar(true,true);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAttestation();
            }
        });
    }

    private void initData() {
        // Reads the extras card_number and bankimg; bankimg is decoded to a bitmap by
        // Util.base64ToBitmap.
        card_number.setText(getIntent().getStringExtra("card_number"));
        bank_image.setImageBitmap(Util.base64ToBitmap(getIntent().getStringExtra("bankimg")));
    }

    private void getAttestation() {
        HttpUtil.getAttestation(SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(BankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject responseJson = new JSONObject(s);
                    if (responseJson.optInt("code") == 200) {
                        // A realNameFlag of 0 counts as unverified. So does a missing flag,
                        // because optInt returns 0 for it.
                        if (responseJson.getJSONObject("data").optInt("realNameFlag") == 0) {
                            Intent intent = new Intent(BankCardActivity.this, AttestationActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(BankCardActivity.this, ChangeBankCardActivity.class);
                            // The verified name and card number go on as the extras "name" and
                            // "idcard".
                            intent.putExtra("name",responseJson.getJSONObject("data").optString("realName"));
                            intent.putExtra("idcard",responseJson.getJSONObject("data").optString("idCard"));
                            startActivity(intent);
                        }
                    } else if (responseJson.optInt("code") == 401) {
                        // On 401 the stored token is cleared, login opens with type "login", and
                        // this screen finishes.
                        SharedPrefrenceUtil.putString(BankCardActivity.this, "user_token", "");
                        Intent intent = new Intent(BankCardActivity.this, LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    } else if (responseJson.optInt("code") == 500) {
                        Toast.makeText(BankCardActivity.this, responseJson.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    // A reply that is not JSON, or a 200 without a data object, is only logged.
                    e.printStackTrace();
                }
            }
        });
    }
}
