/*
 * Shows one server-side set of orders as a list, with pull-to-refresh and an empty-state view.
 * initView inflates the shared order layout, binds an OrderAdapter to the datas list and wires the
 * listeners. initData sends the request and, on a code 200 reply, refills datas and switches
 * between the list and no_data. Item clicks pass from the adapter through this class to the host's
 * OnClickListener. The constructor's initData call uses the views and HUD, so initView must
 * already have run.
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

public class PendingOrderFragment extends PageStyleFragment {
    private RecyclerView recycler;
    private OnClickListener onClickListener;
    /**
     * Same list instance the adapter was built with; each successful load clears and refills it in
     * place rather than replacing it.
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
        // Pull-to-refresh re-runs initData, so a refresh is a full reload of the list, never an
        // append.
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
                // Clicks arriving before a host listener is set are dropped here.
                if(onClickListener != null){
                    onClickListener.onItem(datas,position);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The fixed first argument selects this tab's orders; the sibling fragments in this
        // package differ only in class name, this value and Title().
        HttpUtil.getOrder(1,SharedPrefrenceUtil.getString(getContext(), "user_token",""),new StringCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when code is absent, so such replies, like any code besides
                    // 200 or 500, change nothing on screen.
                    if(jsonObject.optInt("code") == 200){
                        // getJSONObject and getJSONArray throw if data or rows is missing; the
                        // catch only logs, and datas is untouched because clear() has not run yet.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        datas.clear();
                        for(int i = 0 ; i < jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // Example: 3 rows give size 3, so the list shows and no_data hides; an
                        // empty rows array swaps the two and skips the adapter call.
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
                // Reached after onSuccess or onError alike, so the spinner and refresh indicator
                // are reset on every outcome.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        return "待处理";
    }

    public PendingOrderFragment(@NonNull Context context) {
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
