/*
 * Wraps one configured OkHttpClient and Gson to send asynchronous GET, POST, PUT and DELETE
 * requests. It also handles file downloads, multipart uploads, and a blocking HttpURLConnection
 * PUT that runs on a background executor. The verb methods enqueue an OkHttp request and hand the
 * response to handleResponse. That method reads the callback's declared type argument by
 * reflection to pick a decoding: token headers, a few fixed model classes, or a GsonResultInfo
 * envelope around the requested type. Once a decoded result reaches onSuccess or onFail, its
 * status code also goes to the ErrorInterceptor. The constructor runs init, which builds the
 * client and Gson that all request methods use.
 */
package com.mivinia.shougangtong.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.orhanobut.logger.Logger;
import com.mivinia.common.net.interceptor.SessionCookieInterceptor;
import com.mivinia.common.thread.TaskExecutor;
import com.mivinia.shougangtong.lib.ErrorInterceptor;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.ResponseHeaderInfo;
import com.mivinia.shougangtong.lib.model.YYZXLoginInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonResultInfo;
import com.mivinia.shougangtong.lib.model.internal.WpsInfo;
import com.mivinia.shougangtong.lib.net.interceptor.AddYYZXHeaderInterceptor;
import com.mivinia.shougangtong.lib.net.interceptor.CustomCacheInterceptor;
import com.mivinia.shougangtong.lib.net.interceptor.ResponseSetCookieAndAccessTokenInterceptor;
import com.mivinia.shougangtong.lib.utils.StorageAndNetworkUtils;


import io.rong.common.RLog;

import io.rong.imlib.common.NetUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpClientHelper {
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;

    private static final String TAG = "HttpClientHelper";

    /**
     * OkHttp's String-based RequestBody.create encodes as UTF-8 when this type names no charset;
     * every JSON body sent by post, put and delete uses it.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    String BASE_URL_TWO;
    private String BASE_URL;
    /**
     * Notified with the status code of each response that handleResponse finishes decoding; it is
     * not called for HTTP error statuses or for JSON and I/O failures, which return or are caught
     * first.
     */
    private ErrorInterceptor interceptor;
    private OkHttpClient okHttpClient;
    private Gson gson;
    private Context context;
    /**
     * Loaded lazily by getCookie or clearAllCookie, and null until one of them runs.
     */
    private SharedPreferences cookieSp;
    private static final String RCE_COOKIE_STORE = "cookieStore";

    /**
     * Calls init immediately, so the client and Gson exist before any request method can be used.
     */
    public HttpClientHelper(Context context, String baseUrl, ErrorInterceptor interceptor) {
        this.BASE_URL = baseUrl;
        this.interceptor = interceptor;
        this.context = context;
        init(context);
    }

    private static void httpLog(String tag, String message) {
    }

    /**
     * Public, so calling it again replaces okHttpClient and gson with fresh instances; calls
     * already enqueued stay on the client that created them.
     */
    public void init(Context context) {
        // Logs headers and full bodies of every request and response, passing each line to
        // httpLog.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                httpLog("http", message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added, so each request passes the four custom
        // interceptors in the order listed, and the logging interceptor, added last, sees the
        // request as they left it. Connect, read and write timeouts are all 60 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new ResponseSetCookieAndAccessTokenInterceptor(context))
                .addInterceptor(new SessionCookieInterceptor(context)).addInterceptor(new AddYYZXHeaderInterceptor(context))
                .addInterceptor(new CustomCacheInterceptor(context)).connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor);

        RLog.e("HttpClientHelper", "HttpClientHelper初始化");

        okHttpClient = builder.build();
        // OkHttp's default allows 5 concurrent requests per host; raising it to 30 lets more
        // parallel calls to the same API host run at once instead of waiting in the queue.
        okHttpClient.dispatcher().setMaxRequestsPerHost(30);
        // serializeNulls makes map entries with null values appear in request bodies as JSON null
        // instead of being dropped, e.g. {"name":null}.
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Cancels every queued and running call on the dispatcher, which clients derived through
     * newBuilder share, so downloads and uploads stop too.
     */
    public void cancelAllRequest() {
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Matches on the request tag, which only downloadFile and uploadFile set, to their url
     * argument. Requests from get, post, put and delete carry no tag and are never matched here.
     * Queued and running calls are both scanned because a call moves from one list to the other
     * once the dispatcher starts it.
     */
    public void cancelRequest(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (requestUrl.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (requestUrl.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * T also selects the decoding in handleResponse, so an implementation must be a class, usually
     * anonymous, whose first implemented interface is Callback with a concrete type argument; a
     * lambda or raw implementation gives no ParameterizedType there.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(RceErrorCode errorCode);
    }

    /**
     * Uses the same type-driven decoding as Callback, but onFail also carries whatever payload the
     * server sent with a failure code, or null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFail(RceErrorCode errorCode, T data);
    }

    /**
     * Sends a GET with no query parameters; the url may be relative to BASE_URL or absolute.
     */
    public <T> void get(String url, Callback<T> resultCallback) {
        get(url, null, resultCallback);
    }

    public <T> void myget(String url, Callback<T> resultCallback) {
        myget(url, null, resultCallback);
    }

    /**
     * Both callbacks run on OkHttp's dispatcher threads, not the Android main thread, so any UI
     * work done in them must be posted back by the caller.
     */
    public <T> void get(String url, Map<String, String> params, final Callback<T> resultCallback) {
        final HttpUrl.Builder urlBuilder;
        if (url.contains("https") || url.startsWith("http://")) {
            urlBuilder = HttpUrl.parse(url).newBuilder();
        } else {
            urlBuilder = HttpUrl.parse(BASE_URL + url).newBuilder();
        }
        // Each entry becomes an encoded query parameter in the map's iteration order, e.g.
        // "page"->"1" and "q"->"a b" give ?page=1&q=a%20b.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(urlBuilder.build()).build();
        // The unprefixed url is kept only for logging, so log lines show the path the caller
        // passed.
        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Catching everything here turns runtime failures inside handleResponse into
                // NETWORK_ERROR instead of an exception on the dispatcher thread. Examples are a
                // callback without a usable type argument, or a body that Gson parses to null.
                try {
                    handleResponse(requestUrl, call, response, resultCallback);
                } catch (Exception ex) {
                    Log.e(HttpClientHelper.class.getSimpleName(), ex.toString());
                    if (null != resultCallback) {
                        resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Unlike get, the url is always taken as a complete URL and never joined with BASE_URL, so a
     * relative path fails to parse.
     */
    public <T> void myget(String url, Map<String, String> params, final Callback<T> resultCallback) {
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(urlBuilder.build()).build();
        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    handleResponse(requestUrl, call, response, resultCallback);
                } catch (Exception ex) {
                    if (null != resultCallback) {
                        resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }

    public void setApiTow(String ApiTow) {
        BASE_URL_TWO = ApiTow;
    }


    /**
     * Always prefixes BASE_URL, whatever the url looks like, then decodes through handleResponse
     * like the other verbs.
     */
    public <T> void getToken(String url, Map<String, String> params, final Callback<T> resultCallback) {

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + url).newBuilder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(urlBuilder.build()).build();
        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e1) {
                if (null != resultCallback) {
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(requestUrl, call, response, resultCallback);
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Posts an empty JSON body; the String cast picks the String overload, because a bare null
     * would match both it and the Map one.
     */
    public <T> void post(String url, final Callback<T> resultCallback) {
        post(url, (String) null, resultCallback);
    }

    public <T> void post(String url, Map<String, ? extends Object> params, final Callback<T> resultCallback) {
        // A null map yields no JSON text and therefore, further down, an empty body rather than
        // the literal text null.
        String json = params == null ? null : gson.toJson(params);
        post(url, json, resultCallback);
    }

    /**
     * The url is always appended to BASE_URL, so only relative paths are meant here.
     */
    public <T> void post(String url, String json, final Callback<T> resultCallback) {
        final Request.Builder builder = new Request.Builder();
        String requestJson = "";
        // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
        // http(s) URL. That case is reported synchronously as ARGUMENT_ERROR, and nothing is
        // enqueued.
        try {
            builder.url(BASE_URL + url);
            requestJson = (json == null) ? "" : json;
        } catch (IllegalArgumentException ex) {
            if (null != resultCallback) {
                resultCallback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(BASE_URL + url, ex);
            return;
        }

        // Even an empty body is sent with the application/json type, since OkHttp requires a
        // non-null body for POST.
        builder.post(RequestBody.create(JSON, requestJson));

        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(requestUrl, call, response, resultCallback);
            }
        };

        okHttpClient.newCall(builder.build()).enqueue(callback);
    }

    /**
     * ResultCallback form of the map post; a null map again means an empty body.
     */
    public <T> void post(String url, Map<String, ? extends Object> params, final ResultCallback<T> resultCallback) {
        String json = params == null ? null : gson.toJson(params);
        post(url, json, resultCallback);
    }

    /**
     * Same flow as the Callback variant; failures before or during the network call pass null as
     * the payload.
     */
    public <T> void post(String url, String json, final ResultCallback<T> resultCallback) {
        final Request.Builder builder = new Request.Builder();
        String requestJson = "";
        try {
            builder.url(BASE_URL + url);
            requestJson = (json == null) ? "" : json;
        } catch (IllegalArgumentException ex) {
            if (null != resultCallback) {
                resultCallback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(BASE_URL + url, ex);
            return;
        }

        builder.post(RequestBody.create(JSON, requestJson));

        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(requestUrl, call, response, resultCallback);
            }
        };

        okHttpClient.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Gson turns a null map into the text "null", which is then sent as the body.
     */
    public <T> void put(String url, Map<String, ? extends Object> params, final Callback<T> resultCallback) {
        put(url, gson.toJson(params), resultCallback);
    }

    /**
     * The url is always appended to BASE_URL; an invalid result throws from Request.Builder.url on
     * the caller's thread rather than reaching the callback.
     */
    public <T> void put(String url, String json, final Callback<T> resultCallback) {

        RequestBody body = RequestBody.create(JSON, json);

        final Request request = new Request.Builder().url(BASE_URL + url).put(body).build();

        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(requestUrl, call, response, resultCallback);
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }

    public <T> void delete(String url, final Callback<T> resultCallback) {
        delete(url, null, resultCallback);
    }

    /**
     * With params, the map goes out as a JSON body on the DELETE; without them, a body-less DELETE
     * is sent.
     */
    public <T> void delete(String url, Map<String, ? extends Object> params, final Callback<T> resultCallback) {
        Request.Builder builder = new Request.Builder().url(BASE_URL + url);
        if (null != params) {
            builder.delete(RequestBody.create(JSON, gson.toJson(params)));
        } else {
            builder.delete();
        }

        final Request request = builder.build();
        final String requestUrl = url;
        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != resultCallback) {
                    printException(requestUrl, ex);
                    resultCallback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(requestUrl, call, response, resultCallback);
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * fileName is either a bare name, saved under StorageAndNetworkUtils.getAttachDir(context), or
     * "parentDir,fileName" for an explicit location. Success is reported with null data once the
     * whole body is on disk. HTTP error statuses map through RceErrorCode.valueOf.
     */
    public void downloadFile(String url, final String fileName, Map<String, String> params, final Callback callback,
                             final ProgressCallback progressCallback) {
        OkHttpClient tmpOkHttpClient = okHttpClient;
        // Progress needs a network interceptor that wraps the body before it is read, so a derived
        // client is built. It shares the original's connection pool and dispatcher, and the extra
        // interceptor applies only to this download.
        if (progressCallback != null)
            tmpOkHttpClient = tmpOkHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback)).build();
                }
            }).build();
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // Tagging with the caller's url lets cancelRequest(url) find this call while it is queued
        // or running.
        final Request request = new Request.Builder().url(urlBuilder.build()).tag(url).build();

        final okhttp3.Callback responseCallback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    return;
                }
                // For non-2xx statuses the body is closed unread so its connection can be
                // released, and the status code becomes the error.
                if (!response.isSuccessful()) {
                    closeQuietly(response.body());
                    callback.onFail(RceErrorCode.valueOf(response.code()));
                    return;
                }
                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    source = response.body().source();
                    File file = null;
                    String fileParent = "";
                    String realFileName = "";

                    // "parentDir,fileName" selects an explicit target; otherwise the attachment directory is used
                    String[] fileNames = fileName.split(",");

                    // Only exactly two parts count: "/sdcard/dl,a.pdf" gives File("/sdcard/dl",
                    // "a.pdf"). Both "a.pdf" (one part) and "a,b,c" (three) leave file null, so
                    // the whole fileName is used under the attachment directory.
                    if (fileNames != null && fileNames.length == 2) {
                        fileParent = fileNames[0];
                        realFileName = fileNames[1];
                        file = new File(fileParent, realFileName);
                    }
                    sink = Okio.buffer(Okio.sink(file == null ? new File(StorageAndNetworkUtils.getAttachDir(context), fileName) : file));
                    // readAll streams the body straight into the file without holding it all in
                    // memory.
                    source.readAll(sink);
                    sink.flush();
                    sink.close();
                    source.close();
                    callback.onSuccess(null);
                } catch (Exception e) {
                    // Any failure, such as a missing parent directory or a connection dropped
                    // mid-body, closes whatever was opened and reports NETWORK_ERROR.
                    closeQuietly(sink);
                    closeQuietly(source);
                    closeQuietly(response.body());
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }
        };

        tmpOkHttpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * Reads the cookie string stored under the base URL's string form; a missing entry and an
     * empty one both return null.
     */
    public String getCookie() {
        URI uri = URI.create(BASE_URL);
        cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, 0);
        String cookie = cookieSp.getString(uri.toString(), "");
        if (cookie != null && !cookie.isEmpty()) {
            return cookie;
        } else {
            return null;
        }
    }

    /**
     * Clears every entry in the cookie store, not just the one for BASE_URL.
     */
    public void clearAllCookie() {
        if (cookieSp == null) {
            cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, 0);
        }
        cookieSp.edit().clear().apply();
    }

    /**
     * Maps an HTTP response onto the callback. Non-2xx statuses fail at once; otherwise the
     * callback's type argument chooses the decoding branch, the outcome goes to onSuccess or
     * onFail, and the resulting code then goes to the ErrorInterceptor. JSON syntax and I/O errors
     * are logged and reported as NETWORK_ERROR. Nothing is done when the callback is null.
     */
    private <T> void handleResponse(String requestUrl, Call call, Response response, Callback<T> resultCallBack) {
        int code = 0;

        if (resultCallBack != null) {
            if (!response.isSuccessful()) {
                closeQuietly(response.body());
                resultCallBack.onFail(RceErrorCode.valueOf(response.code()));
                return;
            }
            LogHelper.logInfo(TAG, "Load testing - onResponse() - success: " + requestUrl);

            // Reflection on the callback's own class: for new Callback<GsonBaseInfo>() {...}, the
            // first generic interface is Callback<GsonBaseInfo>, so type is GsonBaseInfo.class.
            // For Callback<List<Foo>>, type is a ParameterizedType, which fails every instanceof
            // Class check and takes the envelope branch.
            Type[] types = resultCallBack.getClass().getGenericInterfaces();
            Type type = ((ParameterizedType) types[0]).getActualTypeArguments()[0];
            try {
                // For token-only responses, the body is closed unread and the two data-*-token
                // headers become the result. A missing or empty access token fails with
                // ERROR_GET_ACCESS_TOKEN, and code stays 0.
                if (type instanceof Class && type.equals(ResponseHeaderInfo.class)) {
                    closeQuietly(response.body());
                    String accessToken = response.header("data-access-token");
                    String refreshToken = response.header("data-refresh-token");
                    if (!TextUtils.isEmpty(accessToken)) {
                        ResponseHeaderInfo gsonBaseInfo = new ResponseHeaderInfo();
                        gsonBaseInfo.setData_access_token(accessToken);
                        gsonBaseInfo.setData_refresh_token(refreshToken);
                        resultCallBack.onSuccess((T) gsonBaseInfo);
                    } else {
                        resultCallBack.onFail(RceErrorCode.ERROR_GET_ACCESS_TOKEN);
                    }

                } else if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                    // For whole-envelope responses, success means the parsed code equals
                    // RceErrorCode.SUCCESS's value, and the envelope itself, not an inner field,
                    // is delivered.
                    GsonBaseInfo gsonBaseInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    LogHelper.logInfo(TAG, "Load testing - ConvertToGson1 - success: " + requestUrl);
                    if (gsonBaseInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                        resultCallBack.onSuccess((T) gsonBaseInfo);
                    } else {
                        resultCallBack.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()));
                    }
                    code = gsonBaseInfo.getCode();
                } else if (type instanceof Class && type.equals(WpsInfo.class)) {
                    // A WpsInfo whose url is empty fails; otherwise it is delivered. Its result
                    // field, not a code field, feeds the ErrorInterceptor.
                    WpsInfo wpsInfo = gson.fromJson(response.body().string(), WpsInfo.class);
                    LogHelper.logInfo(TAG, "Load testing - ConvertToGson1 - success: " + requestUrl);
                    if (wpsInfo.getUrl().equals("")) {
                        resultCallBack.onFail(RceErrorCode.valueOf(0, "00"));

                    } else {
                        resultCallBack.onSuccess((T) wpsInfo);
                    }
                    code = wpsInfo.getResult();
                } else if (type instanceof Class && type.equals(YYZXLoginInfo.class)) {
                    // The login response carries its code as a string. A null object or null code
                    // fails with ERROR_GET_USER_TOKEN and returns before the ErrorInterceptor is
                    // called.
                    YYZXLoginInfo yyzxLoginInfo = gson.fromJson(response.body().string(), YYZXLoginInfo.class);
                    if (yyzxLoginInfo == null || yyzxLoginInfo.getCode() == null) {
                        resultCallBack.onFail(RceErrorCode.ERROR_GET_USER_TOKEN);
                        return;
                    }
                    // The numeric form serves only error mapping and the ErrorInterceptor. A
                    // non-numeric code such as "E1" leaves code 0, so the failure becomes
                    // valueOf(0, msg). Success is judged by exact string match against the SUCCESS
                    // value written in decimal.
                    try {
                        code = Integer.parseInt(yyzxLoginInfo.getCode());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (yyzxLoginInfo.getCode().equals(RceErrorCode.SUCCESS.getValue() + "")) {
                        resultCallBack.onSuccess((T) yyzxLoginInfo);
                    } else {
                        resultCallBack.onFail(RceErrorCode.valueOf(code, yyzxLoginInfo.getMsg()));
                    }
                } else {
                    // Default branch: the body is parsed as GsonResultInfo parameterized by the
                    // callback's type (see ResultType), so the inner payload comes out already
                    // typed. Code SUCCESS delivers getResult() and code 2000 delivers getBody().
                    // Other codes fail with the server message when there is one.
                    GsonResultInfo result = gson.fromJson(new JsonReader(response.body().charStream()),
                            new ResultType(type));
                    if (result != null) {
                        if (result.getCode() == RceErrorCode.SUCCESS.getValue()) {
                            resultCallBack.onSuccess((T) result.getResult());

                        } else if (result.getCode() == 2000) {
                            resultCallBack.onSuccess((T) result.getBody());
                        } else if (!TextUtils.isEmpty(result.getMsg())) {
                            resultCallBack.onFail(RceErrorCode.valueOf(result.getCode(), result.getMsg()));
                        } else {
                            // With no message, the body text is read and used as the error message
                            // if it is not empty; otherwise the generic ERROR_CODE is reported.
                            String bodyText = response.body().string();
                            if (!TextUtils.isEmpty(bodyText)) {
                                resultCallBack.onFail(RceErrorCode.valueOf(result.getCode(), bodyText));
                            } else {
                                resultCallBack.onFail(RceErrorCode.ERROR_CODE);
                            }
                        }
                        code = result.getCode();

                    } else {
                        // Gson returns null for an empty body; that is reported as ERROR_CODE, and
                        // the same code goes to the ErrorInterceptor.
                        code = RceErrorCode.ERROR_CODE.getValue();
                        resultCallBack.onFail(RceErrorCode.ERROR_CODE);
                        Logger.d("空的" + requestUrl);
                    }
                }
                // Runs after the callback, on the same dispatcher thread, with the code chosen by
                // the branch above; the token branch leaves it at 0.
                interceptor.intercept(RceErrorCode.valueOf(code));

            } catch (JsonSyntaxException e) {
                // Malformed JSON and read errors are logged with their stack trace and reported as
                // NETWORK_ERROR; the ErrorInterceptor is skipped for them.
                printException(requestUrl, e);
                resultCallBack.onFail(RceErrorCode.NETWORK_ERROR);
            } catch (IOException e) {
                printException(requestUrl, e);
                resultCallBack.onFail(RceErrorCode.NETWORK_ERROR);
            }
        }
    }

    /**
     * Same decoding as the Callback variant, with two differences. There is no WpsInfo branch, so
     * WpsInfo callbacks are decoded through the GsonResultInfo envelope. And onFail carries data
     * where the server sent some: the envelope's result when a message is present, the raw body
     * text when it is not, and null in every other case.
     */
    private <T> void handleResponse(String requestUrl, Call call, Response response, ResultCallback<T> resultCallBack) {
        int code = 0;

        if (resultCallBack != null) {
            if (!response.isSuccessful()) {
                closeQuietly(response.body());
                resultCallBack.onFail(RceErrorCode.valueOf(response.code()), null);
                return;
            }

            Type[] types = resultCallBack.getClass().getGenericInterfaces();
            Type type = ((ParameterizedType) types[0]).getActualTypeArguments()[0];

            try {
                if (type instanceof Class && type.equals(ResponseHeaderInfo.class)) {
                    closeQuietly(response.body());
                    String accessToken = response.header("data-access-token");
                    String refreshToken = response.header("data-refresh-token");
                    if (!TextUtils.isEmpty(accessToken)) {
                        ResponseHeaderInfo gsonBaseInfo = new ResponseHeaderInfo();
                        gsonBaseInfo.setData_access_token(accessToken);
                        gsonBaseInfo.setData_refresh_token(refreshToken);
                        resultCallBack.onSuccess((T) gsonBaseInfo);
                    } else {
                        resultCallBack.onFail(RceErrorCode.ERROR_GET_ACCESS_TOKEN, null);
                    }

                } else if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                    GsonBaseInfo gsonBaseInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    if (gsonBaseInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                        resultCallBack.onSuccess((T) gsonBaseInfo);
                    } else {
                        resultCallBack.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()), null);
                    }
                    code = gsonBaseInfo.getCode();
                } else if (type instanceof Class && type.equals(YYZXLoginInfo.class)) {
                    YYZXLoginInfo yyzxLoginInfo = gson.fromJson(response.body().string(), YYZXLoginInfo.class);

                    // Unlike the Callback variant, the null check wraps the whole branch. A null
                    // object or null code fails with ERROR_GET_USER_TOKEN and still falls through
                    // to the ErrorInterceptor with code 0.
                    if (yyzxLoginInfo != null && yyzxLoginInfo.getCode() != null) {
                        Log.e("YYZXLoginInfo", yyzxLoginInfo.toString());

                        try {
                            code = Integer.parseInt(yyzxLoginInfo.getCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (yyzxLoginInfo.getCode().equals(RceErrorCode.SUCCESS.getValue() + "")) {
                            resultCallBack.onSuccess((T) yyzxLoginInfo);
                        } else {
                            resultCallBack.onFail(RceErrorCode.valueOf(code, yyzxLoginInfo.getMsg()), null);
                        }
                    } else {
                        resultCallBack.onFail(RceErrorCode.ERROR_GET_USER_TOKEN, null);
                    }
                } else {
                    GsonResultInfo result = gson.fromJson(new JsonReader(response.body().charStream()),
                            new ResultType(type));
                    if (result != null) {
                        if (result.getCode() == RceErrorCode.SUCCESS.getValue()) {
                            resultCallBack.onSuccess((T) result.getResult());

                        } else if (result.getCode() == 2000) {
                            resultCallBack.onSuccess((T) result.getBody());
                        } else if (!TextUtils.isEmpty(result.getMsg())) {
                            // The typed result is passed with the failure, so callers can read
                            // partial data the server returned alongside an error code.
                            resultCallBack.onFail(RceErrorCode.valueOf(result.getCode(), result.getMsg()), (T) result.getResult());
                        } else {
                            String bodyText = response.body().string();
                            if (!TextUtils.isEmpty(bodyText)) {
                                resultCallBack.onFail(RceErrorCode.valueOf(result.getCode(), bodyText), (T) bodyText);
                            } else {
                                resultCallBack.onFail(RceErrorCode.ERROR_CODE, null);
                            }
                        }
                        code = result.getCode();

                    } else {
                        code = RceErrorCode.ERROR_CODE.getValue();
                        resultCallBack.onFail(RceErrorCode.ERROR_CODE, null);
                        Logger.d("空的" + requestUrl);
                    }
                }
                interceptor.intercept(RceErrorCode.valueOf(code));

            } catch (JsonSyntaxException e) {
                printException(requestUrl, e);
                resultCallBack.onFail(RceErrorCode.NETWORK_ERROR, null);
            } catch (IOException e) {
                printException(requestUrl, e);
                resultCallBack.onFail(RceErrorCode.NETWORK_ERROR, null);
            }
        }
    }

    /**
     * A runtime ParameterizedType standing for GsonResultInfo<type>, so Gson resolves the
     * envelope's type variable to the callback's type argument. For a callback of List<Foo>, Gson
     * reads GsonResultInfo<List<Foo>>. No owner type is reported.
     */
    private static class ResultType implements ParameterizedType {
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return GsonResultInfo.class;
        }
    }

    /**
     * Logs the full stack trace at verbose level, prefixed with the request url, instead of
     * rethrowing.
     */
    private void printException(final String requestUrl, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        LogHelper.logVerbose(TAG, requestUrl + " exception : " + sw.toString());
        pw.close();
    }

    /**
     * Sends a multipart form POST to filePath, tagged with url so cancelRequest(url) can cancel
     * it, and hands the raw OkHttp outcome to callback undecoded. Each kparams value is either a
     * File, sent as a part with its file name and mediaType, or a String field. callback must not
     * be null; it gets onFailure with a null call when the request could not be built.
     */
    public void uploadFile(String url, String filePath, Map<String, Object> kparams, final String mediaType,
                           final okhttp3.Callback callback, final ProgressCallback progressCallback) {
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : kparams.keySet()) {
                Object value = kparams.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    // The file is read fully into a memory buffer before its part is created, so
                    // the whole file is held in memory while the request is built and sent.
                    Buffer buffer = new Buffer();
                    Source fileSource = Okio.source(file);
                    try {
                        buffer.writeAll(fileSource);
                    } finally {
                        closeQuietly(fileSource);
                    }
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(mediaType), buffer.readByteArray()));
                } else {// 普通Key-Value参数
                    // Any non-File value must be a String; another type, such as Integer, throws
                    // ClassCastException, which the outer catch reports through onFailure.
                    builder.addFormDataPart(key, (String) value);
                }
            }
            RequestBody requestBody = builder.build();

            // The progress wrapper is applied only when a listener is given; otherwise the plain
            // multipart body is sent.
            if (progressCallback != null)
                requestBody = new ProgressRequestBody(requestBody, progressCallback);

            final Request.Builder requestBuilder = new Request.Builder().url(filePath).tag(url)
                    .post(requestBody);
            ParamsBuilder.fileAddHeader(requestBuilder, context);

            final Request request = requestBuilder.build();

            // The derived client keeps okHttpClient's interceptors and shares its dispatcher, so
            // cancelAllRequest also stops uploads.
            final OkHttpClient newOkHttpClient = okHttpClient.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS).build();
            newOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });
        } catch (Exception e) {
            Log.e(HttpClientHelper.class.getSimpleName(), e.toString());
            // The request was never sent, so there is no call to pass.
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Streams a local file to url with a blocking HttpURLConnection PUT on TaskExecutor's thread,
     * setting the given headers plus Content-Type. Success reports the url itself, not anything
     * from the response body. Non-2xx statuses become an HTTP error code with the server's
     * message, and exceptions become valueOf(-1, message). A null callback returns at once without
     * uploading; headers must not be null.
     */
    public void uploadFileToS3(final String url, final Map<String, String> headers, final File file, final String mediaType,
                               final Callback<String> callback) {
        if (callback == null) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String result = null;
                HttpURLConnection connection = null;
                DataOutputStream ds = null;
                InputStream is = null;
                ByteArrayOutputStream outStream = null;
                FileInputStream fStream = null;
                try {
                    connection = NetUtils.createURLConnection(url);

                    fStream = new FileInputStream(file);

                    connection.setUseCaches(false);
                    // 设置允许输出输入
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("PUT");
                    // 设置超时时间
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);

                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }

                    connection.setRequestProperty("Content-Type", mediaType);

                    // available() on the freshly opened FileInputStream gives the byte count used
                    // both as Content-Length and for fixed-length streaming, so exactly that many
                    // bytes must be written. Fixed-length mode also keeps HttpURLConnection from
                    // buffering the whole file.
                    int bytesAvailable = fStream.available();
                    connection.setRequestProperty("Content-Length", bytesAvailable + "");
                    connection.setFixedLengthStreamingMode(bytesAvailable);
                    connection.connect();

                    ds = new DataOutputStream(connection.getOutputStream());

                    // Copies in 64 KiB chunks, with total counting the bytes written so far.
                    byte[] buffer = new byte[65536];
                    int length = -1;
                    int total = 0;
                    long progressBackTime = 100;

                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                        total += length;
                        long progress = total * progressBackTime / bytesAvailable;
                    }
                    ds.flush();

                    int responseCode = connection.getResponseCode();
                    Log.e(HttpClientHelper.class.getSimpleName(), "uploadFileToS3 responseCode : " + responseCode);
                    Uri uri = Uri.parse(url);
                    uri.getHost();

                    // Only 2xx counts as success, and the response stream is read to its end
                    // before success is reported.
                    if (responseCode >= 200 && responseCode < 300) {
                        is = new BufferedInputStream(connection.getInputStream());

                        outStream = new ByteArrayOutputStream(1024);
                        int b;
                        while ((b = is.read()) != -1)
                            outStream.write(b);

                        result = url;
                        callback.onSuccess(result);
                    } else {
                        RceErrorCode error = RceErrorCode.buildHttpErrorCode(responseCode, connection.getResponseMessage());
                        callback.onFail(error);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFail(RceErrorCode.valueOf(-1, ex.getMessage()));
                } finally {
                    // The streams and the connection are closed on every path; each helper
                    // tolerates null for objects that were never opened.
                    closeOutputStream(outStream);
                    closeInputStream(is);
                    closeOutputStream(ds);
                    closeInputStream(fStream);
                    disconnect(connection);
                }
            }
        });
    }


    /**
     * 关闭输入流
     */
    public static void closeInputStream(InputStream closeable) {
        // Close failures are logged rather than thrown, so this can run inside finally blocks.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeInputStream", e);
            }
        }
    }

    /**
     * 关闭输出流
     */
    public static void closeOutputStream(OutputStream closeable) {
        // Output counterpart of closeInputStream, with the same log-and-continue handling.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeOutputStream", e);
            }
        }
    }

    /**
     * Private counterpart for any Closeable, used for OkHttp bodies, sources and sinks.
     */
    private static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeQuietly", e);
            }
        }
    }

    /**
     * Accepts null so it can run in finally blocks even when no connection was created; protected
     * so subclasses can override it.
     */
    protected void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Variant that adds request headers and, when fileName is not empty, saves the body under the
     * attachment directory before passing the ResponseBody to onSuccess. fileName is not split on
     * commas here. With an empty fileName the body is handed over unread, and the callback then
     * has to read and close it.
     */
    public void downloadFile(String url, final String fileName, Map<String, String> params, Map<String, String> header, final Callback<ResponseBody> callback,
                             final ProgressCallback progressCallback) {
        OkHttpClient tmpOkHttpClient = okHttpClient;
        if (progressCallback != null)
            tmpOkHttpClient = tmpOkHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback)).build();
                }
            }).build();
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final Request.Builder requestbuilder = new Request.Builder();
        // addHeader appends rather than replaces, so each map entry is added as given.
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestbuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        final Request request = requestbuilder.url(urlBuilder.build()).tag(url).get().build();
        final okhttp3.Callback responseCallback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    // Transport failures have no HTTP status, so 0 is used together with the
                    // exception message.
                    RceErrorCode error = RceErrorCode.buildHttpErrorCode(0, e.getMessage());
                    callback.onFail(error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        closeQuietly(response.body());
                        // Error statuses go through valueOfByHttp with the status text, whereas
                        // the other downloadFile uses valueOf with the code alone.
                        callback.onFail(RceErrorCode.valueOfByHttp(response.code(), response.message()));
                        return;
                    }
                    try {
                        ResponseBody body = response.body();

                        if (!TextUtils.isEmpty(fileName)) {
                            BufferedSource source = null;
                            BufferedSink sink = null;
                            try {
                                source = body.source();
                                sink = Okio.buffer(Okio.sink(new File(StorageAndNetworkUtils.getAttachDir(context), fileName)));
                                source.readAll(sink);
                                sink.flush();
                                sink.close();
                                source.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeQuietly(sink);
                                closeQuietly(source);
                                closeQuietly(body);
                                // A save failure closes the opened streams and the body and
                                // reports HTTP_RESPONSE_ERROR_CODE without calling onSuccess.
                                callback.onFail(RceErrorCode.HTTP_RESPONSE_ERROR_CODE);
                                return;
                            }
                        }
                        callback.onSuccess(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(RceErrorCode.HTTP_RESPONSE_ERROR_CODE);
                    }
                }
            }
        };

        tmpOkHttpClient.newCall(request).enqueue(responseCallback);
    }
}
