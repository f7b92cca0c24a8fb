/*
 * Shows every order for the signed-in user as a pull-to-refresh list, fetched with the stored
 * user_token. The constructor fires initData, and each pull-to-refresh fires it again. The
 * response callback refills datas, the list the adapter was built around, then switches between
 * the list and the no_data view. A 401 reply clears the token, opens LoginActivity and finishes
 * the host activity. Row taps travel from the adapter to whatever listener was given to
 * setOnItemClickListener.
 */
package com.pili.salespro.fragment.order;

import android.app.Activity;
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

public class AllOrderFragment extends PageStyleFragment {
    private KProgressHUD hud;
    private RecyclerView recycler;
    private RelativeLayout no_data;
    private RefreshLayout refresh;
    private OrderAdapter adapter;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    /**
     * initData's callbacks use hud, datas, adapter, recycler and refresh, which initView assigns,
     * so initView must already have run when this call is made.
     */
    public AllOrderFragment(@NonNull Context context) {
        super(context);

        initData();
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_order,this);

        recycler = (RecyclerView) findViewById(R.id.recycler);

        no_data = (RelativeLayout) findViewById(R.id.no_data);

        refresh = (RefreshLayout) findViewById(R.id.refresh);

        // The same list instance goes to the adapter below; initData clears and refills it in
        // place rather than replacing it.
        datas = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new OrderAdapter(getContext(),datas);

        recycler.setAdapter(adapter);

        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Dims the screen behind the spinner to half strength while a request runs.
        hud.setDimAmount(0.5f);

        refresh.setScorllView(recycler);

        // A pull simply reruns the whole fetch; onLoadMore does nothing, so the list is always
        // reloaded whole.
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Passes the adapter's row taps up with the list and row index; taps made before
        // setOnItemClickListener is called are dropped.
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

        // The first argument 0 is what sets this request apart from the other order tabs, which
        // pass 3, 4 and 6. The token is read fresh on every call, and an empty string is sent if
        // none is stored.
        HttpUtil.getOrder(0, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject result = new JSONObject(s);

                    // optInt yields 0 when code is missing, so such a reply matches no branch and
                    // only onAfter's cleanup runs.
                    if(result.optInt("code")==200){
                        // getJSONObject and getJSONArray throw if data or rows is absent; the
                        // catch below logs it before datas is touched, so the old rows stay.
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("rows");

                        // Clearing first makes a refresh replace the rows instead of appending to
                        // them.
                        datas.clear();

                        for(int i=0;i<jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }

                        // For example, three rows show the list and hide no_data, while zero rows
                        // hide the list and show no_data instead.
                        if(datas.size()>0){
                            adapter.setOrderAdapter(datas);
                            recycler.setVisibility(VISIBLE);
                            no_data.setVisibility(GONE);
                        } else {
                            recycler.setVisibility(GONE);
                            no_data.setVisibility(VISIBLE);
                        }
                    } else if(result.optInt("code")==401){
                        // Acts only while a token is still stored, so a later 401 after the token
                        // was wiped does not open LoginActivity again.
                        if(!SharedPrefrenceUtil.getString(getContext(),"user_token","").equals("")){
                            SharedPrefrenceUtil.putString(getContext(), "user_token", "");

                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.putExtra("type","login");

                            // The cast that follows assumes the hosting context is an Activity,
                            // which is finished so the login page replaces it.
                            getContext().startActivity(intent);

                            ((Activity)getContext()).finish();
                        }
                    } else if(result.optInt("code")==500){
                        // The server's message is shown as is; optString gives an empty toast if
                        // message is absent.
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
                // A failed request shows a fixed server-not-responding toast and leaves the
                // current rows untouched.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // OkGo calls this after both success and error, so the spinner and the refresh
                // indicator are reset either way.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public String Title() {
        // Tab label meaning "all".
        return "全部";
    }

    /**
     * Receives the tapped row's list and index as handed up by OrderAdapter.
     */
    public interface OnClickListener{
        void onItem(List<JSONObject> datas, int position);
    }

    public void setOnItemClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
