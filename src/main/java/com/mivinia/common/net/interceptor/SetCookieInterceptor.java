package com.mivinia.common.net.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves the response's session cookie (its Set-Cookie value) for SessionCookieInterceptor to send
 * back later.
 */
public class SetCookieInterceptor implements Interceptor {

    private static final String PREFS_NAME = "cookieStore";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String SESSION_COOKIE_NAME = "RCESESSIONID";
    private final Context context;

    public SetCookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // Only the session cookie is stored, so a response that sets other cookies, alone or
        // beside it, leaves the stored session cookie in place.
        String cookieString = null;
        for (String value : response.headers(SET_COOKIE_HEADER)) {
            if (value.trim().startsWith(SESSION_COOKIE_NAME + "=")) {
                cookieString = value;
            }
        }
        if (cookieString != null && !cookieString.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = "https://api.example:18443/rce-api";

            // Replaces any earlier value under this key. apply() updates memory at once and writes
            // to disk in the background.
            prefs.edit().putString(key, cookieString).apply();
        }

        return response;
    }
}
