/*
 * Shows the current user's assessment history as a vertical list fetched from the server. initData
 * sends the stored user token, rebuilds the list from a code-200 response, and switches between
 * the list and the no_data placeholder; a pull-to-refresh gesture reruns the same request. Taps on
 * a record are passed unchanged to the listener set through setOnClickListener and get no handling
 * here.
 */
package com.pili.salespro.fragment.house;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.adapter.HouseAssessHistoryAdapter;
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

public class AssessHistoryFragment extends PageStyleFragment{

    private RecyclerView recycler;
    /**
     * Optional listener for record taps; while it is null, taps are ignored.
     */
    private OnClickListener onClickListener;
    private RefreshLayout refresh;
    private RelativeLayout no_data;
    private List<JSONObject> datas;
    private HouseAssessHistoryAdapter adapter;

    public AssessHistoryFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_assess_history, this);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        refresh = (RefreshLayout) findViewById(R.id.refresh);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        datas = new ArrayList<>();
        adapter = new HouseAssessHistoryAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        refresh.setScorllView(recycler);
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing repeats the full request, which replaces the list rather than adding
                // to it.
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter.setOnItemClickListener(new HouseAssessHistoryAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> jsonObjects, int postion) {
                if (onClickListener != null){
                    onClickListener.onHistory(jsonObjects,postion);
                }
            }
        });
    }

    @Override
    public void initData() {
        // With no saved token, the request is sent with an empty string.
        HttpUtil.getHistory(SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The list is emptied before the code is checked, so every response that
                    // parses drops the previous records.
                    datas.clear();
                    // Only codes 200 and 500 are handled; any other code changes nothing on
                    // screen.
                    if (jsonObject.optInt("code") == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        // For example, an empty data array gives size 0, which hides the list and
                        // shows the placeholder; the adapter receives the list only when it has
                        // records.
                        if (datas.size() > 0){
                            adapter.setAssessHistoryAdapter(datas);
                            recycler.setVisibility(VISIBLE);
                            no_data.setVisibility(GONE);
                        }else {
                            recycler.setVisibility(GONE);
                            no_data.setVisibility(VISIBLE);
                        }
                    }else if (jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed request shows a fixed message and the placeholder, and leaves the list
                // contents as they were.
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
                recycler.setVisibility(GONE);
                no_data.setVisibility(VISIBLE);
            }

            @Override
            public void onAfter(String s, Exception e) {
                // OkGo calls onAfter after either onSuccess or onError, so the refresh indicator
                // stops in both outcomes.
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        return "评估历史";
    }

    /**
     * Implemented by the host to receive the tapped record list and its position.
     */
    public interface OnClickListener{
        void onHistory(List<JSONObject> jsonObjects, int postion);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
