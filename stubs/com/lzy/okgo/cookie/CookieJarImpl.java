package com.lzy.okgo.cookie;

import com.lzy.okgo.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Stand-in for OkGo 2.x CookieJarImpl, written from this app's callers: an okhttp CookieJar over a store. */
public class CookieJarImpl implements CookieJar {

    private final MemoryCookieStore cookieStore;

    /**
     * A null store is accepted here, while OkGo's CookieJarImpl throws IllegalArgumentException
     * for it.
     */
    public CookieJarImpl(MemoryCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookies(url);
    }
}
