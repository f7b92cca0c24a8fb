/*
 * Receives incoming messages as raw strings through a single callback.
 */
package com.pili.salespro.custom;

public interface OnWebSocketListener {
    /**
     * 收到消息
     */
    void onMessage(String s);

}
