/*
 * Shows the user's team figures: an avatar, today's additions, total additions and a list of
 * related contacts. All of these come from one token-authenticated request made when the screen
 * opens. initView builds the list, adapter and progress HUD before initData runs, because the
 * response handler writes into those views. The title-bar button opens a web page in WebActivity.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.ConnectionsAdapter;
import com.pili.salespro.custom.NumAnim;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionsActivity extends LcsActivity {
    private TextView right;
    private TextView text_today;
    private TextView text_invite;
    private UIRadiusImageView avatar;
    private RecyclerView recycler;
    /**
     * Draws 1dp separators in the background6 colour between rows.
     */
    private DividerItemDecoration ListItemDivider;
    private ConnectionsAdapter adapter;
    /**
     * Shared with ConnectionsAdapter and filled with the raw JSON objects of the response, which
     * the adapter reads directly.
     */
    private List<JSONObject> datas = new ArrayList<>();

    private KProgressHUD hud;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_connections;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.connections));
        initView();
        initData();
    }

    private void initView() {
        right = (TextView)findViewById(R.id.right);
        text_today = (TextView)findViewById(R.id.text_today);
        text_invite = (TextView)findViewById(R.id.text_invite);
        avatar = (UIRadiusImageView)findViewById(R.id.avatar);
        recycler = (RecyclerView)findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        ListItemDivider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                DensityUtils.dip2px(this, 1), getResources().getColor(R.color.background6));
        recycler.addItemDecoration(ListItemDivider);
        adapter = new ConnectionsAdapter(this, datas);
        recycler.setAdapter(adapter);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        right.setText("发展团队");
        right.setTextColor(getResources().getColor(R.color.text2));
        setStatusBar(true, true);

        // Opens WebActivity with a fixed address passed in the "url" extra.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectionsActivity.this, WebActivity.class);
                intent.putExtra("url", "https://www.sales-team.example/");
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the contact data and fills the header and list. Code 200 populates the view, 401
     * sends the user to login, 500 shows the server's message, and any other code is ignored.
     */
    private void initData() {
        HttpUtil.getContacts(SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        // Every field is read from the "data" object; a missing "data" or
                        // "parentList" throws into the catch below and leaves the screen as it
                        // was.
                        Glide.with(ConnectionsActivity.this).load(object.getJSONObject("data").optString("headPath")).into(avatar);
                        // Counts animate up to their values with 500 as the animation length;
                        // optInt yields 0 when a key is absent.
                        NumAnim.startNoFromatAnim(text_today, object.getJSONObject("data").optInt("todayAdd"), 500);
                        NumAnim.startNoFromatAnim(text_invite, object.getJSONObject("data").optInt("totalAdd"), 500);

                        JSONArray jsonArray =object.getJSONObject("data").getJSONArray("parentList");
                        // Items are appended to datas; main calls initData only once, so the list
                        // is filled a single time per screen.
                        for (int i=0;i<jsonArray.length();i++) {
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        adapter.setConnectionsAdapter(datas);
                    } else if (object.optInt("code") == 401) {
                        // Clearing the stored token and finishing this screen forces a fresh
                        // login.
                        SharedPrefrenceUtil.putString(ConnectionsActivity.this, "user_token", "");
                        Intent intent = new Intent(ConnectionsActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(ConnectionsActivity.this,
                                object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ConnectionsActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success or failure so the HUD never stays on screen.
                hud.dismiss();
            }
        });
    }
}
