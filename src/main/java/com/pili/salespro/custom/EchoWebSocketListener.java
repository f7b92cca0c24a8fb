/*
 * OkHttp calls these callbacks on its own thread, so the socket reference is volatile and callers
 * of send and close on other threads see its latest value. It is set in onOpen and cleared on
 * onClosed or onFailure, and received text is posted to the main looper before the listener sees
 * it.
 */
package com.pili.salespro.custom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listener of the chat socket (see SocketUtil): keeps the socket once open, sends through it,
 * and hands each received text to the one registered OnWebSocketListener on the main thread.
 */
public class EchoWebSocketListener extends WebSocketListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile WebSocket webSocket;
    private OnWebSocketListener onWebSocketListener;

    public void onWebSocketListener(OnWebSocketListener listener) {
        onWebSocketListener = listener;
    }

    /**
     * False when the socket is not open yet or the text could not be queued.
     */
    public boolean send(String text) {
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full.
        return webSocket != null && webSocket.send(text);
    }

    public void close() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code; the reference stays set until onClosed
            // arrives.
            webSocket.close(1000, null);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onWebSocketListener != null) {
                    onWebSocketListener.onMessage(text);
                }
            }
        });
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        this.webSocket = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        this.webSocket = null;
        Log.e("EchoWebSocketListener", "socket failed", t);
    }
}
