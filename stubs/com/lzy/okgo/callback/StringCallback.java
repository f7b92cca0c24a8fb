package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x StringCallback, written from this app's callers. Steps, all on the main
 * thread: onBefore, then onSuccess(body) or onError, then onAfter(body or null, null or error).
 */
public abstract class StringCallback {

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(String s, Exception e) {
    }
}
