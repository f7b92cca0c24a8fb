package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo 2.x PostRequest, written from this app's callers: a JSON body (upJson), or
 * the params as a form, or as multipart when any file param is given.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private final List<Object[]> files = new ArrayList<>();
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected Request.Builder newRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] param : params) {
                multipart.addFormDataPart(param[0], param[1]);
            }
            for (Object[] part : files) {
                File file = (File) part[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart((String) part[0], file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
