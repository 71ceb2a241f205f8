package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Stand-in for OkGo 3.x Request (not served): url, tag, headers and parameters of one request; execute runs it
 * on okhttp3 and answers the callback on the main thread (onStart, then onSuccess or onError, then onFinish).
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    /**
     * The cache mode is only stored and never read here, so every request goes to the network;
     * OkGo reads or fills its cache according to it.
     */
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<String>> urlParams = new LinkedHashMap<>();

    /**
     * Only the url is kept; OkGo also copies the common headers and params set on OkGo into each
     * new request.
     */
    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) {
            List<String> values = urlParams.get(key);
            if (values == null) urlParams.put(key, values = new ArrayList<>());
            // A repeated key adds another value here, so params("a","1") then params("a","2")
            // sends both, while OkGo by default replaces the earlier value.
            values.add(value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) params(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    protected Headers buildHeaders() {
        Headers.Builder b = new Headers.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) b.add(e.getKey(), e.getValue());
        return b.build();
    }

    /** The okhttp request to send, built after onStart has had its say. */
    protected abstract okhttp3.Request buildRequest() throws IOException;

    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onStart(this);
            final okhttp3.Request request;
            try {
                request = buildRequest();
            } catch (Exception e) {
                callback.onError(Response.error(e, null, null));
                callback.onFinish();
                return;
            }
            final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    deliver(callback, Response.error(e, c, null));
                }

                @Override
                public void onResponse(Call c, okhttp3.Response raw) {
                    if (!raw.isSuccessful()) {
                        raw.close();
                        deliver(callback, Response.error(new IOException("HTTP " + raw.code() + " " + raw.message()), c, raw));
                        return;
                    }
                    try {
                        deliver(callback, Response.success(callback.convertResponse(raw), c, raw));
                    } catch (Throwable t) {
                        deliver(callback, Response.error(t, c, raw));
                    }
                }
            });
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.getException() == null) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
