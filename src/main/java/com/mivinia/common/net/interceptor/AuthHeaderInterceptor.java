/*
 * Adds headers to every outgoing request. It reads the authorization token and the RCMT token from
 * the shared SessionStore on each call, so a token change there applies to the next request. It
 * then passes the rebuilt request down the chain.
 */
package com.mivinia.common.net.interceptor;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.common.util.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // Add the authorization token to the request header
        String token = SessionStore.getInstance().getAuthorization();
        // Logs only whether a token exists, never its value.
        Logger.log("auth", token != null ? "token present" : "token missing");
        if (token != null) {
            requestBuilder.addHeader("Authorization", token);
        }

        // Added to every request, even one with no body.
        requestBuilder.addHeader("Content-Type", "application/json");
        String rcmtToken = SessionStore.getInstance().getRcmtToken();
        // This token is skipped when null or empty, while the Authorization header above is
        // skipped only when null.
        if (rcmtToken != null && !rcmtToken.isEmpty()) {
            requestBuilder.addHeader("RCMT-Token", rcmtToken);
        }
        // Continue with the request
        return chain.proceed(requestBuilder.build());
    }

}
