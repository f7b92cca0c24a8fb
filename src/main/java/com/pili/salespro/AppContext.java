/*
 * Keeps the running Application in a static field, starts the HTTP helper, and reconnects the chat
 * socket at launch when a stored "user_id" is non-empty.
 */
package com.pili.salespro;

import android.app.Application;

import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

public class AppContext extends Application {

    public static AppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other start-up work, so code run later can reach the application
        // through sInstance.
        sInstance = this;
        HttpUtil.init();
        // A user still logged in from an earlier run gets the chat socket back; the screens use
        // SocketUtil.listener without a check.
        if (!SharedPrefrenceUtil.getString(this, "user_id", "").equals("")) {
            SocketUtil.connect(this);
        }
    }
}
