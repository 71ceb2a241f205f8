/*
 * Sends asynchronous GET, POST, PUT, DELETE, multipart upload and file download requests through
 * one OkHttpClient, and decodes JSON replies with one Gson. Most request methods join a base
 * address in front of a relative path, build a Request, enqueue it, and pass the reply to one of
 * the two handleResponse overloads. Those overloads read the callback's declared type argument to
 * choose how to decode the body and whether to call onSuccess or onFail. init builds the client
 * and Gson, and the constructor calls it, so every request method relies on it having run. After
 * each decoded reply, the resulting code goes to the ErrorInterceptor given at construction;
 * cookies live in a private SharedPreferences store that getCookie reads and clearAllCookie
 * empties.
 */
package com.mivinia.shougangtong.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.orhanobut.logger.Logger;
import com.mivinia.common.net.interceptor.SessionCookieInterceptor;
import com.mivinia.shougangtong.lib.ErrorInterceptor;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.ResponseHeaderInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonResultInfo;
import com.mivinia.shougangtong.lib.model.internal.WpsInfo;
import com.mivinia.shougangtong.lib.net.interceptor.AddYYZXHeaderInterceptor;
import com.mivinia.shougangtong.lib.net.interceptor.ResponseSetCookieAndAccessTokenInterceptor;
import com.mivinia.shougangtong.lib.utils.StorageAndNetworkUtils;

import io.rong.common.RLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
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
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Each instance owns its own client, so cancelAllRequest and cancelRequest reach only calls made
 * through this instance. They also reach calls made through clients derived from it by newBuilder,
 * since those share its dispatcher.
 */
public class HttpClientHelperBat {

    public static final int DEFAULT_OFFSET = 0;

    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;

    /**
     * Media type of every POST, PUT and DELETE body built here; it carries no charset, so OkHttp
     * encodes the JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String TAG = "HttpClientHelper";
    /**
     * Name of the SharedPreferences file in which getCookie looks up the cookie string stored
     * under the base address.
     */
    private static final String RCE_COOKIE_STORE = "cookieStore";

    private String BASE_URL;
    String BASE_URL_TWO;
    private Context context;
    /**
     * Opened lazily by getCookie or clearAllCookie, so it is null until one of them runs.
     */
    private SharedPreferences cookieSp;

    private OkHttpClient okHttpClient;
    private Gson gson;
    private ErrorInterceptor interceptor;
    ParamsBuilder paramsBuilder;

    /**
     * The error interceptor must not be null, because handleResponse calls it after every reply
     * that is decoded without an exception.
     */
    public HttpClientHelperBat(Context context, String BASE_URL, ErrorInterceptor interceptor) {
        this.BASE_URL = BASE_URL;
        this.interceptor = interceptor;
        this.context = context;
        init(context);
    }

    /**
     * Decodes a successful reply into the type that cb declares and reports either onSuccess or
     * onFail; the error code it settles on is then passed to the ErrorInterceptor. A null cb means
     * the response is neither read nor closed here.
     */
    private <T> void handleResponse(final String url, Call call, Response response, final Callback<T> cb) {
        int status = 0;
        if (cb != null) {
            if (response.isSuccessful()) {
                LogHelper.logInfo(TAG, "Load testing - onResponse() - success: " + url);
                // The cast on the next line needs cb's class to implement Callback directly with a
                // type argument, as new Callback<UserInfo>() { ... } does. A lambda exposes no
                // ParameterizedType here, so the cast throws ClassCastException. A generic
                // argument such as List<UserInfo> is not a Class and falls through to the last
                // branch.
                Type genericSuperclass = cb.getClass().getGenericInterfaces()[0];
                Type type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
                try {
                    // The result comes only from the response headers and the body is never read,
                    // so the response is closed explicitly. status stays 0, so the interceptor
                    // receives RceErrorCode.valueOf(0).
                    if (type instanceof Class && type.equals(ResponseHeaderInfo.class)) {
                        String data_access_token = response.header("data-access-token");
                        String data_refresh_token = response.header("data-refresh-token");
                        if (!TextUtils.isEmpty(data_access_token)) {
                            ResponseHeaderInfo responseHeaderInfo = new ResponseHeaderInfo();
                            responseHeaderInfo.setData_access_token(data_access_token);
                            responseHeaderInfo.setData_refresh_token(data_refresh_token);
                            cb.onSuccess((T) responseHeaderInfo);
                        } else {
                            cb.onFail(RceErrorCode.ERROR_GET_ACCESS_TOKEN);
                        }
                        response.close();
                    } else if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                        String string1 = response.body().string();
                        GsonBaseInfo gsonBaseInfo = gson.fromJson(string1, GsonBaseInfo.class);
                        LogHelper.logInfo(TAG, "Load testing - ConvertToGson1 - success: " + url);
                        status = gsonBaseInfo.getCode();
                        if (status == RceErrorCode.SUCCESS.getValue()) {
                            cb.onSuccess((T) gsonBaseInfo);
                        } else {
                            cb.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()));
                        }
                    } else if (type instanceof Class && type.equals(WpsInfo.class)) {
                        String string1 = response.body().string();
                        WpsInfo wpsInfo = gson.fromJson(string1, WpsInfo.class);
                        LogHelper.logInfo(TAG, "Load testing - ConvertToGson1 - success: " + url);
                        status = wpsInfo.getResult();
                        if (TextUtils.isEmpty(wpsInfo.getUrl())) {
                            cb.onFail(RceErrorCode.valueOf(0, "00"));
                        } else {
                            cb.onSuccess((T) wpsInfo);
                        }
                    } else {
                        // The body is buffered into a string first, so that the same text can be
                        // parsed and, when msg is empty, reused as the failure message.
                        String string = response.body().string();
                        JsonReader reader1 = new JsonReader(new StringReader(string));
                        // Wraps the callback's type so Gson decodes GsonResultInfo<T>; e.g.
                        // Callback<UserInfo> yields GsonResultInfo<UserInfo>, whose getResult() is
                        // a UserInfo.
                        Type actualType = new ResultType(type);
                        GsonResultInfo resultInfo = gson.fromJson(reader1, actualType);
                        Logger.d(string);
                        // Gson returns null instead of an object when the body is empty, which
                        // lands in the else branch as ERROR_CODE.
                        if (resultInfo != null) {
                            // Code SUCCESS delivers the result field and code 2000 delivers the
                            // body field. Any other code fails with msg if present, else with the
                            // raw body text, else with ERROR_CODE. For example,
                            // {"code":2000,"body":{...}} calls onSuccess with the decoded body.
                            if (resultInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                                cb.onSuccess((T) resultInfo.getResult());
                            } else if (resultInfo.getCode() == 2000) {
                                cb.onSuccess((T) resultInfo.getBody());
                            } else {
                                if (!TextUtils.isEmpty(resultInfo.getMsg())) {
                                    cb.onFail(RceErrorCode.valueOf(resultInfo.getCode(), resultInfo.getMsg()));
                                } else {
                                    if (!TextUtils.isEmpty(string)) {
                                        cb.onFail(RceErrorCode.valueOf(resultInfo.getCode(), string));
                                    } else {
                                        cb.onFail(RceErrorCode.ERROR_CODE);
                                    }
                                }
                            }
                            status = resultInfo.getCode();
                        } else {
                            status = RceErrorCode.ERROR_CODE.getValue();
                            cb.onFail(RceErrorCode.ERROR_CODE);
                            Logger.d("空的" + url);
                        }
                    }
                    // Runs after the callback with the code the reply carried, so a reply with
                    // code 2000 passes valueOf(2000) even though cb saw success.
                    interceptor.intercept(RceErrorCode.valueOf(status));
                } catch (JsonSyntaxException e) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                } catch (IOException e) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            } else {
                // A non-2xx reply is closed unread and its HTTP status becomes the error code,
                // e.g. 404 gives RceErrorCode.valueOf(404); the ErrorInterceptor is not called.
                response.close();
                cb.onFail(RceErrorCode.valueOf(response.code()));
            }
        }
    }

    /**
     * Same decoding as the Callback overload, but it has no WpsInfo branch, so a WpsInfo type goes
     * through the GsonResultInfo wrapper. Failures also hand over whatever result was decoded, or
     * null when none was.
     */
    private <T> void handleResponse(final String url, Call call, Response response, final ResultCallback<T> cb) {
        int status = 0;
        if (cb != null) {
            if (response.isSuccessful()) {
                final Type genericSuperclass = cb.getClass().getGenericInterfaces()[0];
                Type type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
                try {
                    if (type instanceof Class && type.equals(ResponseHeaderInfo.class)) {
                        String data_access_token = response.header("data-access-token");
                        String data_refresh_token = response.header("data-refresh-token");
                        if (!TextUtils.isEmpty(data_access_token)) {
                            ResponseHeaderInfo responseHeaderInfo = new ResponseHeaderInfo();
                            responseHeaderInfo.setData_access_token(data_access_token);
                            responseHeaderInfo.setData_refresh_token(data_refresh_token);
                            cb.onSuccess((T) responseHeaderInfo);
                        } else {
                            cb.onFail(RceErrorCode.ERROR_GET_ACCESS_TOKEN, null);
                        }
                        response.close();
                    } else if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                        String string1 = response.body().string();
                        GsonBaseInfo gsonBaseInfo = gson.fromJson(string1, GsonBaseInfo.class);
                        status = gsonBaseInfo.getCode();
                        if (status == RceErrorCode.SUCCESS.getValue()) {
                            cb.onSuccess((T) gsonBaseInfo);
                        } else {
                            cb.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()), null);
                        }
                    } else {
                        String string = response.body().string();
                        JsonReader reader1 = new JsonReader(new StringReader(string));
                        Type wrappedType = new ResultType(type);
                        GsonResultInfo resultInfo = gson.fromJson(reader1, wrappedType);
                        Logger.d(string);
                        if (resultInfo != null) {
                            if (resultInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                                cb.onSuccess((T) resultInfo.getResult());
                            } else if (resultInfo.getCode() == 2000) {
                                cb.onSuccess((T) resultInfo.getBody());
                            } else {
                                if (!TextUtils.isEmpty(resultInfo.getMsg())) {
                                    // The decoded result field goes along with the error, so
                                    // callers can read a payload that the server sent together
                                    // with a failure code.
                                    cb.onFail(RceErrorCode.valueOf(resultInfo.getCode(), resultInfo.getMsg()), (T) resultInfo.getResult());
                                } else {
                                    if (!TextUtils.isEmpty(string)) {
                                        cb.onFail(RceErrorCode.valueOf(resultInfo.getCode(), string), (T) resultInfo.getResult());
                                    } else {
                                        cb.onFail(RceErrorCode.ERROR_CODE, null);
                                    }
                                }
                            }
                            status = resultInfo.getCode();
                        } else {
                            status = RceErrorCode.ERROR_CODE.getValue();
                            cb.onFail(RceErrorCode.ERROR_CODE, null);
                            Logger.d("空的" + url);
                        }
                    }
                    interceptor.intercept(RceErrorCode.valueOf(status));
                } catch (JsonSyntaxException e) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR, null);
                } catch (IOException e) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            } else {
                response.close();
                cb.onFail(RceErrorCode.valueOf(response.code()), null);
            }
        }
    }

    /**
     * Renders the full stack trace into a string so it can be logged as one verbose entry tagged
     * with the url.
     */
    private void printException(String url, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        LogHelper.logVerbose(TAG, url + " exception : " + writer.toString());
        printWriter.close();
    }

    private static void httpLog(String tag, String msg) {
        // HTTP log output is discarded
    }

    /**
     * Cancelled calls that were enqueued get OkHttp's onFailure with an IOException, so their
     * callbacks receive NETWORK_ERROR.
     */
    public void  cancelAllRequest() {
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Matches on the request tag, so only calls whose tag equals this string are cancelled. Here
     * that means downloadFile (tagged with its url) and uploadFile (tagged with uploadTag); the
     * other request methods set no tag. Both queued and running calls are checked.
     */
    public void cancelRequest(String url) {
        if (TextUtils.isEmpty(url)) return;
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * apply() clears the in-memory preferences at once and writes them to disk in the background.
     */
    public void clearAllCookie() {
        if (cookieSp == null) cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
        cookieSp.edit().clear().apply();
    }

    /**
     * Sends a DELETE with no body, because the two-argument form receives null data.
     */
    public <T> void delete(String url, Callback<T> cb) {
        this.delete(url, null, cb);
    }

    /**
     * Both methods run on OkHttp's background threads, not the Android main thread. The exception
     * is the ARGUMENT_ERROR path in post, which runs on the caller's thread before any request is
     * made.
     */
    public interface Callback<T> {
        void onSuccess(T obj);

        void onFail(RceErrorCode status);
    }

    /**
     * Like Callback, but onFail also receives a value of the expected type: the decoded result
     * when the server's code was a failure, otherwise null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T obj);

        void onFail(RceErrorCode status, T t);
    }

    /**
     * Downloads from url exactly as given, with params added as query parameters, and writes the
     * body to a file. cb receives onSuccess(null) or an error code.
     */
    public void downloadFile(final String url, final String fileName, Map<String, String> params,
    final Callback cb, ProgressCallback progressCallback) {

        OkHttpClient client = okHttpClient;
        // The progress hook goes on a derived client as a network interceptor, so it wraps the
        // body actually read from the socket; the shared client itself is left unchanged.
        if (progressCallback != null) {
            client = client.newBuilder().addNetworkInterceptor(new Interceptor() {

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    // ProgressResponseBody wraps the original body, so progressCallback is driven
                    // as the body is read to the file.
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressCallback)).build();
                }
            }).build();
        }

        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder().url(httpUrl.build()).tag(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (cb != null) {
                    if (response.isSuccessful()) {
                        try {
                            BufferedSource source = response.body().source();
                            File file = null;
                            // fileName may be given as "directory,name"
                            String[] splits = fileName.split(",");
                            // Only exactly two parts use a directory and name:
                            // "/sdcard/docs,a.pdf" saves to /sdcard/docs/a.pdf. A name with no
                            // comma, or with two or more commas, is used whole inside the
                            // attachment directory.
                            if (splits != null && splits.length == 2) {
                                String filePath = splits[0];
                                String name = splits[1];
                                file = new File(filePath, name);
                            }
                            // The fallback path is the attachment directory from
                            // StorageAndNetworkUtils, with the whole fileName as the file name.
                            BufferedSink sink = Okio.buffer(Okio.sink(file == null ? new File(StorageAndNetworkUtils.getAttachDir(context), fileName) : file));
                            try {
                                // Streams the whole body into the file without holding it in
                                // memory; the finally block closes both ends even if the copy
                                // fails.
                                source.readAll(sink);
                                sink.flush();
                            } finally {
                                sink.close();
                                source.close();
                            }
                            // Success carries no payload, only the completion.
                            cb.onSuccess(null);
                        } catch (Exception ex) {
                            response.close();
                            cb.onFail(RceErrorCode.NETWORK_ERROR);
                        }
                    } else {
                        response.close();
                        cb.onFail(RceErrorCode.valueOf(response.code()));
                    }
                }
            }
        });
    }

    public <T> void get(String url, Callback<T> cb) {
        this.get(url, null, cb);
    }

    /**
     * The lookup key is the base address after a round trip through URI. An absent or empty stored
     * value returns null, so callers never get an empty string.
     */
    public String getCookie() {

        URI uri = URI.create(BASE_URL);
        cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
        String strCookie = cookieSp.getString(uri.toString(), "");
        if (strCookie == null || strCookie.isEmpty()) {
            return null;
        } else {
            return strCookie;
        }
    }

    /**
     * Sends a GET to the base address plus url, with params as query parameters. Unlike get, any
     * exception from handleResponse is not caught here.
     */
    public <T> void getToken(final String url, Map<String, String> params, final Callback<T> cb) {
        HttpUrl.Builder httpUrl = HttpUrl.parse(BASE_URL + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(httpUrl.build()).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, cb);
            }
        });
    }

    /**
     * Builds the client and Gson that every request method uses; calling it again replaces both
     * for later requests.
     */
    public void init(Context context) {
        // This local interceptor hides the ErrorInterceptor field of the same name inside init. At
        // BODY level, each request and response line is passed to httpLog.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            @Override
            public void log(String msg) {

                httpLog("http", msg);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);


        // Application interceptors run in the order added, so the logging interceptor, added last,
        // sees the request after the cookie, session and header interceptors have changed it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new ResponseSetCookieAndAccessTokenInterceptor(context))
                .addInterceptor(new SessionCookieInterceptor(context)).addInterceptor(new AddYYZXHeaderInterceptor(context))

                .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)

                .writeTimeout(60, TimeUnit.SECONDS).addInterceptor(interceptor);

        RLog.e(TAG, "HttpClientHelper初始化");
        okHttpClient = builder.build();
        // Raises OkHttp's per-host limit on concurrent calls from its default of 5, so up to 30
        // calls to one host can run at once.
        okHttpClient.dispatcher().setMaxRequestsPerHost(30);
        // serializeNulls makes map entries with null values appear as JSON nulls in request bodies
        // instead of being dropped.
        gson = new GsonBuilder().serializeNulls().create();
    }

    public <T> void myget(String url, Callback<T> cb) {
        this.myget(url, null, cb);
    }

    /**
     * The cast selects the String overload, which sends an empty JSON body.
     */
    public <T> void post(String url, Callback<T> cb) {
        this.post(url, (String) null, cb);
    }

    /**
     * A null map serializes to the text "null", which is sent as the body.
     */
    public <T> void put(String url, Map<String, ? extends Object> data, Callback<T> cb) {
        String json = gson.toJson(data);
        this.put(url, json, cb);
    }

    public void setApiTow(String apiTow) {
        BASE_URL_TWO = apiTow;
    }

    /**
     * Builds a multipart form from params and posts it to url as given. The raw OkHttp callback
     * receives the reply, with no decoding and no ErrorInterceptor call.
     */
    public void uploadFile(String uploadTag, final String url, final Map<String, Object> params
            , String mediaType, final okhttp3.Callback callback, ProgressCallback progressCallback) {
        try {
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            multiBuilder.setType(MultipartBody.FORM);
            // params must not be null; each entry becomes one form part.
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                // A File value is read fully into memory, then added as a file part with its own
                // name and the given mediaType.
                if (obj instanceof File) {
                    File file = (File) obj;
                    Buffer imageSource = new Buffer();
                    Source fileSource = Okio.source(file);
                    try {
                        imageSource.writeAll(fileSource);
                    } finally {
                        fileSource.close();
                    }
                    multiBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(mediaType), imageSource.readByteArray()));
                } else {
                    // Any other value must be a String; another type throws ClassCastException,
                    // which the outer catch only logs.
                    multiBuilder.addFormDataPart(key, (String) params.get(key));
                }
            }
            RequestBody requestBody;
            if (progressCallback != null) {
                // ProgressRequestBody wraps the multipart body so progressCallback can follow the
                // upload.
                requestBody = new ProgressRequestBody(multiBuilder.build(), progressCallback);
            } else {
                requestBody = multiBuilder.build();
            }

            // Tagged with uploadTag, so cancelRequest(uploadTag) can cancel this upload.
            Request.Builder requestBuilder = new Request.Builder().url(url).tag(uploadTag).post(requestBody);
            // Runs before build() so any headers it adds are part of the request.
            ParamsBuilder.fileAddHeader(requestBuilder, context);

            Request request = requestBuilder.build();
            okHttpClient.newBuilder().writeTimeout(60, TimeUnit.SECONDS).build().newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });
        } catch (
                Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * When data is null, the request is a bodiless DELETE; otherwise the map goes as a JSON body.
     * Both go to the base address plus url.
     */
    public <T> void delete(final String url, Map<String, ? extends Object> data, final Callback<T> cb) {

        Request.Builder requestBuilder = new Request.Builder().url(BASE_URL + url);
        RequestBody requestBody;
        if (data != null) {
            String json = gson.toJson(data);
            requestBody = RequestBody.create(JSON, json);
            requestBuilder.delete(requestBody);
        } else {
            requestBuilder.delete();
        }

        okHttpClient.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, cb);
            }
        });
    }

    public <T> void get(final String url, Map<String, String> params, final Callback<T> cb) {
        HttpUrl.Builder httpUrl;
        if (url.contains("https")) {
            httpUrl = HttpUrl.parse(url).newBuilder();
        } else {
            httpUrl = HttpUrl.parse(BASE_URL + url).newBuilder();
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(httpUrl.build()).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Exceptions thrown while handling the response are logged and reported to cb as
                // NETWORK_ERROR.
                try {
                    handleResponse(url, call, response, cb);
                } catch (Exception e) {
                    Log.e(HttpClientHelper.class.getSimpleName(), e.toString());
                    if (cb != null) {
                        cb.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    /**
     * url is always parsed as given, so it must be a full absolute URL; params become query
     * parameters.
     */
    public <T> void myget(String url, Map<String, String> params, final Callback<T> cb) {
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder().url(httpUrl.build()).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in get, an exception while handling the response is reported to cb as
                // NETWORK_ERROR, but nothing is logged.
                try {
                    handleResponse(url, call, response, cb);
                } catch (Exception e) {
                    // errors while handling the response are reported as a network error
                    if (cb != null) {
                        cb.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    /**
     * A null map becomes null JSON, which the String overload turns into an empty body.
     */
    public <T> void post(String url, Map<String, ? extends Object> data, Callback<T> cb) {
        String json = data == null ? null : gson.toJson(data);
        post(url, json, cb);
    }

    /**
     * Sends json unchanged as a PUT body to the base address plus url.
     */
    public <T> void put(String url, String json, final Callback<T> cb) {
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request request = new Request.Builder().url(BASE_URL + url).put(requestBody).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, cb);
            }
        });
    }

    public <T> void post(String url, Map<String, ? extends Object> data, ResultCallback<T> cb) {
        String json = data == null ? null : gson.toJson(data);
        post(url, json, cb);
    }

    /**
     * Posts json to the base address plus url; null json is sent as an empty JSON body.
     */
    public <T> void post(final String url, String json, final Callback<T> cb) {
        Request.Builder requestBuilder = new Request.Builder();
        // Only url() is guarded. It throws IllegalArgumentException for a malformed address, which
        // is reported as ARGUMENT_ERROR on the caller's thread before anything is enqueued.
        try {
            requestBuilder.url(BASE_URL + url);
            if (json == null) json = "";
        } catch (IllegalArgumentException e) {
            if (cb != null) {
                cb.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(BASE_URL + url, e);
            return;
        }
        RequestBody requestBody = RequestBody.create(JSON, json);
        requestBuilder.post(requestBody);
        okHttpClient.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, cb);
            }
        });
    }

    /**
     * Same flow as the Callback overload, except that the ResultCallback handleResponse decodes
     * the reply and failures pass null as the second argument.
     */
    public <T> void post(final String url, String json, final ResultCallback<T> cb) {
        Request.Builder requestBuilder = new Request.Builder();
        try {
            requestBuilder.url(BASE_URL + url);
            if (json == null) json = "";
        } catch (IllegalArgumentException e) {
            if (cb != null) {
                cb.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(BASE_URL + url, e);
            return;
        }
        RequestBody requestBody = RequestBody.create(JSON, json);
        requestBuilder.post(requestBody);
        okHttpClient.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) {
                    printException(url, e);
                    cb.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, cb);
            }
        });
    }

    /**
     * A hand-built ParameterizedType meaning GsonResultInfo<type>, so Gson can decode the wrapper
     * with the callback's own type as its result type.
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
            // null marks GsonResultInfo as a top-level class with no enclosing type.
            return null;
        }

        @Override
        public Type getRawType() {
            // The raw type is fixed, so only the type argument changes from call to call.
            return GsonResultInfo.class;
        }
    }
}
