/*
 * Receives WeChat SDK callbacks in an activity. Each incoming intent is handed to the SDK API,
 * which dispatches it to onReq or onResp. A response becomes a local broadcast carrying its result
 * code, and the activity then closes. A subclass reuses the same intent handling for payments by
 * overriding only onResp.
 */
package com.pili.salespro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat share callback: broadcasts the share result ("code" "SUCCESS" or the error code) and
 * closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent returns false when the intent is not a WeChat callback; nothing will then
        // call back, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity can be reused while open; storing the new intent makes getIntent return it
        // before it is dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent = new Intent(PollingBroadcastReceiver.ACTION_SHARE_RESULT);
        // OK becomes the text "SUCCESS"; any other code, such as a user cancel, is sent as its
        // number in string form.
        intent.putExtra("code", baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "SUCCESS" : String.valueOf(baseResp.errCode));
        // Sent within this app through LocalBroadcastManager, so only receivers registered locally
        // for ACTION_SHARE_RESULT get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
