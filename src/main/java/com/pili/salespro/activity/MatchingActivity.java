/*
 * Shows the signed-in user's matching records as a paged list fetched with the stored user token.
 * main runs initView before initData, because the network callbacks use the views, adapter and HUD
 * that initView sets up. initData loads page 1 and replaces the rows, pull-to-refresh repeats it,
 * and load-more calls initLoad to append the next page, with index tracking the last page
 * appended. Both loaders treat the reply code the same way: 200 fills the list, 401 clears the
 * token and opens login, and 500 toasts the server message. Tapping a row opens the detail screen
 * with that row's id.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MatchingAdapter;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchingActivity extends LcsActivity {

    private KProgressHUD hud;
    private RefreshLayout refresh;
    private RelativeLayout no_data;
    private RecyclerView recycler;
    private DividerItemDecoration ListItemDivider;
    private MatchingAdapter adapter;
    /**
     * Page number of the last page loaded. Starts at 1, so the first load-more asks for page 2.
     */
    private int index = 1;

    /**
     * Row store shared by the adapter, which is built with this very list, and by both loaders,
     * which clear or append to it in place before handing it to setMatchingAdapter.
     */
    private List<JSONObject> datas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_matching;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("我的匹配");
        initView();
        initData();
    }

    private void initView() {
        refresh = (RefreshLayout) findViewById(R.id.refresh);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        ListItemDivider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                DensityUtils.dip2px(this, 1.0f), getResources().getColor(R.color.background6));
        recycler.addItemDecoration(ListItemDivider);
        adapter = new MatchingAdapter(this, datas);
        recycler.setAdapter(adapter);
        refresh.setScorllView(recycler);

        // Only initData shows this HUD, so the first load and refresh dim the screen while
        // load-more does not.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);

        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // initData always asks for page 1, so resetting index here makes the next
                // load-more ask for page 2 again; the reset runs before the asynchronous reply
                // arrives.
                index = 1;
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; index advances only once its rows arrive, so a failed
                // load-more asks for the same page again.
                initLoad(index + 1);
            }
        });

        adapter.setOnItemClickListener(new MatchingAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> list, int pos) {
                Intent intent = new Intent(MatchingActivity.this, MatchingInfoActivity.class);
                // optInt yields 0 when the row has no "id", and the detail screen also falls back
                // to 0 when the extra is absent.
                intent.putExtra("id", list.get(pos).optInt("id"));
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches page 1 and replaces every row; used for the first load and for pull-to-refresh.
     * Reply codes other than 200, 401 and 500 change nothing on screen.
     */
    private void initData() {
        HttpUtil.getMatching(1, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("rows");
                        // Clearing first keeps a refresh from duplicating rows already shown.
                        datas.clear();
                        for (int i = 0; i < array.length(); i++) datas.add(array.getJSONObject(i));
                        // An empty first page swaps the list for the no_data placeholder; the list
                        // comes back as soon as a later reply has rows.
                        if (datas.size() > 0) {
                            adapter.setMatchingAdapter(datas);
                            recycler.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else if (object.optInt("code") == 401) {
                        // The token is blanked, so later reads of "user_token" get an empty
                        // string. Login then opens with type "login", and finish drops this
                        // screen.
                        SharedPrefrenceUtil.putString(MatchingActivity.this, "user_token", "");
                        Intent intent = new Intent(MatchingActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(MatchingActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks data.rows is only logged, and rows already
                    // shown stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(MatchingActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Called after success and error alike, so the HUD and the refresh spinner are
                // released either way.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }


    /**
     * Appends that page without the progress dialog. An empty page leaves the list and its
     * visibility untouched.
     */
    private void initLoad(int page) {
        HttpUtil.getMatching(page, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("rows");
                        // Appends without clearing, so rows from earlier pages stay in place.
                        for (int i = 0; i < array.length(); i++) datas.add(array.getJSONObject(i));
                        adapter.setMatchingAdapter(datas);
                        // Advances only on code 200, even for an empty page. After page 1, index
                        // is 1 and load-more asks for page 2. Success makes index 2, so the next
                        // load-more asks for page 3.
                        index++;
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(MatchingActivity.this, "user_token", "");
                        Intent intent = new Intent(MatchingActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(MatchingActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(MatchingActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                refresh.completeLoadMore();
            }
        });
    }
}
