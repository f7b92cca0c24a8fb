/*
 * Lists the customer managers of one store and returns the chosen one to the caller. main sets up
 * the list and calls initData right away. initData fetches the managers for the "sid" extra with
 * the stored token and refills datas. A tap sets result 20 with the row's realName as "name" and
 * its integer uid as "uid", then finishes.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.ManagerAdapter;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Picks the customer manager of the store "sid". Result code 20 carries "name" and "uid".
 */
public class ManagerActivity extends LcsActivity {

    private RecyclerView recycler;
    private ManagerAdapter adapter;
    /**
     * Shared with ManagerAdapter and refilled in place by initData.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("选择客户经理");
        recycler = (RecyclerView) findViewById(R.id.recycler);
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManagerAdapter(this, datas);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new ManagerAdapter.OnClickListener() {
            @Override
            public void OnItem(List<JSONObject> datas, int p) {
                Intent intent = new Intent();
                intent.putExtra("name", datas.get(p).optString("realName"));
                intent.putExtra("uid", datas.get(p).optInt("uid"));
                setResult(20, intent);
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // A missing "sid" extra is sent as 0.
        HttpUtil.getManager(getIntent().getIntExtra("sid", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Replaced only on code 200; other answers leave the list as it was.
                        datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        adapter.setManagerAdapter(datas);
                    } else if (jsonObject.optInt("code") == 401) {
                        // The token is overwritten, login is opened with type "login" and this
                        // picker closes without setting a result, so the caller receives
                        // RESULT_CANCELED.
                        SharedPrefrenceUtil.putString(ManagerActivity.this, "user_token", "");
                        Intent intent = new Intent(ManagerActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(ManagerActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ManagerActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Closes the spinner after success and error alike.
                hud.dismiss();
            }
        });
    }
}
