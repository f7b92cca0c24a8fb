/*
 * Lists the orders the server returns for one fixed request value, with pull-to-refresh and an
 * empty-state panel. initView inflates the common order layout, attaches an OrderAdapter over
 * datas and registers listeners. initData fetches, and on code 200 replaces the contents of datas
 * and chooses whether the list or no_data is visible. Taps travel adapter → this fragment → the
 * listener set by the host. Because initData uses the HUD and views, initView has to run before
 * the constructor calls it.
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

public class RefuseOrderFragment extends PageStyleFragment {
    private RecyclerView recycler;
    private OnClickListener onClickListener;
    /**
     * Shared with the adapter from initView; loads mutate this one list instead of assigning a new
     * one.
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
        // The layout needs the scrolling child to detect the pull; a pull calls initData,
        // reloading everything.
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
                // With no host listener registered, the tap is silently ignored.
                if(onClickListener != null){
                    onClickListener.onItem(datas,position);
                }
            }
        });
    }

    @Override
    public void initData() {
        // This integer is the only request parameter that sets this fragment apart from its
        // siblings; the token is read from preferences under user_token.
        HttpUtil.getOrder(99,SharedPrefrenceUtil.getString(getContext(), "user_token",""),new StringCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing code reads as 0; only 200 updates the list and only 500 shows the
                    // server's message.
                    if(jsonObject.optInt("code") == 200){
                        // A reply lacking data or rows throws here and is just logged, before
                        // clear(), so the old rows stay displayed.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        datas.clear();
                        for(int i = 0 ; i < jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // Example: zero rows hides the recycler and shows no_data; one or more
                        // rows does the reverse after handing datas to the adapter.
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
                // Runs after either success or error, so the HUD shown in onBefore is always
                // dismissed and the refresh gesture completed.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        return "拒绝";
    }

    public RefuseOrderFragment(@NonNull Context context) {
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
