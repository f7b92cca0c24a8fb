/*
 * Builds a shareable card from the user's stored name, phone and avatar, plus a QR code for a
 * product share URL fetched from the server. The card can be saved as an image, posted to the
 * WeChat timeline, or sent to a single chat. All three actions start from takeScreenShotOfView,
 * which copies the card's drawing cache into a new Bitmap. The QR code is drawn plain when the
 * server returns no product image, and otherwise with that image once Glide has loaded it.
 * Share-result broadcasts arrive through a receiver kept registered from initView until onDestroy
 * and are only logged.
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okgo.callback.StringCallback;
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

public class ShareQRActivity extends LcsActivity{

    private CardView cardview;
    private UIRadiusImageView avatar;
    private ImageView image_qr;
    private TextView manager_name,phone;
    /**
     * share_friends sends with WXSceneTimeline and share_friend with WXSceneSession; apart from
     * the scene their handlers are identical.
     */
    private AlphaImageButton save, share_friends, share_friend;

    private PollingBroadcastReceiver pollingBroadcastReceiver;
    private IWXAPI api;

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.product_promotion));
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shareqr;
    }

    private void initView(){
        cardview = (CardView) findViewById(R.id.cardview);
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        image_qr = (ImageView) findViewById(R.id.image_qr);
        manager_name = (TextView) findViewById(R.id.manager_name);
        phone = (TextView) findViewById(R.id.phone);
        save = (AlphaImageButton) findViewById(R.id.save);
        share_friends = (AlphaImageButton) findViewById(R.id.share_friends);
        share_friend = (AlphaImageButton) findViewById(R.id.share_friend);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //报告结果广播接收
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        pollingBroadcastReceiver.registerReceiver(this);
        setStatusBar(true,true);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This saves whatever the card shows at that moment, so a tap made before the QR
                // request finishes captures the card without its code.
                Util.saveImage(ShareQRActivity.this,takeScreenShotOfView(cardview));
            }
        });

        share_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture is a separate copy of the card's drawing cache, so recycling it
                // below does not affect the view on screen.
                Bitmap bitmap = takeScreenShotOfView(cardview);
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                // The thumbnail is a fixed 103 by 162 dp, converted to pixels for the current
                // screen, whatever the card's real aspect ratio.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(ShareQRActivity.this, 103), DensityUtils.dip2px(ShareQRActivity.this, 162), true);
                bitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Util.buildTransaction gives the request its transaction tag, built from the
                // "img" prefix.
                req.transaction = Util.buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });

        share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = takeScreenShotOfView(cardview);
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(ShareQRActivity.this, 103), DensityUtils.dip2px(ShareQRActivity.this, 162), true);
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

    private void initData(){
        // These values come from shared preferences and default to empty strings, so the card
        // shows blank text if nothing was stored.
        manager_name.setText(SharedPrefrenceUtil.getString(ShareQRActivity.this,"user_name",""));
        phone.setText(SharedPrefrenceUtil.getString(ShareQRActivity.this,"user_phone",""));
        Glide.with(ShareQRActivity.this).load(SharedPrefrenceUtil.getString(ShareQRActivity.this,"user_avatar","")).into(avatar);
        // A missing "pid" extra asks the server about product 0.
        HttpUtil.getProductUrl(getIntent().getIntExtra("pid",0), SharedPrefrenceUtil.getString(ShareQRActivity.this,"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 200) {
                        final String url = json.getJSONObject("data").optString("shareUrl");

                        // optString returns an empty string for a missing key, so both an absent
                        // and an empty "productImg" choose the plain QR code.
                        if (json.getJSONObject("data").optString("productImg").equals("")){
                            // The plain code is 228 dp square, the same size as the image-overlay
                            // variant below.
                            image_qr.setImageBitmap(EncodingHandler.createQRCode(url,DensityUtils.dip2px(ShareQRActivity.this,228)));
                        }else {
                            Glide.with(ShareQRActivity.this)
                                    .load(json.getJSONObject("data").optString("productImg"))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // The QR code is set only inside this callback, so it
                                            // appears only after Glide has finished loading the
                                            // product image.
                                            image_qr.setImageBitmap(EncodingHandler.createQRCode(url, DensityUtils.dip2px(ShareQRActivity.this, 228), DensityUtils.dip2px(ShareQRActivity.this, 228), resource));
                                        }
                                    });
                        }
                    } else if (json.optInt("code") == 401) {
                        // A 401 reply clears the stored token and opens LoginActivity with type
                        // "login", then finishes this screen so it does not stay on the back
                        // stack.
                        SharedPrefrenceUtil.putString(ShareQRActivity.this, "user_token", "");
                        Intent intent = new Intent(ShareQRActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (json.optInt("code") == 500) {
                        // Only codes 200, 401 and 500 are handled; any other code leaves the QR
                        // area empty with no message.
                        Toast.makeText(ShareQRActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ShareQRActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the share-result action is acted on, and the only effect is a log line when the "code"
     * extra equals "SUCCESS".
     */
    private void doResult(Context context, Intent intent) {
        String action = intent.getAction();

        //分享
        if (action.equals("com.lhave.smartstudents.share_result")) {
            if (intent != null && intent.getStringExtra("code").equals("SUCCESS")) {
                Log.d("HouseAssessActivity","分享成功");
            }
        }
    }

    /**
     * The listener is created as an instance field initializer, so it is already set when initView
     * registers the receiver.
     */
    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context, intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initView so that no broadcast reaches a finished
        // activity.
        pollingBroadcastReceiver.unregisterReceiver(this);
    }

    /**
     * 将视图保存成Bitmap
     */
    private Bitmap takeScreenShotOfView(View view) {
        // The drawing cache is enabled and built, and then copied with createBitmap, because
        // turning the cache off on the next line releases the cached bitmap; the copy stays valid
        // after that.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }
}
