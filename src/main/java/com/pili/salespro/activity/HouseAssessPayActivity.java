/*
 * Lets the user pick a house assessment package and pay for it through WeChat. On start it fetches
 * the price list for the function id passed as the "tid" extra. It splits the entries by their
 * "type" field between the two pager fragments and shows only the tabs that have data. Picking an
 * entry stores a tool type and count and writes the price into money. The pay button reads that
 * text back as the amount, asks the server for a prepay order and hands the returned fields to the
 * WeChat SDK. The result comes back as a broadcast through the polling receiver, is confirmed with
 * the server, and then the result page opens.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.pay.FrequencyPayFragment;
import com.pili.salespro.fragment.pay.MonthPayFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener, so swiping between the two fragments keeps the title radio
 * buttons and the shown price in step.
 */
public class HouseAssessPayActivity extends LcsActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewpager;
    private MainViewPageAdapter adapter;
    private RadioGroup radiogroup;
    private AppCompatRadioButton title_left, title_right;
    /**
     * Raised in initData when the price list has entries for the frequency page or the month page;
     * they decide which title tabs become visible.
     */
    private boolean isMonth = false, isFrequency = false;
    private CheckBox wechat, alipay, balance, check_agreement;
    private AlphaButton pay_btn;
    private TextView money, agreement;
    private LinearLayout item_wechat, item_alipay, item_balance;
    /**
     * One spinner shared by all three requests; each request shows it in onBefore and hides it in
     * onAfter, which runs after both success and error.
     */
    private KProgressHUD hud;
    /**
     * Index 0 is always the MonthPayFragment and index 1 the FrequencyPayFragment; the casts in
     * initView, initData and onPageSelected depend on this order.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    /**
     * Set by the fragment item listeners (type 1 from the month page, 2 from the frequency page)
     * and sent as toolType and num in WXPay; both stay 0 until an item is picked.
     */
    private int type, count;
    private IWXAPI api;
    /**
     * Delivers the payment result broadcast to pollingReceiverListener; it is registered in
     * initView and unregistered in onDestroy.
     */
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    /**
     * Written from the prepay response in WXPay and sent back in doResult, so it holds a value
     * only after a prepay request has returned code 200.
     */
    private String orderId;

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.assess_pay));
        // initView must run before initData because the request callbacks use the hud, the
        // fragments and the title buttons created there.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_house_assess_pay;
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        title_left = (AppCompatRadioButton) findViewById(R.id.title_left);
        title_right = (AppCompatRadioButton) findViewById(R.id.title_right);
        item_wechat = (LinearLayout) findViewById(R.id.item_wechat);
        item_alipay = (LinearLayout) findViewById(R.id.item_alipay);
        item_balance = (LinearLayout) findViewById(R.id.item_balance);
        wechat = (CheckBox) findViewById(R.id.wechat);
        alipay = (CheckBox) findViewById(R.id.alipay);
        balance = (CheckBox) findViewById(R.id.balance);
        check_agreement = (CheckBox) findViewById(R.id.check_agreement);
        pay_btn = (AlphaButton) findViewById(R.id.pay_btn);
        money = (TextView) findViewById(R.id.money);
        agreement = (TextView) findViewById(R.id.agreement);
        // Adding the month page first makes it pager position 0, which the RadioGroup listener and
        // onPageSelected rely on.
        pages.add(new MonthPayFragment(this));
        pages.add(new FrequencyPayFragment(this));
        adapter = new MainViewPageAdapter(this, pages);
        viewpager.setAdapter(adapter);
        // With the activity as page listener, swipes go through onPageSelected, the same path as
        // taps on the title buttons.
        viewpager.addOnPageChangeListener(this);
        // Registered here and kept until onDestroy, so result broadcasts reach doResult for as
        // long as this screen exists.
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        pollingBroadcastReceiver.registerReceiver(this);
        //准备loading效果
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // The third argument is the SDK's signature-check flag; the app is registered with the
        // same id again just before each payment request in WXPay.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //设置状态栏
        setStatusBar(true, true);
        //RadioGroup选中事件监听
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Moving the pager fires onPageSelected, which re-checks the matching title button
                // and resets the price to "¥ 0.00".
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.title_left:
                        //设置vp滑动到月优惠
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.title_right:
                        //设置vp滑动到长期优惠
                        viewpager.setCurrentItem(1);
                        break;
                }
            }
        });
        //月优惠点击事件监听
        ((MonthPayFragment) pages.get(0)).setOnItemClickListener(new MonthPayFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                type = 1;//将房产评估功能设置月收费类型
                // optInt yields 0 when the entry has no count field. The price text keeps the "¥ "
                // prefix because WXPay strips exactly that prefix to get the amount.
                count = datas.get(position).optInt("count");//设置房产评估次数
                //设置展示的金额
                money.setText("¥ " + datas.get(position).optString("presentPrice"));
            }
        });
        //长期优惠点击事件监听
        ((FrequencyPayFragment) pages.get(1)).setOnItemClickListener(new FrequencyPayFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                type = 2;//将房产评估功能设置长期收费类型
                // For example, tapping an entry {count:10, presentPrice:"199.00"} sets type 2 and
                // count 10 and shows "¥ 199.00".
                count = datas.get(position).optInt("count");//设置房产评估次数
                //设置展示的金额
                money.setText("¥ " + datas.get(position).optString("presentPrice"));
            }
        });
        //确认支付按钮点击事件监听
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a package, then a payment method, then the agreement.
                // "No package" is detected by exact text, so any package whose presentPrice is
                // "0.00" is treated as no selection. Only WeChat leads to a request; the other two
                // methods just show a toast.
                if (money.getText().toString().equals("¥ 0.00"))
                    //判断是否有选择的优惠套餐
                    Toast.makeText(HouseAssessPayActivity.this, "请先选择开通服务", Toast.LENGTH_SHORT).show();
                else if (wechat.isChecked() || alipay.isChecked() || balance.isChecked()) {
                    //判断是否有选择的费用支付方式
                    if (check_agreement.isChecked()) {
                        //判断是否同意用户协议
                        if (wechat.isChecked())
                            //调用微信支付
                            WXPay();
                        else if (alipay.isChecked())
                            //调用支付宝支付
                            Toast.makeText(HouseAssessPayActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
                        else if (balance.isChecked())
                            //调用余额支付
                            Toast.makeText(HouseAssessPayActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
                    } else {
                        //提示要先同意用户协议
                        Toast.makeText(HouseAssessPayActivity.this, "请先同意用户服务协议", Toast.LENGTH_SHORT).show();
                    }
                } else
                    //提示要先选择支付方式
                    Toast.makeText(HouseAssessPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();

            }
        });
        //支付方式-微信支付点击事件监听（整个item进行点击）
        item_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a row only ever checks its box, never unchecks it; the checkbox listener
                // below then clears the other two methods.
                wechat.setChecked(true);
            }
        });
        //支付方式-支付宝支付点击事件监听（整个item进行点击）
        item_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipay.setChecked(true);
            }
        });
        //支付方式-余额支付点击事件监听（整个item进行点击）
        item_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balance.setChecked(true);
            }
        });
        //支付方式-微信支付选择事件监听(单独的选择框)
        wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //回调函数处理事件
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //判断当前按钮是否为选中状态
                if (checked) {
                    //将另外两个支付方式设置成非选中状态(保证三个支付方式互斥)
                    alipay.setChecked(false);
                    // Unchecking the other boxes fires their listeners with checked false, which
                    // do nothing, so the mutual exclusion never cascades.
                    balance.setChecked(false);
                }
            }
        });
        //支付方式-支付宝支付选择事件监听(单独的选择框)
        alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //回调函数处理事件
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //判断当前按钮是否为选中状态
                if (checked) {
                    //将另外两个支付方式设置成非选中状态(保证三个支付方式互斥)
                    wechat.setChecked(false);
                    balance.setChecked(false);
                }
            }
        });
        //支付方式-余额支付选择事件监听(单独的选择框)
        balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //回调函数处理事件
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //判断当前按钮是否为选中状态
                if (checked) {
                    //将另外两个支付方式设置成非选中状态(保证三个支付方式互斥)
                    wechat.setChecked(false);
                    alipay.setChecked(false);
                }
            }
        });
    }

    /**
     * Loads prices for the "tid" extra (0 when absent) using the stored user token, or an empty
     * string when no token is saved.
     */
    private void initData() {
        //获取房产评估功能费用设置信息
        HttpUtil.getCost(getIntent().getIntExtra("tid", 0),
                SharedPrefrenceUtil.getString(HouseAssessPayActivity.this, "user_token", ""),
                new StringCallback() {
                    //请求发起前调用的事件
                    @Override
                    public void onBefore(BaseRequest request) {
                        hud.show();
                    }

                    //成功的回调
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Only codes 200, 401 and 500 are handled; any other code leaves both
                            // pages empty with no message.
                            if (json.optInt("code") == 200) {
                                //创建月优惠信息集合
                                List<JSONObject> monthDatas = new ArrayList<>();
                                //创建长期优惠信息集合
                                List<JSONObject> frequencyDatas = new ArrayList<>();
                                //获取data数据
                                JSONArray data = json.getJSONArray("data");
                                //循环整个所有房产评估功能信息集合(组合出来两个集合，一个是月优惠，另一个是长期优惠)
                                for (int i = 0; i < data.length(); i++) {
                                    // Entries of type 1 go to the frequency page and entries of
                                    // type 2 to the month page; any other type is dropped. For
                                    // example [{type:1},{type:2},{type:3}] gives one entry to each
                                    // page and ignores the third.
                                    if (data.getJSONObject(i).optInt("type") == 1) {
                                        //添加长期优惠的功能数据
                                        isFrequency = true;
                                        frequencyDatas.add(data.getJSONObject(i));
                                    } else if (data.getJSONObject(i).optInt("type") == 2) {
                                        //添加月优惠的功能数据
                                        isMonth = true;
                                        // The frequency block runs before the month block, so when
                                        // both lists have entries the pager ends on page 0. The
                                        // frequency page is shown first only when there are no
                                        // month entries.
                                        monthDatas.add(data.getJSONObject(i));
                                    }
                                }
                                //判断是否有长期优惠的功能数据
                                if (isFrequency) {
                                    //将长期优惠显示
                                    title_right.setVisibility(View.VISIBLE);
                                    //设置长期优惠的功能数据
                                    ((FrequencyPayFragment) pages.get(1)).setData(frequencyDatas);
                                    //默认展示长期优惠
                                    viewpager.setCurrentItem(1);
                                }
                                //判断是否有月优惠的功能数据
                                if (isMonth) {
                                    //将月优惠显示
                                    title_left.setVisibility(View.VISIBLE);
                                    //设置月优惠的功能数据
                                    ((MonthPayFragment) pages.get(0)).setData(monthDatas);
                                    //默认展示月优惠
                                    viewpager.setCurrentItem(0);
                                }
                            } else if (json.optInt("code") == 401) {
                                //用户身份过期，清除用户Token并跳到登录界面
                                SharedPrefrenceUtil.putString(HouseAssessPayActivity.this, "user_token", "");
                                // The token is cleared before LoginActivity opens, and finish
                                // removes this screen so back cannot return to a page that needs a
                                // session.
                                Intent i = new Intent(HouseAssessPayActivity.this, LoginActivity.class);
                                i.putExtra("type", "login");
                                startActivity(i);
                                finish();
                            } else if (json.optInt("code") == 500) {
                                //请求失败提示
                                Toast.makeText(HouseAssessPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing "data" array ends here with only a stack
                            // trace, leaving the pages empty.
                            e.printStackTrace();
                        }
                    }

                    //错误的回调
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        //请求失败提示
                        Toast.makeText(HouseAssessPayActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    //无论成功或失败都会回调的通知
                    @Override
                    public void onAfter(String s, Exception e) {
                        hud.dismiss();
                    }
                });
    }

    /**
     * Set up when the object is constructed, so it already exists when initView hands it to the
     * receiver.
     */
    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context, intent);
        }
    };

    //微信支付的支付结果回调解析
    private void doResult(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.lhave.smartstudents.pay_result")) {
            if (intent != null) {
                // A code extra of 0 means WeChat reported success; a missing extra reads as 99, so
                // nothing further happens.
                if (intent.getIntExtra("code", 99) == 0) {
                    //微信支付成功
                    try {
                        Log.d("HouseAssessActivity", "微信支付成功");
                        JSONObject j = new JSONObject();
                        j.put("orderId", orderId);
                        // The confirmation body carries the order id stored by WXPay and the
                        // result code as a string, which on this path is always "0".
                        j.put("message", String.valueOf(intent.getIntExtra("code", 99)));
                        //请求结果查询接口，确认最终支付结果
                        HttpUtil.searchsSync(j.toString(),
                                SharedPrefrenceUtil.getString(HouseAssessPayActivity.this, "user_token", ""),
                                new StringCallback() {
                                    //请求发起前调用的事件
                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        // The same shared spinner covers the confirmation request.
                                        hud.show();
                                    }

                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        try {
                                            JSONObject json = new JSONObject(s);

                                            // Only a 200 opens the result page; finishing this
                                            // screen keeps back from reopening the payment form.
                                            if (json.optInt("code") == 200) {
                                                Intent intent = new Intent(HouseAssessPayActivity.this, HouseAssessPayResultActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else if (json.optInt("code") == 500) {
                                                //请求失败提示信息
                                                Toast.makeText(HouseAssessPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //错误的回调
                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        //请求失败提示信息
                                        Toast.makeText(HouseAssessPayActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                    }

                                    //无论成功或失败都会回调的通知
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
    }

    //微信支付服务
    private void WXPay() {
        try {
            JSONObject j = new JSONObject();
            j.put("channel", 1);//支付渠道
            // The amount is read back from the display text: "¥ 99.00" loses its "¥ " prefix and
            // becomes the BigDecimal 99.00.
            j.put("amount", new BigDecimal(money.getText().toString().replace("¥ ", "")));//交易金额
            j.put("type", 1);//交易类型
            // The same "tid" extra that initData used to load the prices.
            j.put("functionId", getIntent().getIntExtra("tid", 0));//功能Id标识
            j.put("toolType", type);//工具类型
            j.put("num", count);//每个功能标签的次数
            j.put("msg", "房产评估");//应用描述
            // The body goes out as a JSON string together with the stored user token.
            HttpUtil.setPay(j.toString(),
                    SharedPrefrenceUtil.getString(HouseAssessPayActivity.this, "user_token", ""),
                    new StringCallback() {
                        //请求发起前调用的事件
                        @Override
                        public void onBefore(BaseRequest request) {
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(s);

                                if (json.optInt("code") == 200) {
                                    // The order id is stored before the WeChat app opens, so
                                    // doResult can send it with the confirmation request.
                                    orderId = json.getJSONObject("data").optString("orderId");
                                    //调用微信支付
                                    api.registerApp("YOUR_WECHAT_APP_ID");
                                    PayReq request = new PayReq();
                                    // Each PayReq field is copied from the matching lower-case key
                                    // in the server's data object (appid, partnerid, prepayid,
                                    // package, noncestr, timestamp, sign).
                                    request.appId = json.getJSONObject("data").optString("appid");
                                    request.partnerId = json.getJSONObject("data").optString("partnerid");
                                    request.prepayId = json.getJSONObject("data").optString("prepayid");
                                    request.packageValue = json.getJSONObject("data").optString("package");
                                    request.nonceStr = json.getJSONObject("data").optString("noncestr");
                                    request.timeStamp = json.getJSONObject("data").optString("timestamp");
                                    request.sign = json.getJSONObject("data").optString("sign");
                                    // sendReq only hands the request to the WeChat app; the
                                    // outcome arrives later as a broadcast handled by doResult.
                                    api.sendReq(request);
                                } else if (json.optInt("code") == 500) {
                                    //请求失败提示信息
                                    Toast.makeText(HouseAssessPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            //请求失败提示信息
                            Toast.makeText(HouseAssessPayActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }

                        //无论成功或失败都会回调的通知
                        @Override
                        public void onAfter(String s, Exception e) {
                            hud.dismiss();
                        }
                    });
        } catch (Exception e) {
            // Reached when the amount text cannot be parsed as a number or the JSON body cannot be
            // built; in that case no request is sent.
            e.printStackTrace();
        }
    }

    //跳转到房产评估结果页
    private void initAssess() {
        // Opens the result page and closes this one, the same steps the confirmation success path
        // in doResult performs inline.
        Intent intent = new Intent(HouseAssessPayActivity.this, HouseAssessPayResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in initView; after it, result broadcasts are no longer
        // delivered to this activity.
        super.onDestroy();
        //将监听器从系统中移除
        pollingBroadcastReceiver.unregisterReceiver(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs on every page change, including changes started by the title buttons and by
     * setCurrentItem in initData. Resetting the price and clearing the fragment's selection means
     * a package picked on the other page can't be paid for after switching. type and count still
     * keep their last values until a new item is picked.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            title_left.setChecked(true);
            title_right.setChecked(false);
            //设置默认的费用提示
            money.setText("¥ 0.00");
            //清除PAGE以选中状态
            ((MonthPayFragment) pages.get(position)).setNoCheck();
        } else if (position == 1) {
            title_left.setChecked(false);
            title_right.setChecked(true);
            //设置默认的费用提示
            money.setText("¥ 0.00");
            //清除PAGE以选中状态
            ((FrequencyPayFragment) pages.get(position)).setNoCheck();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
