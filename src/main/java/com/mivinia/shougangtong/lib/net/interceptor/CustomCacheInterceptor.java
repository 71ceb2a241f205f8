/*
 * When the device reports no connected network, GET requests are rebuilt with OkHttp's
 * FORCE_CACHE, so they are answered only from the cache. Other methods, and requests made while
 * connected, pass through unchanged.
 */
package com.mivinia.shougangtong.lib.net.interceptor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Without a network, GET requests are answered from the HTTP cache only (when the client has one).
 */
public class CustomCacheInterceptor implements Interceptor {
    private final Context context;

    public CustomCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With FORCE_CACHE and no usable cached entry, OkHttp returns a 504 response instead of
        // going to the network.
        if ("GET".equals(request.method()) && !isConnected()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.isConnected();
    }
}
