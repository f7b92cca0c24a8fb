package com.lzy.okgo.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for OkGo 2.x GetRequest, written from this app's callers: params go into the query string. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder newRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] param : params) {
            urlBuilder.addQueryParameter(param[0], param[1]);
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
