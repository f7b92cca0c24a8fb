/*
 * Shows one matching record. The id passed by the list screen selects the record, its
 * IntelligentScreen part fills the header texts, and its productList fills the recycler. main
 * calls initView before initData because the reply handler writes to those views. Reply codes are
 * handled as on the list screen: 200 fills the screen, 401 clears the token and opens login, and
 * 500 toasts the server message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MatchingInfoAdapter;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchingInfoActivity extends LcsActivity {

    private KProgressHUD hud;
    private TextView name, date, time, num, tips;
    private RecyclerView recycler;
    private MatchingInfoAdapter adapter;

    /**
     * Only appended to, never cleared. initData runs once per creation of the screen, so rows are
     * not doubled.
     */
    private List<JSONObject> datas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_matching_info;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("匹配详情");
        initView();
        initData();
    }

    private void initView() {
        name = (TextView) findViewById(R.id.name);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        num = (TextView) findViewById(R.id.num);
        tips = (TextView) findViewById(R.id.tips);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MatchingInfoAdapter(this, datas);
        recycler.setAdapter(adapter);

        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);
    }

    private void initData() {
        // A missing "id" extra gives 0, which is sent as is.
        HttpUtil.getMatchingInfo(getIntent().getIntExtra("id", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONObject screen = object.getJSONObject("data").getJSONObject("IntelligentScreen");
                        name.setText(screen.optString("name"));
                        num.setText(screen.optString("num"));
                        // The same createTime string feeds both fields: getMonthAndDay fills date
                        // and getTimeAndBranch fills time.
                        date.setText(TimeUtils.getMonthAndDay(screen.optString("createTime")));
                        time.setText(TimeUtils.getTimeAndBranch(screen.optString("createTime")));

                        JSONArray array = object.getJSONObject("data").getJSONArray("productList");
                        for (int i = 0; i < array.length(); i++) datas.add(array.getJSONObject(i));
                        adapter.setMatchingInfoAdapter(datas);
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(MatchingInfoActivity.this, "user_token", "");
                        Intent intent = new Intent(MatchingInfoActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        // finish removes this screen, so pressing back from login does not return
                        // to it.
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(MatchingInfoActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors, such as a missing IntelligentScreen or productList, are only
                    // logged. Header fields set before the error keep their values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport or HTTP failure shows a fixed "server did not respond" toast.
                Toast.makeText(MatchingInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Dismisses the HUD after both success and error.
                hud.dismiss();
            }
        });
    }
}
