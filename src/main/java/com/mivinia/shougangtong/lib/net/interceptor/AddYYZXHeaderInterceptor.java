/*
 * Adds the access token stored through ParamsBuilder as a request header. The token is read again
 * on every call, so a token saved after a response is used by the next request.
 */
package com.mivinia.shougangtong.lib.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.net.ParamsBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Sends the operation-centre access token (kept by ParamsBuilder) with every request that does not
 * carry one yet.
 */
public class AddYYZXHeaderInterceptor implements Interceptor {
    private final Context context;

    public AddYYZXHeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = ParamsBuilder.getToken(context);
        // An empty token adds nothing, and a header the caller already set is kept rather than
        // replaced.
        if (!TextUtils.isEmpty(token) && request.header(ParamsBuilder.HEADER_ACCESS_TOKEN) == null) {
            request = request.newBuilder().header(ParamsBuilder.HEADER_ACCESS_TOKEN, token).build();
        }
        return chain.proceed(request);
    }
}
