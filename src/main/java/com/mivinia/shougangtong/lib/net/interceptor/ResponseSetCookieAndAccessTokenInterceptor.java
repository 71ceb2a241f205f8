/*
 * Hands the chain to a SetCookieInterceptor and works on the response it returns. It reads two
 * response headers and saves any non-empty access or refresh token through ParamsBuilder before
 * passing the response on.
 */
package com.mivinia.shougangtong.lib.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.mivinia.common.net.interceptor.SetCookieInterceptor;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps what the server hands back with a response: the session cookie (as SetCookieInterceptor
 * stores it) and new access/refresh tokens from the data-access-token / data-refresh-token headers.
 */
public class ResponseSetCookieAndAccessTokenInterceptor implements Interceptor {
    private final Context context;
    /**
     * Built once in the constructor with the same context, so it lives as long as this
     * interceptor.
     */
    private final SetCookieInterceptor cookieInterceptor;

    public ResponseSetCookieAndAccessTokenInterceptor(Context context) {
        this.context = context;
        this.cookieInterceptor = new SetCookieInterceptor(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The chain goes to the wrapped interceptor, and this method does not call chain.proceed
        // itself.
        Response response = cookieInterceptor.intercept(chain);
        String accessToken = response.header("data-access-token");
        // An absent or empty header leaves the stored token unchanged, and the two tokens are
        // updated independently of each other.
        if (!TextUtils.isEmpty(accessToken)) {
            ParamsBuilder.setToken(context, accessToken);
        }
        String refreshToken = response.header("data-refresh-token");
        if (!TextUtils.isEmpty(refreshToken)) {
            ParamsBuilder.setRefreshToken(context, refreshToken);
        }
        return response;
    }
}
