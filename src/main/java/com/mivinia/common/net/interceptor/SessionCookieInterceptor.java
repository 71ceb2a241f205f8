/*
 * Attaches the stored session cookie to each request as a Cookie header. It first reads the raw
 * Set-Cookie value saved under a fixed URL key in the "cookieStore" preferences. If that value
 * lacks the session cookie name, it falls back to a hex-encoded serialized cookie kept under the
 * same URL without its port plus "|" and the cookie name. That fallback is decoded back into
 * name=value. If neither source yields a session cookie, no header is added.
 */
package com.mivinia.common.net.interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.mivinia.shougangtong.lib.net.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SessionCookieInterceptor implements Interceptor {

    private static final String PREFS_NAME = "cookieStore";
    private static final String COOKIE_HEADER = "Cookie";
    private static final String SEPARATOR = "|";
    private static final String TAG = "HTTP";

    private static final String SESSION_COOKIE_NAME = "RCESESSIONID";
    private final Context context;

    public SessionCookieInterceptor(Context context) {
        this.context = context;
    }


    /**
     * Turns each pair of hex digits into one byte, for example "4a0f" into 0x4A, 0x0F. The input
     * length must be even, or charAt(i + 1) runs past the end.
     */
    private byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Returns null when the bytes cannot be read as a serialized object of a known class. A failed
     * cast is not caught here.
     */
    public HttpCookie decodeCookie(String cookieStr) {
        byte[] bytes = hexToBytes(cookieStr);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);

        try {
            ObjectInputStream objStream = new ObjectInputStream(byteStream);
            return ((SerializableHttpCookie)objStream.readObject()).cookie;

        } catch (IOException e) {
            Log.d(TAG, "IOException in decodeCookie", e);

        } catch (ClassNotFoundException e) {
            Log.d(TAG, "ClassNotFoundException in decodeCookie", e);
        }

        return null;

    }
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // 从SharedPreferences中读取Cookie
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String url = "https://api.example:18443/rce-api";
        // A missing entry gives an empty string, so the steps below need no null check.
        String cookie = prefs.getString(url, "");
        // Keep only the name=value part of the raw Set-Cookie value.
        cookie = cookie.split(";", 2)[0].trim();
        // Any other stored cookie is dropped so the fallback below is tried.
        if (!cookie.contains(SESSION_COOKIE_NAME)) {
            cookie = "";
        }

        if (cookie.isEmpty()) {
            // Fall back to the serialized session cookie stored under the port-less URL
            int port = Uri.parse(url).getPort();

            // Strips ":port" from the URL only when the URL has an explicit port written in it.
            // Without a port, getPort returns -1 and the URL is kept as is.
            if (port != -1 && url.contains(String.valueOf(port))) {
                String portStr = ":" + port;
                url = url.replace(portStr, "");
            }
            url += SEPARATOR + SESSION_COOKIE_NAME;
            cookie = prefs.getString(url, "");
            if (!cookie.isEmpty()) {
                HttpCookie rfcCookie = decodeCookie(cookie);
                // A value that fails to decode leaves the cookie empty, so no header is sent.
                cookie = rfcCookie != null ? rfcCookie.getName() + "=" + rfcCookie.getValue() : "";
            }
        }
        // 如果Cookie不为空，将Cookie设置到请求头中
        if (!cookie.isEmpty() && cookie.contains(SESSION_COOKIE_NAME)) {
            // The name check is repeated because the decoded fallback cookie may have a different
            // name.
            requestBuilder.addHeader(COOKIE_HEADER, cookie);
        }

        // 继续执行请求
        return chain.proceed(requestBuilder.build());
    }
}
