/*
 * Reuses the parent's WeChat intent handling but reports only pay responses, as an int code on the
 * pay-result action. Every other response type closes the screen without a broadcast.
 */
package com.pili.salespro.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat Pay callback: broadcasts the pay result (int "code", 0 = paid) and closes. The pay
 * screens then ask the server for the final state.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(PollingBroadcastReceiver.ACTION_PAY_RESULT);
            // Unlike the share callback, the raw int errCode is sent, so receivers must read it
            // with getIntExtra; 0 is ERR_OK.
            intent.putExtra("code", baseResp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Finishes for every response type, so the screen never stays open after a callback.
        finish();
    }
}
