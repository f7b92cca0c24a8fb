/*
 * An OkHttp interceptor that writes each exchange through the supplied Logger, at a level that can
 * be changed at any time. The request goes down the chain unchanged, and the response is returned
 * as received. The only extra work is logging, and at BODY level copying both bodies to text.
 */
package com.pili.salespro.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and response through the Logger: NONE nothing, BASIC the request line and
 * the status line, HEADERS also the headers, BODY also the bodies.
 */
public class HttpInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public HttpInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Reads the volatile field once, so the checks below agree even if setLevel runs on
        // another thread during this call.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // HEADERS and BODY both include headers; only BODY adds the bodies.
        boolean headers = level != Level.BASIC;
        boolean body = level == Level.BODY;
        logger.log("--> " + request.method() + " " + request.url());
        if (headers) {
            logger.log(request.headers().toString());
        }
        if (body && request.body() != null) {
            // Copies the request body into a separate buffer so it can be logged as UTF-8 text; a
            // request without a body is skipped.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Elapsed time covers only the chain.proceed call, measured with the monotonic nano clock;
        // for example, 1,500,000 ns gives 1ms.
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        logger.log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + ms + "ms)");
        if (headers) {
            logger.log(response.headers().toString());
        }
        if (body) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // returned response. Long.MAX_VALUE means the whole body is buffered in memory.
            logger.log(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
