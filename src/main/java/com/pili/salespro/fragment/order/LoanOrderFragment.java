/*
 * Lists the signed-in user's loan-release orders, fetched with the stored user_token and reloaded
 * on pull-to-refresh. The constructor triggers initData. Its callback refills datas, the list also
 * held by the adapter, and chooses between the list and the no_data view. Only replies coded 200
 * or 500 are acted on, so a 401 or any other code changes nothing on screen. Row taps are passed
 * to the listener registered with setOnItemClickListener.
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

public class LoanOrderFragment extends PageStyleFragment {
    private KProgressHUD hud;
    private RecyclerView recycler;
    private RelativeLayout no_data;
    private RefreshLayout refresh;
    private OrderAdapter adapter;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    /**
     * Depends on initView having already assigned hud, datas, adapter, recycler and refresh, which
     * initData's callbacks use.
     */
    public LoanOrderFragment(@NonNull Context context) {
        super(context);
        initData();
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_order,this);

        recycler = (RecyclerView) findViewById(R.id.recycler);

        no_data = (RelativeLayout) findViewById(R.id.no_data);

        refresh = (RefreshLayout) findViewById(R.id.refresh);

        // The adapter below receives this instance, and initData clears and refills it in place.
        datas = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new OrderAdapter(getContext(),datas);

        recycler.setAdapter(adapter);

        hud = KProgressHUD
                .create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Dims the screen behind the spinner to half while loading.
        hud.setDimAmount(0.5f);

        refresh.setScorllView(recycler);

        // Pulling reruns the entire fetch; onLoadMore is empty, so there is no incremental
        // loading.
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Row taps are forwarded with list and index only when a listener exists; otherwise they
        // are ignored.
        adapter.setOnItemClickListener(new OrderAdapter.OnClickListener() {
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

        // The first argument 4 is the sole difference from the other order tabs' requests, which
        // pass 0, 3 and 6; an empty token is sent if none is stored.
        HttpUtil.getOrder(4, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject result = new JSONObject(s);

                    // optInt returns 0 for a missing code, so such a reply matches nothing and the
                    // list is unchanged.
                    if(result.optInt("code")==200){

                        // Throws if data or rows is absent; the catch logs it before datas is
                        // cleared, so the current rows stay.
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("rows");

                        // Clearing first makes a refresh replace the rows instead of stacking new
                        // ones after them.
                        datas.clear();

                        for(int i=0;i<jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // One or more rows show the list and hide no_data; an empty rows array
                        // shows no_data in its place.
                        if(datas.size()>0){
                            adapter.setOrderAdapter(datas);
                            recycler.setVisibility(VISIBLE);
                            no_data.setVisibility(GONE);
                        } else {
                            recycler.setVisibility(GONE);
                            no_data.setVisibility(VISIBLE);
                        }
                    } else if(result.optInt("code")==500){
                        // Displays the server's message as sent, or an empty toast if message is
                        // absent.
                        Toast.makeText(getContext()
                                ,result.optString("message")
                                ,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed request shows a fixed server-not-responding toast and leaves the rows
                // as they were.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // OkGo calls this after success and after error, so the spinner and the refresh
                // indicator are reset either way.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        // Tab label meaning "loan release".
        return "放款";
    }

    /**
     * Host callback taking the tapped row's list and index as reported by OrderAdapter.
     */
    public interface OnClickListener{
        void onItem(List<JSONObject> datas, int position);
    }

    public void setOnItemClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
