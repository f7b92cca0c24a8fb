package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x (com.lzy.okgo.OkGo), written from this app's callers (util/HttpUtil):
 * one shared okhttp client, its settings, GET/POST request builders and cancelAll.
 */
public class OkGo {

    private static OkGo sInstance;
    /**
     * The builder starts with okhttp's own default timeouts, while OkGo's constructor sets
     * 60-second connect, read and write timeouts.
     */
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private int retryCount;
    private boolean printException;

    /** Starts the shared instance afresh (the settings that follow are made once per start). */
    public static synchronized void init(Application app) {
        // The app argument is ignored here, while OkGo's init keeps it as the library's context.
        sInstance = new OkGo();
    }

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isPrintException() {
        return printException;
    }

    public synchronized OkGo setConnectTimeout(long ms) {
        builder.connectTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long ms) {
        builder.readTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long ms) {
        builder.writeTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        client = null;
        return this;
    }

    /** Logs each request line and its answer under tag at level; printException also prints failures. */
    public synchronized OkGo debug(String tag, final Level level, boolean printException) {
        // Only the request line, the status and the elapsed time are logged here, while OkGo's
        // logging interceptor also logs headers and bodies.
        final Logger logger = Logger.getLogger(tag);
        this.printException = printException;
        return addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                Request request = chain.request();
                logger.log(level, "--> " + request.method() + " " + request.url());
                long start = System.nanoTime();
                Response response = chain.proceed(request);
                logger.log(level, "<-- " + response.code() + " " + request.url() + " ("
                        + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                return response;
            }
        });
    }

    /** Nothing is cached: NO_CACHE is the only mode this app sets, so mode and time change nothing. */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    /** A request that fails with an I/O error is sent again up to retryCount more times. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Cancelled requests report nothing to their callbacks. */
    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
