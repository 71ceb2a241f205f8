package com.lzy.okgo.cache;

/** Stand-in for OkGo 3.x CacheMode (not served): the only mode the app asks for is no caching. */
public enum CacheMode {
    NO_CACHE
}
