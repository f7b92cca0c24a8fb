/*
 * Shows the signed-in user's business card, lets the user edit it, save it as an image, or share
 * it as an image through the WXAPI SDK. initView binds the views, creates the share API and
 * progress spinner, registers the broadcast receiver, and wires the buttons. initData then fetches
 * the card with the stored token and fills the views, with stored per-field flags deciding which
 * rows are hidden. The editor opened with request code 100 reports back through onActivityResult,
 * which either re-applies the flags or reloads the card. The share and save buttons capture the
 * card view as it currently looks on screen.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;
import com.pili.uiarch.widget.UIRadiusImageView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.encoding.EncodingHandler;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CardActivity extends LcsActivity {

    private KProgressHUD hud;
    private IWXAPI api;

    private UIRadiusImageView avatar;
    private TextView right;

    private TextView name;
    private TextView company;
    private TextView position;
    private TextView phone;
    private TextView mailbox;
    private TextView address;
    private ImageView image_qr;
    private CardView cardview;

    /**
     * Fields from the server that are not displayed as text; the editor receives them as the
     * "remark" and "avatar" extras.
     */
    private String remark;
    private String head;

    private AlphaImageButton save;
    private AlphaImageButton share_friends;
    private AlphaImageButton share_friend;
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    /**
     * Receives broadcasts from the receiver registered in initView; doResult keeps only
     * share-result broadcasts.
     */
    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context, intent);
        }
    };

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.my_card));


        // initView must run first, because the request callbacks in initData write to the views
        // and the spinner it creates.
        initView();
        initData();

    }

    private void initView() {
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        right = (TextView) findViewById(R.id.right);
        name = (TextView) findViewById(R.id.name);
        company = (TextView) findViewById(R.id.company);
        position = (TextView) findViewById(R.id.position);
        phone = (TextView) findViewById(R.id.phone);
        mailbox = (TextView) findViewById(R.id.mailbox);
        address = (TextView) findViewById(R.id.address);
        image_qr = (ImageView) findViewById(R.id.image_qr);
        cardview = (CardView) findViewById(R.id.cardview);
        save = (AlphaImageButton) findViewById(R.id.save);
        share_friends = (AlphaImageButton) findViewById(R.id.share_friends);
        share_friend = (AlphaImageButton) findViewById(R.id.share_friend);

        //注册微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // Registration here is undone in onDestroy; both use this activity as the context.
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        //注册广播接收器
        pollingBroadcastReceiver.registerReceiver(this);

        setStatusBar(true, true);
        // A single spinner serves every request, so a reload after editing reuses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        right.setTextColor(getResources().getColor(R.color.text2));
        right.setText("编辑名片");

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardActivity.this, CardEditActivity.class);
                // The extras are read from the displayed text, so "userPhone" carries the "+86-"
                // prefix added when loading. A field hidden on load still holds its loaded value,
                // so the editor gets that value and saving does not clear it.
                intent.putExtra("userName", name.getText().toString());
                intent.putExtra("company", company.getText().toString());
                intent.putExtra("position", position.getText().toString());
                intent.putExtra("userPhone", phone.getText().toString());
                intent.putExtra("email", mailbox.getText().toString());
                intent.putExtra("address", address.getText().toString());
                intent.putExtra("remark", remark);
                intent.putExtra("avatar", head);
                // Request code 100 is the only code onActivityResult handles.
                startActivityForResult(intent, 100);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved image is whatever the card view shows now, so hidden rows are left out
                // of it.
                Util.saveImage(CardActivity.this, takeScreenShotOfView(cardview));
            }
        });

        share_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = takeScreenShotOfView(cardview);
                // The app is registered again before every send. This branch posts to the timeline
                // scene, and share_friend posts to the session scene; otherwise the two handlers
                // are the same.
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // The thumbnail is a scaled copy of 103 by 162 dp, converted to pixels for this
                // screen. The full screenshot is recycled right after, so it must not be used past
                // this point.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(CardActivity.this, 103.0f), DensityUtils.dip2px(CardActivity.this, 162.0f), true);
                bitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Util.buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });

        share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = takeScreenShotOfView(cardview);
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(CardActivity.this, 103.0f), DensityUtils.dip2px(CardActivity.this, 162.0f), true);
                bitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Util.buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
    }

    private void initData() {
        // An empty string is sent if no token has been stored.
        HttpUtil.getCard(SharedPrefrenceUtil.getString(CardActivity.this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only codes 200, 401 and 500 are handled. Any other code leaves the card as
                    // it is, and the spinner is still dismissed in onAfter.
                    if (jsonObject.optInt("code") == 200) {
                        // Name has no stored visibility flag, so only an empty userName hides it.
                        // In that case its text is not set and keeps whatever it held before.
                        if (jsonObject.getJSONObject("data").optString("userName").equals("")) {
                            name.setVisibility(View.GONE);
                        } else {
                            name.setVisibility(View.VISIBLE);
                            name.setText(jsonObject.getJSONObject("data").optString("userName"));
                        }

                        // Each stored flag defaults to 1, so a field is shown unless its flag is 0
                        // or its value is empty. For example, with no "company" key stored and
                        // company "Acme", the row is visible.
                        if (jsonObject.getJSONObject("data").optString("company").equals("") ||
                                SharedPrefrenceUtil.getInt(CardActivity.this, "company", 1) == 0) {
                            company.setVisibility(View.GONE);
                        } else {
                            company.setVisibility(View.VISIBLE);
                        }
                        // The text is set even when the row is hidden, so the editor and a later
                        // result 2 still see the loaded value.
                        company.setText(jsonObject.getJSONObject("data").optString("company"));

                        if (jsonObject.getJSONObject("data").optString("position").equals("") ||
                                SharedPrefrenceUtil.getInt(CardActivity.this, "position", 1) == 0) {
                            position.setVisibility(View.GONE);
                        } else {
                            position.setVisibility(View.VISIBLE);
                        }
                        position.setText(jsonObject.getJSONObject("data").optString("position"));

                        if (jsonObject.getJSONObject("data").optString("userPhone").equals("") ||
                                SharedPrefrenceUtil.getInt(CardActivity.this, "phone", 1) == 0) {
                            phone.setVisibility(View.GONE);
                        } else {
                            phone.setVisibility(View.VISIBLE);
                        }
                        // The prefix is always added. For userPhone "13800000000" the text becomes
                        // "+86-13800000000", and for an empty value it is just "+86-", with the
                        // row hidden.
                        phone.setText("+86-" + jsonObject.getJSONObject("data").optString("userPhone"));

                        if (jsonObject.getJSONObject("data").optString("email").equals("") ||
                                SharedPrefrenceUtil.getInt(CardActivity.this, "mailbox", 1) == 0) {
                            mailbox.setVisibility(View.GONE);
                        } else {
                            mailbox.setVisibility(View.VISIBLE);
                        }
                        mailbox.setText(jsonObject.getJSONObject("data").optString("email"));

                        if (jsonObject.getJSONObject("data").optString("address").equals("") ||
                                SharedPrefrenceUtil.getInt(CardActivity.this, "address", 1) == 0) {
                            address.setVisibility(View.GONE);
                        } else {
                            address.setVisibility(View.VISIBLE);
                        }
                        address.setText(jsonObject.getJSONObject("data").optString("address"));

                        remark = jsonObject.getJSONObject("data").optString("remark");
                        head = jsonObject.getJSONObject("data").optString("headPath");

                        // The avatar path is also stored under "user_avatar", where other code can
                        // read it without another request.
                        SharedPrefrenceUtil.putString(CardActivity.this, "user_avatar",
                                jsonObject.getJSONObject("data").optString("headPath"));

                        Glide.with(CardActivity.this).load(jsonObject.getJSONObject("data").
                                optString("headPath")).into(avatar);

                        // The QR code encodes the card's "url" field at a size of 170 dp in
                        // pixels.
                        image_qr.setImageBitmap(EncodingHandler.createQRCode(jsonObject.getJSONObject("data").
                                optString("url"), DensityUtils.dip2px(CardActivity.this, 170.0f)));

                        // For user types 2 and 3 the edit listener is replaced with a toast, so
                        // the editor can no longer be opened from this screen.
                        if (jsonObject.getJSONObject("data").optInt("userType") == 2 ||
                                jsonObject.getJSONObject("data").optInt("userType") == 3) {
                            right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(CardActivity.this, "企业及门店级用户无法修改", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else if (jsonObject.optInt("code") == 401) {
                        // On 401 the stored token is cleared and login is opened, and this
                        // activity finishes so Back does not return to it.
                        SharedPrefrenceUtil.putString(CardActivity.this, "user_token", "");
                        Intent intent = new Intent(CardActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(CardActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure stops filling partway, so views set before the failing step
                    // keep their new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(CardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // This dismisses the spinner shown in onBefore after both the success and the
                // error paths.
                hud.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 re-applies the stored visibility flags to the loaded values, with no network
        // call; as on load, a field with no value stays hidden. Result 1 reloads the whole card
        // from the server. Any other result leaves the card unchanged.
        if (requestCode == 100 && resultCode == 2) {
            if (SharedPrefrenceUtil.getInt(CardActivity.this, "company", 1) == 0 || company.getText().toString().equals("")) {
                company.setVisibility(View.GONE);
            } else {
                company.setVisibility(View.VISIBLE);
            }

            if (SharedPrefrenceUtil.getInt(CardActivity.this, "position", 1) == 0 || position.getText().toString().equals("")) {
                position.setVisibility(View.GONE);
            } else {
                position.setVisibility(View.VISIBLE);
            }

            // Removing the prefix is what hides an empty phone here: "+86-" becomes "", which
            // matches the empty check used on load.
            if (SharedPrefrenceUtil.getInt(CardActivity.this, "phone", 1) == 0
                    || phone.getText().toString().replace("+86-", "").equals("")) {
                phone.setVisibility(View.GONE);
            } else {
                phone.setVisibility(View.VISIBLE);
            }

            if (SharedPrefrenceUtil.getInt(CardActivity.this, "mailbox", 1) == 0 || mailbox.getText().toString().equals("")) {
                mailbox.setVisibility(View.GONE);
            } else {
                mailbox.setVisibility(View.VISIBLE);
            }

            if (SharedPrefrenceUtil.getInt(CardActivity.this, "address", 1) == 0 || address.getText().toString().equals("")) {
                address.setVisibility(View.GONE);
            } else {
                address.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 100 && resultCode == 1) {
            initData();
        }
    }

    private void doResult(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. For a share result, only the "code" extra
        // "SUCCESS" is logged, and other outcomes produce nothing.
        if (!intent.getAction().equals("com.lhave.smartstudents.share_result")) {
            return;
        }
        if (intent == null) {
            return;
        }
        String result = intent.getStringExtra("code");
        if (result.equals("SUCCESS")) {
            Log.d("CardActivity", "分享成功");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        pollingBroadcastReceiver.unregisterReceiver(this);
    }

    /**
     * This captures the view as currently drawn, including any rows hidden by the flags. Caching
     * is turned off again after the copy so the view is not left caching.
     */
    private Bitmap takeScreenShotOfView(View v) {

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        return bmp;
    }

}
