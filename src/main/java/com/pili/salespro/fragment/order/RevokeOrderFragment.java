/*
 * Displays one category of orders loaded from the server, with pull-to-refresh and a no-data view.
 * initView inflates the shared order layout, creates an OrderAdapter on the datas list and hooks
 * up listeners. initData issues the request, and a code 200 reply rebuilds datas and toggles list
 * versus empty view. Item taps are relayed from the adapter to the host's OnClickListener.
 * initData depends on the HUD and views that initView creates, so initView must have run before
 * the constructor's call.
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

public class RevokeOrderFragment extends PageStyleFragment {
    private RecyclerView recycler;
    private OnClickListener onClickListener;
    /**
     * Handed to the adapter once; later loads clear and refill this same object so the adapter
     * keeps seeing it.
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
        // The refresh layout watches this recycler for the pull; onRefresh reloads the whole list
        // through initData.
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
                // Forwarding is skipped while no host listener is set.
                if(onClickListener != null){
                    onClickListener.onItem(datas,position);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The constant first argument is what makes this tab fetch its own order set; the other
        // fragments here change only it, the class name and Title().
        HttpUtil.getOrder(98,SharedPrefrenceUtil.getString(getContext(), "user_token",""),new StringCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Replies with no code get 0 from optInt and, like other unhandled codes,
                    // leave the screen unchanged.
                    if(jsonObject.optInt("code") == 200){
                        // Absent data or rows throws before clear(), so the exception is logged
                        // and the previous rows remain.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        datas.clear();
                        for(int i = 0 ; i < jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // Example: rows with 2 entries shows the list; 0 entries shows no_data
                        // instead and does not call the adapter.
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
                // Called once the request ends, whichever of onSuccess or onError ran, resetting
                // both progress indicators.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        return "已撤单";
    }

    public RevokeOrderFragment(@NonNull Context context) {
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
