/*
 * Shows a house assessment result that arrives as JSON in the "data" extra, lists its entries in a
 * RecyclerView, and lets the user share an image of it to WeChat or run the assessment again. main
 * wires the views first, then initData copies the ids, area and address into fields and asks the
 * server for tool info, whose state decides what the bottom button does: re-run the assessment
 * through initAgain, or open HouseAssessPayActivity. A broadcast receiver, registered in initView
 * and unregistered in onDestroy, hands share results to doResult, which reports a successful share
 * for the current tid. The id fields are shared state: initAgain sends them and, on success,
 * overwrites all of them except detailId with the server's reply.
 */
package com.pili.salespro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.HouseAssessInfoAdapter;
import com.pili.salespro.custom.HouseDialog;
import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseAssessResultActivity extends LcsActivity {

    private RecyclerView recycler;
    private HouseAssessInfoAdapter adapter;
    private TextView property,floorage;
    private AlphaButton reset_assess;
    private RelativeLayout no_data;
    /**
     * Ids of the current assessment. They are set from the launch extra in initData and replaced
     * after a successful initAgain. detailId is read from the extra's "resultId" key and is set
     * only there.
     */
    private int tid,cityId,constructionId,buildingId,roomId,detailId;
    private double buildingArea;
    private String address;
    private KProgressHUD hud;
    private CardView share;
    private IWXAPI api;
    /**
     * The same list instance is passed to the adapter's constructor and to every
     * setHouseAssessInfoAdapter call. initData appends to it, and initAgain clears it before
     * refilling.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    private HouseDialog houseDialog;
    private Dialog dialog;
    private TextView error_text,customer_servers_phone;

    /**
     * The order matters. initView must run first because initData writes into the views and the
     * adapter that initView creates.
     */
    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.assess_info));
        initView();
        initData();
        // Built once initData has read tid from the result.
        houseDialog = new HouseDialog(tid);
        dialog = houseDialog.HouseDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_house_assess_result;
    }

    private void initView(){
        reset_assess = (AlphaButton) findViewById(R.id.reset_assess);
        property = (TextView) findViewById(R.id.property);
        floorage = (TextView) findViewById(R.id.floorage);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        share = (CardView) findViewById(R.id.share);
        error_text = (TextView) findViewById(R.id.error_text);
        customer_servers_phone = (TextView) findViewById(R.id.customer_servers_phone);

        // The adapter starts with the still-empty datas list and is refreshed once initData has
        // parsed the entries.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HouseAssessInfoAdapter(this,datas);
        recycler.setAdapter(adapter);

        // pollingReceiverListener is a field set at construction, so it is already non-null when
        // it is attached here. Every broadcast the receiver gets is passed on to doResult.
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        pollingBroadcastReceiver.registerReceiver(this);
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false);

        setStatusBar(true,true);
        // One HUD is shared by both requests: shown in onBefore and dismissed in onAfter.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap shows the dialog and installs a new listener on houseDialog. Share1 and
                // Share2 build the same image message and differ only in req.scene.
                dialog.show();

                houseDialog.setOnClickListener(new HouseDialog.OnClickListener() {
                    @Override
                    public void Share1(Bitmap bitmap) {
                        api.registerApp("YOUR_WX_APP_ID");
                        //初始化一个 WXImageObject 对象
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        //用 WXImageObject 对象初始化一个 WXMediaMessage 对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;
                        //设置缩略图
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessResultActivity.this,103),DensityUtils.dip2px(HouseAssessResultActivity.this,162),true);
                        bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        //构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Util.buildTransaction("img");
                        req.message = msg;
                        //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        //调用api接口发送数据到微信
                        api.sendReq(req);
                    }

                    @Override
                    public void Share2(Bitmap bitmap) {
                        api.registerApp("YOUR_WX_APP_ID");
                        //初始化一个 WXImageObject 对象
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        //用 WXImageObject 对象初始化一个 WXMediaMessage 对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;
                        //设置缩略图
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessResultActivity.this,103),DensityUtils.dip2px(HouseAssessResultActivity.this,162),true);
                        bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        //构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Util.buildTransaction("img");
                        req.message = msg;
                        //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        //调用api接口发送数据到微信
                        api.sendReq(req);
                    }
                });
            }
        });

        reset_assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides the action. "重新评估" (re-assess) starts a new assessment in
                // place. Any other text, such as "开通会员" set by the tool info reply for state 0 or
                // 2, opens the pay screen with the current tid and closes this one.
                if(reset_assess.getText().toString().equals("重新评估")){
                    initAgain();
                }else{
                    Intent intent = new Intent(HouseAssessResultActivity.this,HouseAssessPayActivity.class);
                    intent.putExtra("tid",tid);
                    startActivityForResult(intent,200);
                    finish();
                }
            }
        });
    }

    /**
     * Every value comes from the extra's inner "data" object through opt* calls. A missing key
     * therefore gives 0 for ints, NaN for buildingArea and "" for strings. If the extra, the inner
     * object or "typeEntryList" is missing, an exception is thrown and caught at the bottom.
     * Whatever was set before the throw stays, and the tool info request is never sent, so the
     * button keeps its layout label.
     */
    private void initData(){
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            tid = jsonObject.getJSONObject("data").optInt("tid");
            cityId = jsonObject.getJSONObject("data").optInt("cityId");
            constructionId = jsonObject.getJSONObject("data").optInt("constructionId");
            buildingId = jsonObject.getJSONObject("data").optInt("buildingId");
            roomId = jsonObject.getJSONObject("data").optInt("roomId");
            detailId = jsonObject.getJSONObject("data").optInt("resultId");
            buildingArea = jsonObject.getJSONObject("data").optDouble("buildingArea");
            address = jsonObject.getJSONObject("data").optString("propertyAddress");

            property.setText(jsonObject.getJSONObject("data").optString("propertyAddress"));
            // optString keeps the number as written in the JSON, so a buildingArea of 89.5 shows
            // as "89.5㎡".
            floorage.setText(jsonObject.getJSONObject("data").optString("buildingArea") + "㎡");
            // State 4 (manual assessment in progress) and state 5 (failed) hide the list and show
            // the no_data panel. Only state 5 adds the customer service phone line. Any other
            // state, including a missing one (0), shows the list.
            if(jsonObject.getJSONObject("data").optInt("state") == 4){
                recycler.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                error_text.setText("人工评估中，请耐心等待~");
                customer_servers_phone.setText("");
            }else if(jsonObject.getJSONObject("data").optInt("state") == 5){
                recycler.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                error_text.setText("评估失败！请联系客服");
                customer_servers_phone.setText("客服电话：000-0000-0000");
            }else{
                recycler.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);
            }
            // Entries are loaded into datas even when state 4 or 5 keeps the list hidden.
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("typeEntryList");
            for (int i = 0; i < jsonArray.length(); i++) {
                datas.add(jsonArray.getJSONObject(i));
            }
            adapter.setHouseAssessInfoAdapter(datas);

            // The token is read from shared preferences. It is "" when the user never logged in or
            // was logged out by a 401.
            HttpUtil.getToolInfo(tid, SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // On code 200, only tool states 0 and 2 change the button to the pay
                        // label. Any other state keeps the current text.
                        if (jsonObject.optInt("code") == 200) {
                            if (jsonObject.getJSONObject("data").optInt("state") == 0){
                                reset_assess.setText("开通会员");
                            }else if (jsonObject.getJSONObject("data").optInt("state") == 2){
                                reset_assess.setText("开通会员");
                            }
                        } else if (jsonObject.optInt("code") == 401) {
                            SharedPrefrenceUtil.putString(HouseAssessResultActivity.this, "user_token", "");
                            Intent intent = new Intent(HouseAssessResultActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optInt("code") == 500) {
                            Toast.makeText(HouseAssessResultActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(HouseAssessResultActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context,intent);
        }
    };

    /**
     * Only the share_result action is handled. Its "code" extra must be exactly "SUCCESS" before
     * the share is reported for the tid held at that moment. After initAgain, that is the new tid.
     */
    private void doResult(final Context context, final Intent intent){
        String action = intent.getAction();
        if(action.equals("com.lhave.smartstudents.share_result")){
            //微信分享接口返回值
            String result = intent.getStringExtra("code");
            if(intent != null && result.equals("SUCCESS")){
                HttpUtil.setShare(tid, SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try{
                            JSONObject jsonObject = new JSONObject(s);
                            // On 200 nothing happens; only a 500 reply is shown to the user.
                            if(jsonObject.optInt("code") == 200){

                            }else if(jsonObject.optInt("code") == 500){
                                Toast.makeText(HouseAssessResultActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(HouseAssessResultActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Sends the current fields as a new assessment request. The address goes out under "address"
     * but is read back from "propertyAddress". detailId goes out but is not refreshed from the
     * reply, so a second re-assessment sends the original value.
     */
    private void initAgain(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tid",tid);
            jsonObject.put("cityId",cityId);
            jsonObject.put("constructionId",constructionId);
            jsonObject.put("buildingId",buildingId);
            jsonObject.put("roomId",roomId);
            jsonObject.put("buildingArea",buildingArea);
            jsonObject.put("address",address);
            jsonObject.put("detailId",detailId);

            // The network callbacks run after this method returns. The fields used for the request
            // body are captured in the JSON above, so changes made meanwhile do not affect this
            // request.
            HttpUtil.setAssess(jsonObject.toString(), SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try{
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.optInt("code") == 200){
                            // On code 200, these fields are overwritten with the server's result.
                            // The next share report or re-assessment then uses the new tid.
                            tid = jsonObject.getJSONObject("data").optInt("tid");
                            cityId = jsonObject.getJSONObject("data").optInt("cityId");
                            constructionId = jsonObject.getJSONObject("data").optInt("constructionId");
                            buildingId = jsonObject.getJSONObject("data").optInt("buildingId");
                            roomId = jsonObject.getJSONObject("data").optInt("roomId");
                            buildingArea = jsonObject.getJSONObject("data").optDouble("buildingArea");
                            address = jsonObject.getJSONObject("data").optString("propertyAddress");

                            property.setText(jsonObject.getJSONObject("data").optString("propertyAddress"));
                            floorage.setText(jsonObject.getJSONObject("data").optString("buildingArea") + "㎡");

                            // Same state handling as initData: 4 and 5 show the no_data panel with
                            // their message; anything else shows the list.
                            if(jsonObject.getJSONObject("data").optInt("state") == 4){
                                recycler.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                                error_text.setText("人工评估中，请耐心等待~");
                                customer_servers_phone.setText("");
                            }else if(jsonObject.getJSONObject("data").optInt("state") == 5){
                                recycler.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                                error_text.setText("评估失败！请联系客服");
                                customer_servers_phone.setText("客服电话：000-0000-0000");
                            }else{
                                recycler.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                            }
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("typeEntryList");
                            // The list is cleared first so the new entries replace the old ones.
                            // initData only appends, which is enough there because datas starts
                            // empty.
                            datas.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                datas.add(jsonArray.getJSONObject(i));
                            }
                            adapter.setHouseAssessInfoAdapter(datas);
                        }else if(jsonObject.optInt("code") == 401){
                            SharedPrefrenceUtil.putString(HouseAssessResultActivity.this,"user_token","");
                            Intent intent = new Intent(HouseAssessResultActivity.this,LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            finish();
                        }else if(jsonObject.optInt("code") == 500){
                            Toast.makeText(HouseAssessResultActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Network failures show a generic "server did not respond" toast, and onAfter
                // still dismisses the HUD.
                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(HouseAssessResultActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in initView, so no broadcasts reach doResult
        // after the screen is gone.
        pollingBroadcastReceiver.unregisterReceiver(this);
    }
}
