/*
 * Lists shared products fetched page by page from the server, filtered by type, enpId and
 * commission, with pull-to-refresh and load-more. initData stores the filter and page, fetches
 * that page, replaces the list and toggles the empty view. LoadData fetches a later page and
 * appends it. Both requests send the saved user_token and handle the same reply codes: 200 fills
 * rows, 401 signs the user out and 500 shows the server message. The fields type, enpId,
 * commission and index hold the current query, which refresh and load-more reuse.
 */
package com.pili.salespro.fragment.share;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.activity.ShareProductActivity;
import com.pili.salespro.adapter.ShareAdapter;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MechanismFragment extends PageStyleFragment {
    private ShareAdapter adapter;
    private RecyclerView recycler;
    private List<JSONObject>datas;
    private RefreshLayout refresh;
    private KProgressHUD hud;
    /**
     * These fields hold the current query. initData sets them and refresh and load-more reuse
     * them. index is the last page loaded and starts at 1.
     */
    private int type=0;
    private int enpId=0;
    private int commission=0;
    private int index=1;
    private RelativeLayout no_data;

    /**
     * Fetches page 1 with every filter at 0. initData uses hud, datas and the views, so initView
     * must have run before this call.
     */
    public MechanismFragment(@NonNull Context context) {
        super(context);
        initData(0,0,0,1);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_mechanism,this);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        recycler=(RecyclerView) findViewById(R.id.recycler);
        refresh= (RefreshLayout) findViewById(R.id.refresh);
        datas=new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new ShareAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        refresh.setScorllView(recycler);
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 1 with the same filters and replaces the rows.
                initData(type, enpId, commission, 1);
            }
            @Override
            public void onLoadMore() {
                // Each load-more asks for the page after the last one loaded; index advances
                // only when that page arrives, so a failed page is asked for again.
                LoadData(type, enpId, commission, index + 1);
            }
        });
        adapter.setOnClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(List<JSONObject> mDatas, int position) {
                Intent intent=new Intent(getContext(), ShareProductActivity.class);
                // optInt gives 0 when the row has no id, so in that case the product screen
                // receives id 0.
                intent.putExtra("id",mDatas.get(position).optInt("id"));
                getContext().startActivity(intent);
            }
        });
    }
    /**
     * 初始化数据
     */
    public void initData(int type, int enpId, int commission, int index){
        // The query is saved before the request, so refresh and load-more use it even if this
        // request fails.
        this.type=type;
        this.enpId=enpId;
        this.commission=commission;
        this.index=index;
        HttpUtil.getProduct(type, enpId, commission, index, SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                     JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 200) {
                        JSONArray array = result.getJSONObject("data").getJSONArray("rows");
                        // Rows are cleared only after a 200 reply, so a failed request keeps the
                        // old list on screen.
                        datas.clear();
                        for (int i=0;i<array.length();i++){
                          datas.add(array.getJSONObject(i));
                        }
                        // A page with no rows hides the list and shows no_data instead, and the
                        // adapter is not updated in that case.
                        if (datas.size()>0){
                            adapter.setShareAdapter(datas);
                            recycler.setVisibility(VISIBLE);
                            no_data.setVisibility(GONE);
                        }else{
                            recycler.setVisibility(GONE);
                            no_data.setVisibility(VISIBLE);
                        }
                    } else if (result.optInt("code") == 401) {//token过期
                        // Only a 401 that arrives while a token is saved clears it and opens the
                        // login screen. Later 401s find the token empty and do nothing until a
                        // token is saved again, so the login screen is not opened repeatedly.
                        if (!SharedPrefrenceUtil.getString(getContext(), "user_token", "").equals("")) {
                            SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.putExtra("type", "login");
                            getContext().startActivity(intent);
                        }
                    } else if (result.optInt("code") == 500) {
                        Toast.makeText(getContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing data or rows key is only logged, and the list
                    // stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after both success and error, closing the spinner and ending the pull
                // state.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }
    /**
     * 加载更多数据
     */
    private void LoadData(int type, int enpId, int commission, int index){
        // Sends the same filter and token with the given page. No spinner is shown here; only the
        // load-more state is ended afterwards.
        HttpUtil.getProduct(type, enpId, commission, index, SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 200) {
                        JSONArray array = result.getJSONObject("data").getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        // New rows are appended to the end, and no_data visibility is left
                        // unchanged.
                        adapter.setShareAdapter(datas);
                        // The parameter index shadows the field. For example, with the field at 2,
                        // a 200 reply for page 3 sets the field to 3 even when that page has no
                        // rows, so the next load-more asks for page 4.
                        MechanismFragment.this.index = index;
                    } else if (result.optInt("code") == 401) {//token过期
                        if (!SharedPrefrenceUtil.getString(getContext(), "user_token", "").equals("")) {
                            SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.putExtra("type", "login");
                            getContext().startActivity(intent);
                        }
                    } else if (result.optInt("code") == 500) {
                        Toast.makeText(getContext(), result.optString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {

                // Ends the load-more state whether or not the page arrived.
                refresh.completeLoadMore();
            }
        });
    }

    @Override
    public String Title() {
        return "";
    }

    /**
     * Left empty; loading goes through the four-argument initData instead.
     */
    @Override
    public void initData() {

    }
}
