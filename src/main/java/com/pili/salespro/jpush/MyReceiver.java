/*
 * Relays JPush custom-message broadcasts to HomeActivity as a local broadcast, but only while
 * HomeActivity.isForeground is true. Other actions, and messages that arrive while it is not in
 * front, are dropped.
 */
package com.pili.salespro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pili.salespro.activity.HomeActivity;

/**
 * Receives JPush custom messages and, while the home screen is in front, passes them on to it.
 */
public class MyReceiver extends BroadcastReceiver {

    /** JPush's intent action and extras for a custom message. */
    private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    private static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks must pass, and nothing is kept for later.
        if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && HomeActivity.isForeground) {
            Intent msgIntent = new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(HomeActivity.KEY_MESSAGE, intent.getStringExtra(EXTRA_MESSAGE));
            String extras = intent.getStringExtra(EXTRA_EXTRA);
            // Extras are added only when not blank, so receivers must allow KEY_EXTRAS to be
            // absent.
            if (!ExampleUtil.isEmpty(extras)) {
                msgIntent.putExtra(HomeActivity.KEY_EXTRAS, extras);
            }
            // LocalBroadcastManager keeps the relay inside this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
