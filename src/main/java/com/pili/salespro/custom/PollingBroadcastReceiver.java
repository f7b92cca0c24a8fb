/*
 * Listens for login, payment and share result actions on the app-local broadcast bus and hands
 * each one to a listener on the handler's thread. The constructor builds the intent filter.
 * registerReceiver creates and registers the receiver once, then broadcasts a receipt action to
 * itself to confirm that delivery works. Every intent the receiver gets goes through
 * mPollingHandler. The handler swallows the receipt and passes the rest to the listener.
 */
package com.pili.salespro.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

public class PollingBroadcastReceiver {
    /**
     * 登录结果
     */
    public static final String ACTION_LOGIN_RESULT = "com.lhave.smartstudents.login_result";

    /**
     * 支付结果
     */
    public static final String ACTION_PAY_RESULT = "com.lhave.smartstudents.pay_result";

    /**
     * 分享结果
     */
    public static final String ACTION_SHARE_RESULT = "com.lhave.smartstudents.share_result";

    /**
     * 注册广播监听成功的回执
     */
    private static final String ACTION_POLLINGSUCCESS = "polling_success_" + new Date().getTime();

    private boolean isRegisterSuccess = false;

    private Context mContext;
    private BroadcastReceiver mPollingBroadcastReceiver;
    private IntentFilter mPollingIntentFilter;

    public PollingBroadcastReceiver(Context context) {
        mContext = context;

        mPollingIntentFilter = new IntentFilter();
        mPollingIntentFilter.addAction(ACTION_POLLINGSUCCESS);
        mPollingIntentFilter.addAction(ACTION_SHARE_RESULT);
        mPollingIntentFilter.addAction(ACTION_LOGIN_RESULT);
        mPollingIntentFilter.addAction(ACTION_PAY_RESULT);
    }

    /**
     * Registration runs only while the receiver field is null; the context used is the one given
     * to the constructor.
     */
    public void registerReceiver(Context context) {
        if (mPollingBroadcastReceiver == null) {
            mPollingBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Message msg = new Message();
                    msg.obj = intent;
                    // Delivery goes through the handler instead of calling the listener straight
                    // from onReceive.
                    mPollingHandler.sendMessage(msg);
                }
            };

            LocalBroadcastManager.getInstance(mContext).registerReceiver(mPollingBroadcastReceiver, mPollingIntentFilter);

            // This self-sent receipt travels the same path as real results and sets
            // isRegisterSuccess when it arrives.
            Intent intent = new Intent(ACTION_POLLINGSUCCESS);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void unregisterReceiver(Context context) {
        if (null != mPollingBroadcastReceiver) {
            // The field is not cleared here, so a later registerReceiver call sees it non-null and
            // does not register again.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPollingBroadcastReceiver);
        }
    }

    private Handler mPollingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With no listener set, every message is dropped, and that includes the receipt, so
            // isRegisterSuccess stays false.
            if (mPollingReceiverListener != null) {
                Intent intent = (Intent) msg.obj;
                if (intent.getAction().equals(ACTION_POLLINGSUCCESS)) {
                    isRegisterSuccess = true;
                } else
                    mPollingReceiverListener.onReceive(mContext, intent);
            }
        }
    };

    public interface PollingReceiverListener {
        void onReceive(Context context, Intent intent);
    }

    private PollingReceiverListener mPollingReceiverListener;

    public void setPollingReceiverListener(PollingReceiverListener pollingReceiverListener) {
        mPollingReceiverListener = pollingReceiverListener;
    }
}
