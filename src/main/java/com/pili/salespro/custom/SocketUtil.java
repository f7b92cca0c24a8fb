package com.pili.salespro.custom;

import android.content.Context;

import com.pili.uiarch.utils.SharedPrefrenceUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Static holder for a single chat WebSocket connection; connect() closes the previous connection
 * and replaces the client and listener, so only the latest connection stays open.
 */
public class SocketUtil {

    public static OkHttpClient client;
    public static EchoWebSocketListener listener;
    private static WebSocket webSocket;
    public static void connect(final Context context){
        cancel();
        listener = new EchoWebSocketListener();
        Request request = new Request.Builder().url(System.getProperty("salespro.chat_url", "wss://chat.example/wxSockets/chat/")+SharedPrefrenceUtil.getString(context,"user_id","")).build();
        client = new OkHttpClient();
        webSocket = client.newWebSocket(request, listener);
        // Shutting down the executor means this client accepts no new async calls, so each
        // connect() builds a fresh client.
        client.dispatcher().executorService().shutdown();
    }


    public static void cancel(){
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
