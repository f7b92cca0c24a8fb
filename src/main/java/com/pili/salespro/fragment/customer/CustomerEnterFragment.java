/*
 * Shows a customer's entry records in a vertical RecyclerView and passes item taps on to an
 * optional listener. The constructor stores the customer id and calls initData at once. initData
 * fetches the rows with the saved user_token, and its callback refills the datas list that
 * initView created and shares with the adapter. A 401 reply clears a stored token, opens
 * LoginActivity and finishes the host, so the Context passed in must be an Activity.
 */
package com.pili.salespro.fragment.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.CustomerEnterAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerEnterFragment extends PageStyleFragment {

    private List<JSONObject> datas;
    private CustomerEnterAdapter adapter;
    /**
     * Customer id sent to getCustomerInfoEnter and logged on each successful reply; it is set
     * before initData runs so the query uses it.
     */
    private int id;
    private RecyclerView recycler;
    /**
     * Optional outside listener; while it is null, item taps are ignored.
     */
    private OnClickListener onClickListener;

    public CustomerEnterFragment(@NonNull Context context, int id) {
        super(context);
        this.id = id;
        // Starts the request from the constructor. The reply arrives later on the callback, which
        // writes into datas and adapter, so both must exist by then.
        initData();
    }

    @Override
    public String Title() {
        return null;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_customer_enter,this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // This one list instance is shared with the adapter and refilled in place by initData.
        datas = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CustomerEnterAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        // Relays the adapter's tap with the whole list and the position, so the listener can read
        // the tapped row itself.
        adapter.setOnItemClickListener(new CustomerEnterAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                if(onClickListener != null){
                    onClickListener.onItem(datas,position);
                }
            }
        });

    }

    @Override
    public void initData() {
        HttpUtil.getCustomerInfoEnter(id, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    Log.d("getCustomerInfoEnter","请求参数：id = " + id);
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 200 replaces the list, and an empty rows array leaves it empty;
                    // any other code keeps the rows shown before.
                    if(jsonObject.optInt("code") == 200){
                        datas.clear();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        for(int i = 0; i < jsonArray.length(); i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        adapter.setCustomerEnterAdapter(datas);
                    }else if(jsonObject.optInt("code") == 401){
                        // The non-empty check means only a 401 that arrives while a token is
                        // stored logs out and redirects; once the token is cleared, later 401s do
                        // nothing.
                        if(!SharedPrefrenceUtil.getString(getContext(),"user_token","").equals("")) {
                            SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.putExtra("type", "login");
                            getContext().startActivity(intent);
                            ((Activity) getContext()).finish();
                        }
                    }else if(jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Malformed JSON or a missing data or rows key is only logged, and the list
                    // keeps its previous contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network or HTTP failure shows a fixed toast and leaves the list unchanged.
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setOnItemClickListener(OnClickListener onItemClickListener){
        this.onClickListener = onItemClickListener;
    }

    /**
     * Contract for item taps, which receives the full list and the tapped index.
     */
    public interface OnClickListener{
        void onItem(List<JSONObject> datas,int position);
    }


}
