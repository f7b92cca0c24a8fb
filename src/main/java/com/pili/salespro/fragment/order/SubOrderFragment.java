/*
 * Loads one fixed group of orders from the server into a list, refreshable by pulling, with a
 * panel for when none exist. initView inflates the common order layout, binds an OrderAdapter to
 * datas and sets listeners. initData makes the request; a code 200 reply repopulates datas and
 * selects the list or no_data. The host receives item clicks via its OnClickListener, relayed from
 * the adapter. initView must run before the constructor's initData call, since the HUD and views
 * it uses are assigned there.
 */
package com.pili.salespro.fragment.order;

import android.content.Context;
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
import com.pili.salespro.adapter.OrderAdapter;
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

public class SubOrderFragment extends PageStyleFragment {
    private RecyclerView recycler;
    private OnClickListener onClickListener;
    /**
     * The adapter holds this same list from construction; loads refill it in place, never reassign
     * it.
     */
    private List<JSONObject> datas;
    private RelativeLayout no_data;
    private RefreshLayout refresh;
    private KProgressHUD hud;
    private OrderAdapter adapter;

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_order,this);
        recycler = findViewById(R.id.recycler);
        no_data = findViewById(R.id.no_data);
        refresh = findViewById(R.id.refresh);
        datas = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderAdapter(getContext(),datas);
        recycler.setAdapter(adapter);

        hud = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        initListener();
    }

    private void initListener() {
        // Pulling the list triggers initData again, so refresh means reloading all rows.
        refresh.setScorllView(recycler);
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnItemClickListener(new OrderAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                // Until the host registers a listener, taps go nowhere.
                if(onClickListener != null){
                    onClickListener.onItem(datas,position);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Only this integer and the label from Title() distinguish this fragment's behaviour from
        // its three siblings; the token comes from stored preferences.
        HttpUtil.getOrder(5,SharedPrefrenceUtil.getString(getContext(), "user_token",""),new StringCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Code defaults to 0 when missing; only 200 refreshes the list, only 500 shows
                    // the server message, anything else is ignored.
                    if(jsonObject.optInt("code") == 200){
                        // If data or rows is absent this throws, is logged below, and datas keeps
                        // its old rows since clear() is not yet reached.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        datas.clear();
                        for(int i = 0 ; i < jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // Example: 4 rows show the recycler and hide no_data; an empty array hides
                        // the recycler, shows no_data, and bypasses the adapter.
                        if(datas.size() > 0){
                            adapter.setOrderAdapter(datas);
                            recycler.setVisibility(VISIBLE);
                            no_data.setVisibility(GONE);
                        }else {
                            recycler.setVisibility(GONE);
                            no_data.setVisibility(VISIBLE);
                        }
                    }else if(jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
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
                // Runs after success and error alike, so the HUD and refresh spinner never stay
                // on.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        return "分佣";
    }

    public SubOrderFragment(@NonNull Context context) {
        super(context);
        initData();
    }

    public void setOnItemClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void onItem(List<JSONObject> datas, int position);
    }
}
