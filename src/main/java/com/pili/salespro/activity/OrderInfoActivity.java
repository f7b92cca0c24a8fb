/*
 * Shows one application's details, found by the launching intent's id extra: a dashboard of
 * elapsed seconds, state colours, manager and product info, and a list of items. It also lets the
 * user copy the ID-card text or withdraw the order. main builds the views and then calls initData.
 * Its reply sets the shared time field and either draws a fixed duration or starts runnable, which
 * adds one second at a time through handler. Pull-to-refresh and onDestroy both remove the pending
 * tick. A successful withdrawal returns result code 10, and a 401 reply from either request clears
 * the stored token and opens the login screen.
 */
package com.pili.salespro.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.OrderInfoAdapter;
import com.pili.salespro.custom.DashboardView;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.AlphaImageButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoActivity extends LcsActivity {

    private RefreshLayout refresh;
    private NestedScrollView main_layout;
    private DashboardView dashboard;
    private TextView number;
    private TextView wait_state;
    private TextView finish_state;
    private TextView text_state;
    private UIRadiusImageView avatar;
    private TextView manager_name;
    private AlphaImageButton message;
    private ImageView icon;
    private TextView product_name;
    private TextView name;
    private TextView amount;
    private TextView cycle;
    private TextView create_time;
    private TextView id_card;
    private TextView copy;
    private AlphaButton revoke;
    /**
     * True until the first value is drawn, so only that draw is animated and later ticks set the
     * value without animation.
     */
    private boolean isAnim = true;
    private KProgressHUD hud;
    private OrderInfoAdapter adapter;
    /**
     * Shared with the adapter; initData clears it and refills it from each successful reply.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private RecyclerView recycler;
    /**
     * Seconds between the application time and either now or the first time. It is read by the
     * ticker, the dashboard state call and the display formatter.
     */
    private long time;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_info;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.order_info));
        initView();
        initData();
    }

    private void initView() {
        refresh = (RefreshLayout) findViewById(R.id.refresh);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        main_layout = (NestedScrollView) findViewById(R.id.main_layout);
        dashboard = (DashboardView) findViewById(R.id.dashboard);
        number = (TextView) findViewById(R.id.number);
        wait_state = (TextView) findViewById(R.id.wait_state);
        finish_state = (TextView) findViewById(R.id.finish_state);
        text_state = (TextView) findViewById(R.id.text_state);
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        manager_name = (TextView) findViewById(R.id.manager_name);
        message = (AlphaImageButton) findViewById(R.id.message);
        icon = (ImageView) findViewById(R.id.icon);
        product_name = (TextView) findViewById(R.id.product_name);
        name = (TextView) findViewById(R.id.name);
        amount = (TextView) findViewById(R.id.amount);
        cycle = (TextView) findViewById(R.id.cycle);
        create_time = (TextView) findViewById(R.id.create_time);
        id_card = (TextView) findViewById(R.id.id_card);
        copy = (TextView) findViewById(R.id.copy);
        revoke = (AlphaButton) findViewById(R.id.revoke);

        recycler.setLayoutManager(new LinearLayoutManager(OrderInfoActivity.this));
        adapter = new OrderInfoAdapter(OrderInfoActivity.this, datas);
        // The list sits inside the outer scroll view handed to refresh, so its own nested
        // scrolling is turned off and it scrolls with the page.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);

        dashboard.setDateStrPattern("{date}");
        dashboard.setValueLevelPattern("{level}");
        refresh.setScorllView(main_layout);
        hud = KProgressHUD.create(OrderInfoActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);

        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops any tick already queued before reloading. Without this, each refresh would
                // start a second ticker and time would advance twice per second.
                handler.removeCallbacks(runnable);
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the text the ID-card view holds at that moment on the clipboard as plain
                // text.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", id_card.getText().toString());
                cm.setPrimaryClip(mClipData);

                Toast.makeText(OrderInfoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message button only shows a toast; it starts no action.
                Toast.makeText(OrderInfoActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });

        revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initRevoke();
            }
        });
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one second and redraws the dashboard with the value split into hours,
            // minutes and seconds. For example, time 3725 gives parts 1, 2 and 5, shown as
            // "1:2:5".
            time++;
            // The split must use the full-width colon that formatLongToTimeStr writes. An ASCII
            // colon would leave a single element, and parts[1] would throw.
            String[] parts = formatLongToTimeStr(time).split("：");
            if (isAnim) {
                dashboard.setValue(parts[0] + ":" + parts[1] + ":" + parts[2], (int) time, true, true);
                isAnim = false;
            } else {
                dashboard.setValue(parts[0] + ":" + parts[1] + ":" + parts[2], (int) time, false, false);
            }
            // Only a positive count keeps the ticker going. A start of -5, from an apply time
            // later than the device clock, is drawn once as -4 and then no further tick is posted.
            if (time > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void initData() {
        // The order id is the intent's id extra, or 0 if it is absent; the token comes from shared
        // preferences.
        HttpUtil.getOrderInfo(getIntent().getIntExtra("id", 0), SharedPrefrenceUtil.getString(OrderInfoActivity.this, "user_token", ""), new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jb = new JSONObject(s);
                    // Only codes 200, 401 and 500 are acted on. Any other code leaves the screen
                    // as it was.
                    if (jb.optInt("code") == 200) {

                        JSONObject data = jb.getJSONObject("data").getJSONObject("userApplicationInfo");

                        number.setText("编号：" + data.optInt("id"));

                        String firstTime = data.optString("firstTime");
                        // The text null, which optString returns for a JSON null, selects the live
                        // count from applyTime; other values show a fixed gap.
                        if (firstTime.equals("null")) {
                            long oldTime = TimeUtils.getDataMi(data.optString("applyTime"));
                            long currentTime = System.currentTimeMillis();
                            // Milliseconds are cut to whole seconds. For example, an apply time
                            // 3,725,400 ms ago gives time 3725.
                            time = (currentTime - oldTime) / 1000;
                            // A reply that lands after the screen is gone starts no tick.
                            if (!isDestroyed()) {
                                handler.postDelayed(runnable, 1000);
                            }
                        } else {

                            long firstTimeMs = TimeUtils.getDataMi(data.optString("firstTime"));
                            long applyTimeMs = TimeUtils.getDataMi(data.optString("applyTime"));
                            // Here the dashboard shows the fixed gap between applyTime and
                            // firstTime, drawn once with animation; no tick is posted.
                            time = (firstTimeMs - applyTimeMs) / 1000;
                            String[] parts = formatLongToTimeStr(time).split("：");
                            dashboard.setValue(parts[0] + ":" + parts[1] + ":" + parts[2], (int) time, true, true);
                        }
                        // Flag 0 with state above 1 hides the withdraw button, and flag 0 with
                        // state 0 or 1 shows it. Flag 1 marks the order as withdrawn. These three
                        // cases pass 1, 0 and 2 to dashboard.setText. Any other flag leaves the
                        // colours, button and state text unchanged.
                        if (data.optInt("withdrawalFlag") == 0) {
                            if (data.optInt("state") > 1) {
                                wait_state.setTextColor(getResources().getColor(R.color.text2));
                                finish_state.setTextColor(getResources().getColor(R.color.text2));
                                revoke.setVisibility(View.GONE);
                                dashboard.setText(1, (int) time);
                            } else {
                                wait_state.setTextColor(getResources().getColor(R.color.text2));
                                finish_state.setTextColor(getResources().getColor(R.color.text1));
                                revoke.setVisibility(View.VISIBLE);
                                dashboard.setText(0, (int) time);
                            }
                            // stateMsg is shown only for flag 0; flag 1 sets its own fixed text.
                            text_state.setText(data.optString("stateMsg"));
                        } else if (data.optInt("withdrawalFlag") == 1) {
                            wait_state.setTextColor(getResources().getColor(R.color.text1));
                            finish_state.setTextColor(getResources().getColor(R.color.text1));
                            revoke.setVisibility(View.GONE);
                            text_state.setText("您已撤单");
                            dashboard.setText(2, (int) time);
                        }

                        Glide.with(OrderInfoActivity.this).load(data.optString("windControlHeadPath")).into(avatar);
                        manager_name.setText(data.optString("windControlName"));
                        Glide.with(OrderInfoActivity.this).load(data.optString("productIcon")).into(icon);
                        product_name.setText(data.optString("productName"));
                        name.setText(data.optString("name"));
                        amount.setText(data.optString("amount") + "万元");
                        cycle.setText(data.optString("cycleInfo"));
                        create_time.setText(data.optString("applyTime"));
                        id_card.setText(data.optString("idCard"));

                        // The list is cleared before refilling, so a refresh replaces the items
                        // instead of appending. If the item array is missing, getJSONArray throws
                        // into the catch after the header fields are already filled.
                        datas.clear();
                        JSONArray array = jb.getJSONObject("data").getJSONArray("userApplicationItem");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        adapter.setOrderInfoAdapter(datas);

                    } else if (jb.optInt("code") == 401) {
                        // A 401 wipes the stored token, so the login screen starts without it, and
                        // then this screen closes.
                        SharedPrefrenceUtil.putString(OrderInfoActivity.this, "user_token", "");
                        Intent intent = new Intent(OrderInfoActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jb.optInt("code") == 500) {
                        Toast.makeText(OrderInfoActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed body or a missing data object is only logged; onAfter still
                    // runs.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(OrderInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success or error, so the spinner and the pull-to-refresh indicator
                // stop on either outcome.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    /**
     * 转换时间显示方式
     */
    public String formatLongToTimeStr(Long time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;

        // The Long is narrowed to int and then split by division. For example, 3725 gives minute
        // 62 and second 5, then hour 1 and minute 2, so the result is 1：2：5. No zero padding is
        // added. The result always has three fields, and a negative value stays whole in the
        // seconds field, so -5 gives 0：0：-5.
        second = time.intValue();
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        timeStr = hour + "：" + minute + "：" + second;
        return timeStr;
    }

    private void initRevoke() {
        // Sends the withdrawal with the same id extra and token that initData uses.
        HttpUtil.revokeOrder(getIntent().getIntExtra("id", 0), SharedPrefrenceUtil.getString(OrderInfoActivity.this, "user_token", ""), new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jb = new JSONObject(s);
                    if (jb.optInt("code") == 200) {
                        Toast.makeText(OrderInfoActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                        // Result code 10 is set before closing, so the launching screen can tell a
                        // completed withdrawal from a plain back press.
                        setResult(10);
                        onBackPressed();
                    } else if (jb.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(OrderInfoActivity.this, "user_token", "");
                        Intent intent = new Intent(OrderInfoActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jb.optInt("code") == 500) {
                        Toast.makeText(OrderInfoActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(OrderInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Only the spinner is hidden here, because a withdrawal is not started by
                // pull-to-refresh.
                hud.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick reposts itself every second, so it is removed with the screen.
        handler.removeCallbacks(runnable);
    }

}
