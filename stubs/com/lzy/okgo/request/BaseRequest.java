package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x BaseRequest, written from this app's callers: url, headers, string
 * params, tag, and execute(StringCallback) over the shared okhttp client.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final List<String[]> params = new ArrayList<>();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.add(new String[]{key, value});
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract Request.Builder newRequest();

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler delivery = okGo.getDelivery();
        callback.onBefore(this);
        Request request = newRequest().headers(headers.build()).tag(tag).build();
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retries++ < okGo.getRetryCount()) {
                    call.clone().enqueue(this);
                    return;
                }
                fail(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body, call, response);
                            callback.onAfter(body, null);
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        fail(call, response, e);
                    }
                }
            }

            private void fail(final Call call, final Response response, final Exception e) {
                if (okGo.isPrintException()) {
                    e.printStackTrace();
                }
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                    }
                });
            }
        });
    }
}
