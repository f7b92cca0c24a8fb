package com.lzy.okgo.cache;

/** Stand-in for OkGo 2.x CacheMode, written from this app's callers: only NO_CACHE is used. */
public enum CacheMode {
    NO_CACHE
}
