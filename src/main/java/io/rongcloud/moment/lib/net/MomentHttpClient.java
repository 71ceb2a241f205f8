/*
 * Wraps one OkHttp client for the moments backend. Most helpers join the static baseUrl with a
 * path, add the authorization header from the static authToken, and send JSON bodies
 * asynchronously. Their responses reach handleResponse, which parses the JSON envelope and reports
 * either the typed result or a MomentErrorCode through a ResultCallback. An interceptor first
 * peeks at failed responses under baseUrl and passes their code to ErrorCodeHandler without
 * consuming the body. Because baseUrl and authToken are static, setBaseUrl and setAuth affect
 * every instance; the token is empty until setAuth runs.
 */
package io.rongcloud.moment.lib.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.mivinia.common.thread.SessionStore;

import io.rong.common.RLog;

import io.rongcloud.moment.lib.file.ImageUtils;
import io.rongcloud.moment.lib.file.SslConfig;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;
import io.rongcloud.moment.lib.model.internal.GsonInfoResult;
import io.rongcloud.moment.lib.net.cookie.AuthCookieJar;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class MomentHttpClient {

    private static final String logTag = "b";
    private OkHttpClient client;
    private static final String AUTH_HEADER = "authorization";
    /**
     * Static, so it is shared by every instance. The interceptor also compares request URLs
     * against it to decide which failures to inspect.
     */
    private static String baseUrl = "http://api.example/moments/api";
    /**
     * Created at the end of initClient and also read by the interceptor when it parses failed
     * bodies.
     */
    private Gson gson;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    /**
     * Static and empty until setAuth runs, so requests built before that send an empty
     * authorization header.
     */
    private static String authToken = "";
    /**
     * Built from the constructor's key and secret; setAuth later adds a cookie to it.
     */
    private AuthCookieJar cookieJar;

    /**
     * The cookie jar must exist before initClient, because the builder registers it there.
     */
    public MomentHttpClient(String key, String secret) {
        this.cookieJar = new AuthCookieJar(key, secret);
        initClient();
    }

    private void initClient() {
        final ErrorCodeHandler errorCodeHandler = new ErrorCodeHandler();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // Every response is passed on unchanged. For a non-2xx response under
                        // baseUrl, the interceptor also decodes the body's code and hands it to
                        // ErrorCodeHandler, so the MISSING_PARAM token fetch starts before the
                        // caller's callback sees the error.
                        final Response proceed = chain.proceed(chain.request());
                        if (!proceed.isSuccessful()) {
                            String url = chain.request().url().toString();
                            // Failed downloads or uploads to other hosts skip the peek entirely.
                            if (!url.startsWith(baseUrl)) {
                                return proceed;
                            }
                            // peek the body
                            ResponseBody responseBody = proceed.body();
                            BufferedSource source = responseBody.source();
                            // Requesting Long.MAX_VALUE buffers the whole body. Reading a clone of
                            // the buffer leaves the original unread, so handleResponse can still
                            // parse it afterwards.
                            source.request(Long.MAX_VALUE);
                            Buffer buffer = source.buffer();
                            Charset utf8 = Charset.forName("UTF-8");
                            String json = buffer.clone().readString(utf8);

                            // A body that is not a JSON envelope, such as an HTML error page,
                            // makes parsing throw. The exception is only logged and the response
                            // is still returned.
                            try {
                                GsonBaseResult gsonBaseResult = gson.fromJson(json, GsonBaseResult.class);
                                MomentErrorCode errorCode = MomentErrorCode.valueOf(gsonBaseResult.getCode());
                                errorCodeHandler.handleError(errorCode);
                                RLog.d(logTag, "MomentErrorCode.valueOf: " + gsonBaseResult.getCode());
                                //出错不需要拦截直接交给开发者操作
                            } catch (Exception e) {
                                logException("init", e);
                            }
                        }

                        return proceed;
                    }
                })

                .cookieJar(cookieJar)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);


        // TLS uses the socket factory and trust manager supplied by SslConfig.
        builder
                .sslSocketFactory(
                        SslConfig.getInstance().createSocketFactory(),
                        SslConfig.getInstance().getTrustManager()
                );

        this.client = builder.build();
        // With serializeNulls, null map values are written as JSON null instead of the key being
        // dropped.
        gson = new GsonBuilder().serializeNulls().create();
    }


    /////////////////////////////////////////////////////////////////////////////
    //                             Business Apis                        //
    /////////////////////////////////////////////////////////////////////////////
    public <T> void postMapBody(String path, Map<String, ? extends Object> json,
                                final ResultCallback<T> callback) {
        // Serializes the map and sends it through postBody, which issues a PUT; postMap sends a
        // POST instead.
        String asJson = gson.toJson(json);
        postBody(path, asJson, callback);
    }

    /**
     * The given URL takes effect only when SessionStore holds a non-empty moment base URL;
     * otherwise the previous static value stays. The stored value is only tested and never used as
     * the URL itself.
     */
    public void setBaseUrl(String baseUrl0) {
        RLog.d(logTag, "moment base url: " + baseUrl0);
        String config = SessionStore.getInstance().getMomentBaseUrl();

        RLog.d(logTag, "setMomentBaseUrl: config url: " + config);

        if (!TextUtils.isEmpty(config)) {
            baseUrl = baseUrl0;
        }

    }



    public <T> void getPublic(final String path,
                                  Map<String, String> params,
                                  final ResultCallback<T> callback) {
        // Sends a GET without the authorization header. HttpUrl encodes the parameters, so path
        // /feeds with {page=1} becomes baseUrl + /feeds?page=1.
        HttpUrl.Builder builder = HttpUrl.parse(baseUrl + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts arrive here and are reported as NETWORK_ERROR.
                if (callback != null) {
                    callback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(path, call, response, callback);
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////
    //                             General apis                        //
    /////////////////////////////////////////////////////////////////////////////
    public void setAuth(String newAuth, String cookieName, String cookieValue) {
        // The token becomes the header value for later requests on every instance; the cookie goes
        // into this instance's jar.
        authToken = newAuth;
        cookieJar.setCookie(cookieName, cookieValue);
    }

    public String getAuthToken() {
        return authToken;
    }


    public void downloadFile(final String downLoadUrl, final String info, Map<String, String> params, final ResultCallback resultCallback,
                                     final io.rongcloud.moment.lib.net.callback.ProgressListener listener) {
        // Without a listener the shared client is used as it is. With one, a derived client adds a
        // network interceptor that wraps each body in ProgressResponseBody, so reading it reports
        // progress to the listener.
        OkHttpClient client = this.client;
        if (listener != null) {
            client = client.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), listener))
                            .build();
                }
            }).build();
        }

        final String finalDownLoadUrl = downLoadUrl;
        // downLoadUrl is absolute and is not joined with baseUrl; no authorization header is
        // added.
        HttpUrl.Builder builder = HttpUrl.parse(downLoadUrl).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .tag(finalDownLoadUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (resultCallback != null) {
                    resultCallback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if (resultCallback != null) {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        // The HTTP status itself is mapped here, so most statuses become UNKNOWN;
                        // for example, 404 gives UNKNOWN.
                        resultCallback.onError(MomentErrorCode.valueOf(response.code()));
                        RLog.e(logTag, "The error code is " + response.code());
                        return;
                    }
                    BufferedSink sink = null;
                    try {
                        BufferedSource source = response.body().source();
                        // The file is written to the image cache directory under a name generated
                        // from info. On success the callback receives null, not the path.
                        String downloadPath = ImageUtils.getImageCacheDir() + File.separator + ImageUtils.generateImageName(info);
                        sink = Okio.buffer(Okio.sink(new File(downloadPath)));
                        source.readAll(sink);
                        // Flushing before close pushes buffered bytes into the file. The second
                        // close in finally does nothing on an already closed Okio sink.
                        sink.flush();
                        sink.close();
                        source.close();
                        resultCallback.onSuccess(null);
                    } catch (Exception e) {
                        // Any failure while reading or writing the file, including file system
                        // errors, is reported as NETWORK_ERROR.
                        resultCallback.onError(MomentErrorCode.NETWORK_ERROR);
                    } finally {
                        response.body().close();
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    public <T> void getNoParams(String path, final ResultCallback<T> callback) {
        getWithParams(path, null, callback);
    }

    public <T> void getWithParams(final String path,
                                  Map<String, String> params,
                                  final ResultCallback<T> callback) {
        // HttpUrl.parse returns null for a malformed URL. That case is reported as ARGUMENT_ERROR
        // before any request is made.
        HttpUrl httpUrl = HttpUrl.parse(baseUrl + path);
        if (httpUrl == null) {
            if (callback != null) {
                callback.onError(MomentErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder()
                .addHeader(AUTH_HEADER, authToken)
                .url(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    logException(path, e);
                    callback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(path, call, response, callback);
            }
        });
    }

    /**
     * Request that has empty body.
     *
     * @param path     the url path
     * @param callback callback
     * @param <T>      the bean type T
     */
    public <T> void postEmpty(final String path, final ResultCallback<T> callback) {
        // Passes null, which postString turns into an empty body with the JSON content type.
        postString(path, (String) null, callback);
    }

    /**
     * A request using Map converted to Json as body.
     *
     * @param path     the url path
     * @param body     the body that will be converted to json string
     * @param callback callback
     * @param <T>      the bean type T
     */
    public <T> void postMap(final String path, Map<String, ? extends Object> body,
                            final ResultCallback<T> callback) {
        // A null map also becomes an empty body in postString rather than the JSON text null.
        String json = null;
        if (body != null) {
            json = gson.toJson(body);
        }
        postString(path, json, callback);
    }

    /**
     * @param path     the url path
     * @param asJson   the body string which is already correct json string
     * @param callback callback
     * @param <T>      the bean type T
     */
    public <T> void postBody(final String path, String asJson,
                             final ResultCallback<T> callback) {

        // Sends asJson as a PUT body under baseUrl. Unlike postString, it does not replace a null
        // string with an empty one.
        RequestBody body = RequestBody.create(JSON_TYPE, asJson);
        Request request = new Request.Builder()
                .addHeader(AUTH_HEADER, authToken)
                .url(baseUrl + path)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    logException(path, e);
                    callback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(path, call, response, callback);
            }
        });
    }

    /**
     * Builds a multipart form. File values are read fully into memory and sent as file parts with
     * contentType; every other value is cast to String and sent as a text field. Any exception
     * while building, such as a null params map or a non-String value, is logged and reported as
     * ARGUMENT_ERROR.
     */
    public <T> void uploadFile(final String tag,String url, Map<String, Object> params, final String contentType,
                               final ResultCallback<T> resultCallback,
                               final io.rongcloud.moment.lib.net.callback.ProgressListener progressListener) {
        MultipartBody.Builder requestBody;
        try {
            requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);
            for (String name : params.keySet()) {
                if (params.get(name) instanceof File) {
                    File file = (File) params.get(name);
                    Buffer buffer = new Buffer();
                    Source source = Okio.source(file);
                    try {
                        buffer.writeAll(source);
                    } finally {
                        source.close();
                    }
                    requestBody.addFormDataPart(
                            name,
                            file.getName(),
                            RequestBody.create(MediaType.parse(contentType), buffer.readByteArray()));
                } else {
                    requestBody.addFormDataPart(name, (String) params.get(name));
                }
            }
            RequestBody reqBody;
            if (progressListener != null) {
                reqBody = new ProgressRequestBody(requestBody.build(), progressListener);
            } else {
                reqBody = requestBody.build();
            }
            // The absolute url is used as given, with no authorization header; the tag lets
            // cancelCalls stop the upload.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(reqBody)
                    .build();
            // A client built through newBuilder shares the original's dispatcher and connection
            // pool, so cancelCalls on this.client still finds this call.
            this.client.newBuilder()
            .writeTimeout(60, TimeUnit.SECONDS).build()
            .newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (resultCallback != null) {
                                resultCallback.onError(MomentErrorCode.NETWORK_ERROR);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            try {
                                if (resultCallback != null) {
                                    // On a 2xx status the callback receives an empty string
                                    // through a raw cast, whatever T is. Other statuses map the
                                    // HTTP code through MomentErrorCode.valueOf. The body is
                                    // closed either way.
                                    if (response.isSuccessful()) {
                                        ((ResultCallback) resultCallback).onSuccess("");
                                    } else {
                                        resultCallback.onError(MomentErrorCode.valueOf(response.code()));
                                    }
                                }
                            } finally {
                                response.body().close();
                            }
                        }
                    });
        } catch (Exception e) {
            logException(url, e);
            if (resultCallback != null) {
                resultCallback.onError(MomentErrorCode.ARGUMENT_ERROR);
            }
        }
    }

    /**
     * Cancels queued and running calls whose tag equals the given string, such as the tags set by
     * downloadFile and uploadFile. A null or empty tag does nothing.
     */
    public void cancelCalls(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        for (Call call : this.client.dispatcher().queuedCalls()) {
            Object calltag = call.request().tag();
            if (tag.equals(calltag)) {
                call.cancel();
            }
        }
        for (Call call : this.client.dispatcher().runningCalls()) {
            Object calltag = call.request().tag();
            if (tag.equals(calltag)) {
                call.cancel();
            }
        }
    }

    /**
     * @param path     the url path
     * @param asJson   the body string which is already correct json string
     * @param callback callback
     * @param <T>      the bean type T
     */
    public <T> void postString(final String path, String asJson,
                               final ResultCallback<T> callback) {
        String content = asJson;
        Request.Builder builder = new Request.Builder();
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. That
            // becomes ARGUMENT_ERROR, and nothing is sent.
            builder.url(baseUrl + path);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(MomentErrorCode.ARGUMENT_ERROR);
            }
            logException(baseUrl + path, e);
            return;
        }
        builder.addHeader(AUTH_HEADER, authToken);

        // A null body becomes an empty string, so the POST still carries the JSON content type
        // with zero bytes.
        if (content == null) {
            content = "";
        }
        RequestBody body = RequestBody.create(JSON_TYPE, content);
        builder.post(body);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    logException(path, e);
                    callback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(path, call, response, callback);
            }
        });
    }


    /**
     * Blocks the calling thread on call.execute, so on Android it must not run on the main thread.
     * It returns null when the URL is malformed, when the call throws IOException, or when the
     * envelope code is not SUCCESS. Only the runtime class of type is used to choose the result
     * type.
     */
    public <T> Object executeSync(final String path, String content, T type) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(baseUrl + path);
        } catch (IllegalArgumentException e) {
            logException(baseUrl + path, e);
            return null;
        }
        builder.addHeader(AUTH_HEADER, authToken);
        if (content == null) {
            content = "";
        }
        RequestBody body = RequestBody.create(JSON_TYPE, content);
        builder.post(body);
        Call call = client.newCall(builder.build());
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            logException(path, e);
        }
        return response == null ? null : parseSyncResponse(path, response, type);
    }


    /**
     * Make a http request without body
     *
     * @param path     the url path
     * @param callback callback
     * @param <T>      T
     */
    public <T> void requestNoParams(String path, final ResultCallback<T> callback) {
        // Passing null makes requestMap send a DELETE with no body.
        requestMap(path, null, callback);
    }


    /**
     * Make a http request (method dependent on params) using Map as body
     *
     * @param path     the url path
     * @param params   the body Map
     * @param callback callback
     * @param <T>      T
     */
    public <T> void requestMap(final String path, Map<String, ? extends Object> params,
                               final ResultCallback<T> callback) {
        // Always sends a DELETE. With params, the map is serialized as the JSON body; without
        // them, the request has no body.
        Request.Builder builder = new Request.Builder()
                .addHeader(AUTH_HEADER, authToken)
                .url(baseUrl + path);
        if (params != null) {
            builder.delete(RequestBody.create(JSON_TYPE, gson.toJson(params)));
        } else {
            builder.delete();
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    logException(path, e);
                    callback.onError(MomentErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(path, call, response, callback);
            }
        });
    }

    private <T> void handleResponse(String path, Call call, Response response,
                                    final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // For a non-2xx status, the body is parsed as a bare envelope and its code is reported. If
        // that parse fails, for example on an HTML error page, the callback receives UNKNOWN. The
        // interceptor left the body unread, so it can still be read here.
        if (!response.isSuccessful()) {//获取失败状态码
            try {
                //回业务传出的错误结果
                GsonBaseResult gsonBaseResult = gson.fromJson(response.body().string(), GsonBaseResult.class);
                RLog.e(logTag, "handleResponse failed url " + path + " errorCode " + gsonBaseResult.getCode());
                callback.onError(MomentErrorCode.valueOf(gsonBaseResult.getCode()));
            } catch (Exception e) {
                logException(path, e);
                callback.onError(MomentErrorCode.UNKNOWN);
            }
            return;
        }

        //获取输入T的范型
        Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];

        try {
            // Asking for GsonBaseResult hands over the whole envelope on success; any other type
            // reads GsonInfoResult<type> and hands over only its result. Both branches treat
            // envelope code 20000 as success. For example, a body with code 20000 calls onSuccess,
            // while code 10101 reports INVALID_VISIBLE_RANGE.
            if (type instanceof Class && type.equals(GsonBaseResult.class)) {
                //回业务包含基本返回结果
                GsonBaseResult gsonBaseResult = gson.fromJson(response.body().string(), GsonBaseResult.class);
                if (gsonBaseResult.getCode() == MomentErrorCode.SUCCESS.getCode()) {
                    callback.onSuccess((T) gsonBaseResult);
                } else {
                    callback.onError(MomentErrorCode.valueOf(gsonBaseResult.getCode()));
                }
            } else {
                //回业务去除基本返回结果直接回结果
                GsonInfoResult gsonInfoResult = gson.fromJson(new JsonReader(response.body().charStream()),
                        new GenericResultType(type));
                if (gsonInfoResult.getCode() == MomentErrorCode.SUCCESS.getCode()) {
                    callback.onSuccess((T) gsonInfoResult.getResult());
                } else {
                    callback.onError(MomentErrorCode.valueOf(gsonInfoResult.getCode()));
                    RLog.e(logTag, "The error code is " + gsonInfoResult.getCode());
                }
            }
        } catch (JsonSyntaxException e) {
            logException(path, e);
            callback.onError(MomentErrorCode.NETWORK_ERROR);
        } catch (IOException e) {
            logException(path, e);
            callback.onError(MomentErrorCode.NETWORK_ERROR);
        } finally {
            response.body().close();
        }
    }

    /**
     * Follows the success branch of handleResponse, but without a callback. A failed status only
     * logs the envelope code. The parsed result is returned only when the envelope code is
     * SUCCESS; otherwise the method returns null.
     */
    private <T> T parseSyncResponse(String path, Response response, T type) {
        if (!response.isSuccessful()) {//获取失败状态码
            try {
                //回业务传出的错误结果
                GsonBaseResult gsonBaseResult = gson.fromJson(response.body().string(), GsonBaseResult.class);
                RLog.e(logTag, "handleResponse failed url " + path + " errorCode " + gsonBaseResult.getCode());
            } catch (Exception e) {
                logException(path, e);
            }
        }

        try {
            //回业务去除基本返回结果直接回结果
            GsonInfoResult gsonInfoResult = gson.fromJson(new JsonReader(response.body().charStream()),
                    new GenericResultType(type.getClass()));
            if (gsonInfoResult.getCode() == MomentErrorCode.SUCCESS.getCode()) {
                return (T) gsonInfoResult.getResult();
            } else {
                RLog.e(logTag, "The error code is " + gsonInfoResult.getCode());
            }
        } catch (JsonSyntaxException e) {
            logException(path, e);
        } finally {
            response.body().close();
        }
        return null;
    }


    /**
     * Renders the full stack trace into one string, so it appears as a single log entry prefixed
     * with the path or URL.
     */
    private void logException(String path, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        RLog.e(logTag, path + " exception : " + sw.toString());
        pw.close();
    }


    /**
     * Implement this in an anonymous or named class with a concrete type argument, because
     * handleResponse reads T through reflection. Both methods run on OkHttp's callback thread, not
     * on the thread that started the request.
     */
    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onError(MomentErrorCode errorCode);
    }

    /**
     * Relay Json to bean
     */
    private static class GenericResultType implements ParameterizedType {
        private final Type elementType;

        public GenericResultType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return GsonInfoResult.class;
        }

        @Override
        public Type getOwnerType() {
            // A null owner type treats GsonInfoResult as a top-level type.
            return null;
        }
    }
}
