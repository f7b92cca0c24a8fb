package com.pili.salespro.custom;

import android.content.Context;

import com.pili.uiarch.utils.SharedPrefrenceUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static holder for a single chat WebSocket connection; connect() replaces the client and
 * listener, so only the latest connection stays referenced.
 */
public class SocketUtil {

    public static OkHttpClient client;
    public static EchoWebSocketListener listener;
    public static void connect(final Context context){
        listener = new EchoWebSocketListener();
        Request request = new Request.Builder().url(System.getProperty("salespro.chat_url", "wss://chat.example/wxSockets/chat/")+SharedPrefrenceUtil.getString(context,"user_id","")).build();
        client = new OkHttpClient();
        client.newWebSocket(request, listener);
        // Shutting down the executor means this client accepts no new async calls, so each
        // connect() builds a fresh client.
        client.dispatcher().executorService().shutdown();
    }


    public static void cancel(){
        client.cache();
    }
}
