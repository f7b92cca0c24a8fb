/*
 * Shows a house valuation loaded from the server, lets the user request a new valuation, and
 * shares an image of the result to WeChat. main runs initView, which binds the views and sets up
 * the adapter, progress HUD, share dialog and a broadcast receiver. It then runs initData, which
 * loads the valuation by the intent's "id" and fills the header and the list. The property fields
 * that initData stores are what initAgain posts back to ask for a reassessment, and a successful
 * reassessment reloads the screen through initData. A share-result broadcast reaches doResult,
 * which reports the share to the server, and onDestroy unregisters the receiver.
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

public class HouseAssessInfoActivity extends LcsActivity {
    private RelativeLayout no_data;
    private TextView property;
    private TextView floorage;
    private CardView share;
    private AlphaButton reset_assess;
    private RecyclerView recycler;
    private TextView error_text;
    private TextView customer_servers_phone;
    /**
     * Backing list handed to the adapter at construction; initData clears and refills this same
     * instance, so the adapter and the activity always share one list.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private HouseAssessInfoAdapter adapter;
    /**
     * These property fields stay at their defaults (0, 0.0, null) until initData succeeds, and
     * initAgain sends whatever they hold at tap time.
     */
    private int tid;
    private int cityId;
    private int detailId;
    private int constructionId;
    private int buildingId;
    private int roomId;
    private double buildingArea;
    private String address;
    private KProgressHUD hud;
    private IWXAPI api;
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    private HouseDialog houseDialog;
    private Dialog dialog;
    /**
     * Created with the activity and attached to the receiver in initView; it only forwards each
     * broadcast to doResult.
     */
    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context, intent);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_house_assess_info;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.assess_info));
        // initView must run first: initData's callbacks use hud, adapter and the views that
        // initView assigns.
        initView();
        initData();

    }

    private void initView() {
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        property = (TextView) findViewById(R.id.property);
        floorage = (TextView) findViewById(R.id.floorage);
        share = (CardView) findViewById(R.id.share);
        reset_assess = (AlphaButton) findViewById(R.id.reset_assess);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        error_text = (TextView) findViewById(R.id.error_text);
        customer_servers_phone = (TextView) findViewById(R.id.customer_servers_phone);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HouseAssessInfoAdapter(this, datas);
        recycler.setAdapter(adapter);
        setStatusBar(true, true);
        // Registered here and unregistered in onDestroy, so share-result broadcasts reach this
        // screen for its whole lifetime.
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        pollingBroadcastReceiver.registerReceiver(HouseAssessInfoActivity.this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // tid is read from the intent here, as the share result below does, because the reply
        // that sets the field comes later.
        houseDialog = new HouseDialog(getIntent().getIntExtra("tid", 0));
        dialog = houseDialog.HouseDialog(HouseAssessInfoActivity.this);
        hud = KProgressHUD.create(this).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在评估");
        // Reassessment reuses the fields from the last successful load rather than asking the user
        // again.
        reset_assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAgain();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's share callbacks are set again on every tap, after the dialog is
                // shown; each callback receives the bitmap to send.
                dialog.show();
                houseDialog.setOnClickListener(new HouseDialog.OnClickListener() {
                    @Override
                    public void Share1(Bitmap bitmap) {
                        // Share1 and Share2 build the same image message and differ only in scene:
                        // Share1 sends to a single chat (WXSceneSession), Share2 to the timeline
                        // (WXSceneTimeline).
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        // The thumbnail is a scaled copy made before the source bitmap is
                        // recycled, because the thumbnail bytes are what the message carries as
                        // its preview.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessInfoActivity.this, 103), DensityUtils.dip2px(HouseAssessInfoActivity.this, 162), true);
                        bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();

                        req.transaction = Util.buildTransaction("img");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }

                    @Override
                    public void Share2(Bitmap bitmap) {
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessInfoActivity.this, 103), DensityUtils.dip2px(HouseAssessInfoActivity.this, 162), true);
                        bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();

                        req.transaction = Util.buildTransaction("img");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
            }
        });
    }

    private void initData() {
        // Loads the valuation by the intent's "id" with the stored token; an absent token is sent
        // as an empty string.
        HttpUtil.getAssessInfo(getIntent().getIntExtra("id", 0), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 200) {
                        // Each optInt/optString read falls back to 0 or "" when the key is
                        // missing, so a partial reply still fills the fields. For example, a
                        // missing buildingArea shows just "㎡".
                        tid = json.getJSONObject("data").optInt("tid");
                        cityId = json.getJSONObject("data").optInt("cityId");
                        detailId = json.getJSONObject("data").optInt("resultId");
                        constructionId = json.getJSONObject("data").optInt("constructionId");
                        buildingId = json.getJSONObject("data").optInt("buildingId");
                        roomId = json.getJSONObject("data").optInt("roomId");
                        // optDouble yields NaN when "buildingArea" is missing. A later put of NaN
                        // in initAgain throws, so no reassessment request is sent in that case.
                        buildingArea = json.getJSONObject("data").optDouble("buildingArea");
                        address = json.getJSONObject("data").optString("propertyAddress");
                        property.setText(json.getJSONObject("data").optString("propertyAddress"));
                        floorage.setText(json.getJSONObject("data").optString("buildingArea") + "㎡");
                        // state 4: manual assessment pending, state 5: assessment failed
                        if (json.getJSONObject("data").optInt("state") == 4) {
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            error_text.setText("人工评估中，请耐心等待~");
                            customer_servers_phone.setText("");
                        } else if (json.getJSONObject("data").optInt("state") == 5) {
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            error_text.setText("评估失败！请联系客服");
                            customer_servers_phone.setText("客服电话：0000-00000000");
                        } else {
                            recycler.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }
                        // If "typeEntryList" is absent this throws before datas is cleared, so the
                        // list keeps its previous entries while the header already shows the new
                        // values.
                        JSONArray array = json.getJSONObject("data").getJSONArray("typeEntryList");
                        // Clearing first makes a reload after reassessment replace the list
                        // instead of appending to it.
                        datas.clear();
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        adapter.setHouseAssessInfoAdapter(datas);
                    } else if (json.optInt("code") == 401) {
                        Intent intent = new Intent(HouseAssessInfoActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                    } else if (json.optInt("code") == 500) {
                        Toast.makeText(HouseAssessInfoActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                // onBefore and onAfter bracket the request so the "正在评估" spinner covers it.
                hud.show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(HouseAssessInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the stored property fields as a JSON string to request a fresh valuation. When the
     * reply has code 200, it calls initData to reload and redraw the result.
     */
    private void initAgain() {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", tid);
            json.put("cityId", cityId);
            json.put("constructionId", constructionId);
            json.put("buildingId", buildingId);
            json.put("roomId", roomId);
            json.put("buildingArea", buildingArea);
            json.put("address", address);
            json.put("detailId", detailId);
            HttpUtil.setAssess(json.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.optInt("code") == 200) {
                            initData();
                        } else if (json.optInt("code") == 401) {
                            // Clearing the token makes later requests go out without the rejected
                            // one, and finish removes this screen so it is not returned to after
                            // login.
                            SharedPrefrenceUtil.putString(HouseAssessInfoActivity.this, "user_token", "");
                            Intent intent = new Intent(HouseAssessInfoActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (json.optInt("code") == 500) {
                            Toast.makeText(HouseAssessInfoActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(HouseAssessInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to the share-result action whose "code" extra is "SUCCESS"; every other
     * broadcast, and a null intent, is ignored.
     */
    private void doResult(Context context, Intent intent) {
        if (intent != null) {
            if ("com.lhave.smartstudents.share_result".equals(intent.getAction())) {
                if ("SUCCESS".equals(intent.getStringExtra("code"))) {
                    // Reports the completed share with the intent's "tid". No HUD is shown for
                    // this call.
                    HttpUtil.setShare(getIntent().getIntExtra("tid", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(s);
                                if (json.optInt("code") == 200) {
                                    // Result code 30 is delivered to the calling screen when this
                                    // activity finishes, which tells it the share was recorded.
                                    setResult(30);
                                } else if (json.optInt("code") == 500) {
                                    Toast.makeText(HouseAssessInfoActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(HouseAssessInfoActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Without it the receiver would outlive the
        // activity and keep calling doResult.
        pollingBroadcastReceiver.unregisterReceiver(HouseAssessInfoActivity.this);
    }
}
