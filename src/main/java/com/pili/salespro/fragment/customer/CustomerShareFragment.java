/*
 * Lists a customer's shared records and, when a row's enter action is tapped, chains two requests
 * that open EnterApplyActivity2 with prefilled data. initData loads the rows for the customer id
 * into the datas list that initView built and shares with the adapter. initEnter first fetches the
 * product's limits (maximum amount, cycle range and unit) into fields. It then requests the
 * promotion application and passes both results in one Intent. A single KProgressHUD spans both
 * requests and is dismissed by whichever onAfter ends the chain. A 401 path finishes the host, so
 * the Context must be an Activity.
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.activity.EnterApplyActivity2;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.CustomerShareAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerShareFragment extends PageStyleFragment{
    private List<JSONObject> datas;
    private CustomerShareAdapter adapter;
    private RecyclerView recycler;
    /**
     * Customer id used by initData. initEnter's parameter of the same name shadows it and holds
     * the tapped row's id instead.
     */
    private int id;
    /**
     * Spinning, dimmed progress overlay, created once in initView and shared by both requests in
     * initEnter.
     */
    private KProgressHUD hud;
    /**
     * These product limits are written by initEnter's first callback and read by the nested
     * goEnter callback to fill the Intent. They stay on the fragment between taps.
     */
    private double maxAmount;
    private int maxCycle;
    private int minCycle;
    private String unit;

    public CustomerShareFragment(@NonNull Context context, int id) {
        super(context);
        this.id = id;
        // Fires the list request from the constructor; its callback later writes into the datas
        // and adapter that initView creates.
        initData();
    }

    @Override
    public String Title() {
        return null;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_customer_share,this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        datas = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CustomerShareAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        hud = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // Passes the row's productId and its own id; the latter travels on as promotionId in the
        // final Intent.
        adapter.setOnItemClickListener(new CustomerShareAdapter.OnClickListener() {
            @Override
            public void onEnter(List<JSONObject> datas, int position) {
                initEnter(datas.get(position).optInt("productId"),datas.get(position).optInt("id"));
            }
        });

    }

    @Override
    public void initData() {
        HttpUtil.getCustomerInfoShare(id, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    Log.d("getCustomerInfoShare","请求参数：id = " + id);
                    JSONObject jsonObject = new JSONObject(s);
                    // Code 200 rebuilds the list in place from data.rows; other codes leave the
                    // earlier rows in place.
                    if(jsonObject.optInt("code") == 200){
                        datas.clear();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                        for(int i = 0; i < jsonArray.length(); i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        adapter.setCustomerShareAdapter(datas);
                    }else if(jsonObject.optInt("code") == 401){
                        SharedPrefrenceUtil.putString(getContext(),"user_token","");
                        Intent intent = new Intent(getContext(),LoginActivity.class);
                        intent.putExtra("type","login");
                        getContext().startActivity(intent);
                        ((Activity)getContext()).finish();
                    }else if(jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Parse failures are only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Two-step chain: goEnter is sent only after the product request returns 200, so the amount
     * and cycle limits in the Intent come from this tap's product.
     */
    private void initEnter(final int pid, final int id){
        HttpUtil.getProductInfo(pid,SharedPrefrenceUtil.getString(getContext(),"user_token",""),new StringCallback() {
            // Set once goEnter starts; its own onAfter then dismisses the HUD.
            private boolean entering;

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if(object.optInt("code") == 200){
                        JSONObject jsonObject = object.getJSONObject("data").getJSONObject("productEntry");
                        // amount and cycle are pipe-separated pairs, and the pipe is escaped
                        // because split takes a regex. For example, amount "1000|50000" gives
                        // maxAmount 50000, and cycle "3|12" gives minCycle 3 and maxCycle 12. A
                        // value without a pipe makes index 1 throw; the catch below logs it, and
                        // goEnter is never sent.
                        String[] amount = jsonObject.optString("amount").split("\\|");
                        maxAmount = Double.parseDouble(amount[1]);
                        String[] cycle = jsonObject.optString("cycle").split("\\|");
                        maxCycle = Integer.parseInt(cycle[1]);
                        minCycle = Integer.parseInt(cycle[0]);
                        // periodicUnit 1 to 4 picks a unit label. Any other value leaves unit as
                        // it was after an earlier tap, or null before the first tap.
                        if(jsonObject.optInt("periodicUnit") == 1){
                            unit = "天";
                        }else if(jsonObject.optInt("periodicUnit") == 2){
                            unit = "周";
                        }else if(jsonObject.optInt("periodicUnit") == 3){
                            unit = "个月";
                        }else if(jsonObject.optInt("periodicUnit") == 4){
                            unit = "年";
                        }
                        // This must be set before this onSuccess returns, because the outer
                        // onAfter runs next and reads it to decide whether to dismiss.
                        entering = true;
                        HttpUtil.goEnter(id, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
                            @Override
                            public void onBefore(BaseRequest request) {
                                // Shows the HUD that is already visible, so the overlay stays up
                                // across the gap between the two requests.
                                hud.show();
                            }

                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if(jsonObject.optInt("code") == 200){
                                        // data.promotionApplication supplies the prefilled name,
                                        // phone and amount. data.promotionApplicationItem is
                                        // passed on as a JSON string under the key jsonArray.
                                        JSONObject application = jsonObject.getJSONObject("data").getJSONObject("promotionApplication");
                                        JSONArray applicationItems = jsonObject.getJSONObject("data").getJSONArray("promotionApplicationItem");
                                        Intent intent = new Intent(getContext(),EnterApplyActivity2.class);
                                        intent.putExtra("pid",pid);
                                        intent.putExtra("promotionId",id);
                                        intent.putExtra("name",application.optString("name"));
                                        intent.putExtra("phone",application.optString("phone"));
                                        intent.putExtra("amount",application.optString("amount"));
                                        // maxAmount is put as a double and the cycles as ints, so
                                        // the receiver must read them back with matching types.
                                        intent.putExtra("maxAmount",maxAmount);
                                        intent.putExtra("minCycle",minCycle);
                                        intent.putExtra("maxCycle",maxCycle);
                                        intent.putExtra("unit",unit);
                                        intent.putExtra("jsonArray",applicationItems.toString());
                                        getContext().startActivity(intent);
                                    }else if(jsonObject.optInt("code") == 401){
                                        // Acts only while a token is still stored, so repeated
                                        // 401s redirect once.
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
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAfter(String s, Exception e) {
                                // Last step of the chain: closes the HUD after goEnter succeeds or
                                // fails.
                                hud.dismiss();
                            }
                        });
                    }else if(object.optInt("code") == 500){
                        Toast.makeText(getContext(),object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // An exception while parsing the limits is thrown before entering is set, so
                    // the outer onAfter still closes the HUD.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // When the product request fails, goEnter is never sent and the outer onAfter
                // closes the HUD.
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            // Each request shows the HUD in onBefore and dismisses it in onAfter, which runs after
            // both success and error; while goEnter runs, it is left to goEnter's onAfter.
            @Override
            public void onAfter(String s, Exception e) {
                if (!entering)
                    hud.dismiss();
            }
        });
    }
}
