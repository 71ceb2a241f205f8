/*
 * Logs each request's method, URL, headers and body, then the response's status, URL and body,
 * around the chain's proceed call. The request body is copied into a separate buffer, and the
 * response body is buffered in full and read from a clone. This way the request still goes out
 * intact and the caller can still read the response. Secret header values and password or token
 * fields in JSON bodies are replaced with a mask before logging.
 */
package com.mivinia.common.net.interceptor;

import com.mivinia.common.util.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and its response, bodies included, without consuming the response body the
 * caller reads. The auth token and session cookie headers and the password and token fields of a
 * request body are logged with their values hidden.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "HTTP";
    private static final String[] SECRET_HEADERS = {"Authorization", "Cookie", "RCMT-Token"};
    /**
     * Group 1 keeps a quoted key whose name contains "password" or "token" (any case) plus its
     * colon, and only a quoted string value is replaced. For example {"userToken":"a\"b"} becomes
     * {"userToken":"***"}, while {"token":5} is left as is.
     */
    private static final Pattern SECRET_FIELD = Pattern.compile(
            "(\"[^\"]*(?:password|token)[^\"]*\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"", Pattern.CASE_INSENSITIVE);
    private static final String HIDDEN = "***";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Charset UTF8 = StandardCharsets.UTF_8;

        Request request = chain.request();
        String requestBodyStr = null;
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // writeTo copies the body into this separate buffer, so the request passed to proceed
            // still carries its own body.
            Buffer bodyBuffer = new Buffer();
            requestBody.writeTo(bodyBuffer);
            MediaType contentType = requestBody.contentType();
            Charset charset = (contentType != null
                    ? contentType.charset(UTF8)
                    : UTF8);
            // If the content type gives no charset, the default UTF-8 is used. The null check only
            // guards the body string, which is then logged as null.
            if (charset != null)
                requestBodyStr = SECRET_FIELD.matcher(bodyBuffer.readString(charset)).replaceAll("$1\"" + HIDDEN + "\"");
        }

        Logger.log(TAG, String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s\nbody：%s",
                request.method(), request.url(), hideSecretHeaders(request.headers()), requestBodyStr));

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        String responseBodyStr = null;
        if (responseBody != null) {
            // Buffer the whole body so it can be read without consuming it
            BufferedSource source = responseBody.source();
            // Asks the source to load the whole body into its buffer; a very large body is held
            // fully in memory.
            source.request(Long.MAX_VALUE);
            Buffer responseBuffer = source.buffer();
            MediaType contentType = responseBody.contentType();
            Charset charset = (contentType != null
                    ? tryCharset(contentType, UTF8)
                    : UTF8);
            if (charset != null)
                responseBodyStr = responseBuffer.clone().readString(charset);
        }

        Logger.log(TAG, String.format("收到响应\n%s %s\n请求url：%s\n请求body：%s\n响应body：%s",
                response.code(), response.message(), response.request().url(), requestBodyStr, responseBodyStr));

        return response;
    }

    /**
     * set replaces every value of a present header with the single mask. Headers the request lacks
     * are not added, and the request itself is unchanged because only a copy is built.
     */
    private static Headers hideSecretHeaders(Headers headers) {
        Headers.Builder builder = headers.newBuilder();
        for (String name : SECRET_HEADERS) {
            if (headers.get(name) != null) {
                builder.set(name, HIDDEN);
            }
        }
        return builder.build();
    }

    /**
     * An unknown charset name in the content type falls back to the default instead of failing the
     * logging.
     */
    private static Charset tryCharset(MediaType contentType, Charset defaultCharset) {
        try {
            return contentType.charset(defaultCharset);
        } catch (UnsupportedCharsetException e) {
            // Mis-configured charset is not worth throwing an exception over.
            return defaultCharset;
        }
    }

}
