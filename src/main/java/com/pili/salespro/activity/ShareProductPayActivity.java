/*
 * Shows a price and product name passed in by the caller and lets the user pick one of two
 * mutually exclusive payment options. For the WeChat option it asks the server to create an order,
 * keeps the returned order id in orderId, and fills a WeChat PayReq from the same response. The
 * pay result comes back later as a broadcast through pollingBroadcastReceiver. On success the
 * activity reports orderId to the server and, on a 200 reply, opens the result screen, sets
 * RESULT_OK and finishes. One progress HUD is shown around each request and dismissed after it.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ShareProductPayActivity extends LcsActivity{

    private TextView money,product_name;
    private RelativeLayout item_wechat,item_alipay;
    private CheckBox wechat, alipay;
    private AlphaButton btn_pay;
    private IWXAPI api;

    /**
     * Registered in initView and unregistered in onDestroy, so broadcasts are only handled while
     * the activity exists; each one is forwarded through pollingReceiverListener to doReceiver.
     */
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    private KProgressHUD hud;
    /**
     * Set only from a successful order response in WXPay and read when a pay-result broadcast
     * arrives; it is still null if a result broadcast comes before any order was created.
     */
    private String orderId;

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.unlock_pay));
        // initView must run first because initData writes into the TextViews that initView looks
        // up.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_product_pay;
    }

    private void initView(){
        money = (TextView) findViewById(R.id.money);
        product_name = (TextView) findViewById(R.id.product_name);
        item_wechat = (RelativeLayout) findViewById(R.id.item_wechat);
        item_alipay = (RelativeLayout) findViewById(R.id.item_alipay);
        wechat = (CheckBox) findViewById(R.id.wechat);
        alipay = (CheckBox) findViewById(R.id.alipay);
        btn_pay = (AlphaButton) findViewById(R.id.btn_pay);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        // pollingReceiverListener is an instance field initializer, so it already holds its
        // listener when main() reaches this line and before the receiver is registered.
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        pollingBroadcastReceiver.registerReceiver(this);
        // One HUD is built here and reused by both the order request and the result-report
        // request.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        setStatusBar(true,true);

        item_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row only ever checks the box, never unchecks it; the checkbox's own
                // listener then clears the other option.
                wechat.setChecked(true);
            }
        });

        item_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay.setChecked(true);
            }
        });

        // These two listeners keep at most one box checked; unchecking one never checks the other,
        // so both can end up unchecked, which the pay button reports with a toast.
        wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    alipay.setChecked(false);
                }
            }
        });

        alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    wechat.setChecked(false);
                }
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: no choice gives a prompt, WeChat starts a payment, and
                // the other option only shows a toast and sends no request.
                if (!wechat.isChecked() && !alipay.isChecked()) {
                    Toast.makeText(ShareProductPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else if (wechat.isChecked()) {
                    WXPay();
                } else if (alipay.isChecked()) {
                    Toast.makeText(ShareProductPayActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData(){
        // The "money" extra must be a decimal string such as "9.90", because WXPay later parses
        // the amount back out of this TextView.
        money.setText(getIntent().getStringExtra("money"));
        product_name.setText(getIntent().getStringExtra("name"));
    }

    private void WXPay() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", 1);
            // The amount is parsed from the displayed text, so "9.90" becomes 9.90. Empty or
            // non-numeric text throws here; the outer catch swallows it, and then no request is
            // sent and no HUD is shown.
            jsonObject.put("amount", new BigDecimal(money.getText().toString()));
            jsonObject.put("type", 2);
            // A missing "pid" extra sends 0.
            jsonObject.put("functionId", getIntent().getIntExtra("pid",0));
            jsonObject.put("msg", "产品解锁");
            // The token is read from shared preferences and is an empty string if none was stored.
            HttpUtil.setPay(jsonObject.toString(), SharedPrefrenceUtil.getString(ShareProductPayActivity.this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // onBefore shows the HUD and onAfter dismisses it, whether the request
                    // succeeded or failed.
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // Only codes 200 and 500 are handled; any other code leaves the screen
                        // unchanged with no message.
                        if (json.optInt("code") == 200) {
                            // The order id is stored before WeChat is launched so that doReceiver
                            // can report it when the result broadcast arrives.
                            orderId = json.getJSONObject("data").optString("orderId");
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            PayReq request = new PayReq(); //调起微信APP的对象
                            // Each PayReq field is copied from the key of the same name under
                            // "data". optString gives an empty string for a missing key, but a
                            // missing "data" object throws and is caught below, so sendReq is then
                            // never called.
                            request.appId = json.getJSONObject("data").optString("appid");
                            request.partnerId = json.getJSONObject("data").optString("partnerid");
                            request.prepayId = json.getJSONObject("data").optString("prepayid");
                            request.packageValue = json.getJSONObject("data").optString("package");
                            request.nonceStr = json.getJSONObject("data").optString("noncestr");
                            request.timeStamp = json.getJSONObject("data").optString("timestamp");
                            request.sign = json.getJSONObject("data").optString("sign");
                            // sendReq only hands the request to WeChat; the outcome arrives later
                            // as a broadcast handled by doReceiver.
                            api.sendReq(request);
                        } else if (json.optInt("code") == 500) {
                            Toast.makeText(ShareProductPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(ShareProductPayActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doReceiver(context, intent);
        }
    };

    private void doReceiver(Context context, Intent intent) {
        String action = intent.getAction();
        // The HUD is dismissed for every broadcast, before its action is even checked.
        hud.dismiss();
        if (action.equals("com.lhave.smartstudents.pay_result")) {
            // A missing "code" extra defaults to 99, so only an explicit 0 counts as a successful
            // payment.
            int result = intent.getIntExtra("code", 99);
            if (result == 0) {
                try {
                    Log.d("ShareProductPayActivity","微信支付成功");
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", orderId);
                    // This re-reads the same extra, so the message sent is always "0" on this
                    // path.
                    jsonObject.put("message", String.valueOf(intent.getIntExtra("code", 99)));
                    HttpUtil.searchsSync(jsonObject.toString(), SharedPrefrenceUtil.getString(ShareProductPayActivity.this, "user_token", ""), new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(s);
                                if (json.optInt("code") == 200) {
                                    // This local intent shadows the broadcast intent parameter of
                                    // doReceiver.
                                    Intent intent = new Intent(ShareProductPayActivity.this, HouseAssessPayResultActivity.class);
                                    startActivity(intent);
                                    // setResult is called before finish so the calling activity
                                    // receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (json.optInt("code") == 500) {
                                    Toast.makeText(ShareProductPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(ShareProductPayActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            hud.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This matches the registration in initView; without it the receiver would outlive the
        // activity.
        pollingBroadcastReceiver.unregisterReceiver(this);
    }
}
