/*
 * Wraps OkGo to send GET and POST requests described by a RequestOption and reports each outcome
 * to the option's MineOkGoStringCallBack. Each public sender may show the shared loading dialog,
 * then builds the query, form or JSON body, and hands OkGo a StringCallback. That callback's
 * onStart adds the encryption flag, the two tokens read and decrypted from the UserToken
 * preferences, and the caller's headers. On success the text is either checked by
 * unifiedProcessingCode and unwrapped by backToSuccessNormal, or passed whole by
 * backToSuccessOriginal. On failure handleError logs the request and builds a message, and only
 * post stores tokens returned in response headers.
 */
package io.rong.imkit.utils.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.rong.imkit.utils.AESEncrypt;
import io.rong.imkit.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class OkGoUtils {

    /**
     * Mutable settings for one call, read by the sender and again by its callbacks after the call
     * returns. context must be set for every request, not only when showLoading is true, because
     * each onStart reads the token preferences through it.
     */
    public static class RequestOption {
        public String url;
        /**
         * Raw map: get casts its keys and values to String, post turns it into a JSONObject when
         * mJSONObject is null, and getWithParams and postWithUrlEncode hand it to OkGo as request
         * params.
         */
        public Map params;
        /**
         * Cast to String pairs and added in onStart after the built-in encryption and token
         * headers.
         */
        public Map headers;
        /**
         * Read only by post, where it takes precedence over params as the JSON body.
         */
        public JSONObject mJSONObject;
        /**
         * Receives onStart with the prepared request, then onSuccess(raw text, data) or
         * onError(message), then onFinish.
         */
        public MineOkGoStringCallBack mineOkGoStringCallBack;
        public boolean showLoading = false;
        public Context context;
        /**
         * When true, a success must carry code 2000 or 10000 and data is the body field; when
         * false the raw text is passed as both arguments.
         */
        public boolean isHandleResponse = true;
        /**
         * Only chooses whether the hdc-encryption-enabled header is "true" or "false"; nothing in
         * this class encrypts the request.
         */
        public boolean isEncrypt = false;
    }

    /**
     * One dialog is shared by every request in the process. It is built with the context of the
     * first request that asks for it, and it is set back to null on dismiss, so the next request
     * builds a fresh one with its own context. A post clears it on finish even after the user has
     * cancelled it. When several requests overlap, the first to finish dismisses and clears it,
     * and the later ones find null and skip the dismiss.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Sends a GET with params encoded and appended to the url by hand, then reports to
     * mineOkGoStringCallBack with onStart, then onSuccess or onError, then onFinish.
     */
    public static void get(final RequestOption requestOption) {
        // The dialog is built once and reused while the field is non-null, so an overlapping
        // request just calls show again on the same dialog.
        if (requestOption.showLoading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(requestOption.context).setDetailLabel("请稍后...");
            }
            loadingDialog.show();
        }

        // Skipped when params is null or empty, which leaves url untouched.
        if (requestOption.params != null && requestOption.params.size() > 0) {
            Map params = requestOption.params;
            boolean one = true;
            Set set = params.entrySet();
            StringBuffer sb = new StringBuffer();
            for (Object aSet : set) {
                Map.Entry entry = (Map.Entry) aSet;
                // Keys and values are cast to String, URL-encoded as UTF-8 and appended in the
                // map's iteration order, a null value as "null". For example, {a: "1", b: "x&y"}
                // gives "?a=1&b=x%26y". A non-String key or value throws ClassCastException here,
                // before any request is made.
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                try {
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(String.valueOf(value), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required of every Java runtime, so this branch is not
                    // expected to run.
                    throw new IllegalStateException(e);
                }
                if (one) {
                    sb.append("?" + key + "=" + value);
                    one = false;
                } else {
                    sb.append("&" + key + "=" + value);
                }
            }
            // url is overwritten with the full address, so a second get with the same option
            // appends the query again after the first.
            requestOption.url = requestOption.url + sb.toString();
        }
        OkGo.<String>get(requestOption.url)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Unlike post, the dialog is cleared only while it is showing, so a dialog
                        // that is already hidden keeps its reference and the next request shows it
                        // again.
                        if (requestOption.showLoading && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        final String strJson = response.body().toString();
                        // With isHandleResponse set, a false result stops here;
                        // unifiedProcessingCode has already reported onError, or reported nothing
                        // for a blank, unparseable or message-less body, in which case the caller
                        // sees only onStart and onFinish.
                        if (requestOption.isHandleResponse) {
                            boolean uniCode = unifiedProcessingCode(strJson, requestOption);
                            if (!uniCode) {
                                return;
                            }
                            backToSuccessNormal(strJson, requestOption);
                        } else {
                            backToSuccessOriginal(strJson, requestOption);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Runs before the request is sent, so every header set here goes out with
                        // it. The order is the encryption flag, both stored tokens, the caller's
                        // headers, and last the caller's onStart, which sees the request with all
                        // of them.
                        request.headers("hdc-encryption-enabled", requestOption.isEncrypt ? "true" : "false");
                        SharedPreferences sp = requestOption.context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                        // Tokens are kept encrypted in preferences and decrypted on every start,
                        // falling back to the empty default when none has been saved.
                        String tokenAccess = AESEncrypt.decrypt(sp.getString("data-access-token", ""));
                        String tokenRefresh = AESEncrypt.decrypt(sp.getString("data-refresh-token", ""));
                        request.headers("data-access-token", tokenAccess);
                        request.headers("data-refresh-token", tokenRefresh);
                        // Keys and values are cast to String, so any other type throws
                        // ClassCastException inside onStart.
                        if (requestOption.headers != null && requestOption.headers.size() > 0) {
                            Map<String, String> header = requestOption.headers;
                            Set set = header.entrySet();
                            for (Object aSet : set) {
                                Map.Entry entry = (Map.Entry) aSet;
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                request.headers(key, value);
                            }
                        }
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onStart(request);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (requestOption.showLoading && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        String data;
                        // handleError never returns null, so the caller's onError always receives
                        // a string.
                        data = handleError(response);
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onError(data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after onSuccess or onError, including when onSuccess returned early
                        // after a rejected code.
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Same dialog and callback handling as get, but OkGo builds the query from params, so url is
     * not rewritten and the values need not be Strings. It also sends a JSON Content-Type header.
     */
    public static void getWithParams(final RequestOption requestOption) {
        if (requestOption.showLoading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(requestOption.context).setDetailLabel("请稍后...");
            }
            loadingDialog.show();
        }
        // OkGo encodes params into the query string itself.
        OkGo.<String>get(requestOption.url)
                .params(requestOption.params)
                .headers("Content-Type", "application/json; charset=utf-8")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (requestOption.showLoading && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        final String strJson = response.body().toString();
                        if (requestOption.isHandleResponse) {
                            boolean uniCode = unifiedProcessingCode(strJson, requestOption);
                            if (!uniCode) {
                                return;
                            }
                            backToSuccessNormal(strJson, requestOption);
                        } else {
                            backToSuccessOriginal(strJson, requestOption);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        request.headers("hdc-encryption-enabled", requestOption.isEncrypt ? "true" : "false");
                        SharedPreferences sp = requestOption.context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                        String tokenAccess = AESEncrypt.decrypt(sp.getString("data-access-token", ""));
                        String tokenRefresh = AESEncrypt.decrypt(sp.getString("data-refresh-token", ""));
                        request.headers("data-access-token", tokenAccess);
                        request.headers("data-refresh-token", tokenRefresh);
                        if (requestOption.headers != null && requestOption.headers.size() > 0) {
                            Map<String, String> header = requestOption.headers;
                            Set set = header.entrySet();
                            for (Object aSet : set) {
                                Map.Entry entry = (Map.Entry) aSet;
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                request.headers(key, value);
                            }
                        }
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onStart(request);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (requestOption.showLoading && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        String data;
                        data = handleError(response);
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onError(data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Sends a JSON body: mJSONObject if set, otherwise a JSONObject built from params, otherwise
     * null. Its dialog is cancellable, and an accepted response may replace the stored tokens.
     */
    public static void post(final RequestOption requestOption) {
        if (requestOption.showLoading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(requestOption.context).setDetailLabel("请稍后...");
                // Only a dialog built by post or postWithUrlEncode is cancellable; one built by
                // get stays non-cancellable even when a later post shows it.
                loadingDialog.setCancellable(true);
            }
            loadingDialog.show();
        }
        JSONObject m;
        if (requestOption.mJSONObject != null) {
            m = requestOption.mJSONObject;
        } else if (requestOption.params != null) {
            // Built with org.json, which wraps each value; keys must be non-null Strings for this
            // to succeed.
            m = new JSONObject(requestOption.params);
        } else {
            m = null;
        }
        // upJson sends m as the request's JSON body.
        OkGo.<String>post(requestOption.url)
                .upJson(m)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (requestOption.showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        final String strJson = response.body().toString();
                        if (requestOption.isHandleResponse) {
                            boolean uniCode = unifiedProcessingCode(strJson, requestOption);
                            if (!uniCode) {
                                return;
                            }
                            // Tokens are read only after the code check passes, so a rejected
                            // response never replaces them. Both are saved only when the access
                            // token header is non-empty, and the refresh token is saved from
                            // whatever its header held.
                            String tokenAccess = response.getRawResponse().header("data-access-token");
                            String tokenRefresh = response.getRawResponse().header("data-refresh-token");
                            if (!TextUtils.isEmpty(tokenAccess)) {
                                SharedPreferences sp = requestOption.context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("data-access-token", AESEncrypt.encrypt(tokenAccess));
                                editor.putString("data-refresh-token", AESEncrypt.encrypt(tokenRefresh));
                                // commit writes synchronously, and it runs before
                                // backToSuccessNormal, so requests started from the caller's
                                // onSuccess already read the new tokens in their onStart.
                                editor.commit();
                                SharedPreferences sp2 = requestOption.context.getSharedPreferences("seal_meeting", Context.MODE_PRIVATE);
                                // Records when the tokens were stored, in epoch milliseconds, in a
                                // separate preferences file.
                                sp2.edit().putLong("user_token_media_center_extra_get_time", System.currentTimeMillis()).commit();
                            }
                            backToSuccessNormal(strJson, requestOption);
                        } else {
                            backToSuccessOriginal(strJson, requestOption);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        request.headers("hdc-encryption-enabled", requestOption.isEncrypt ? "true" : "false");
                        SharedPreferences sp = requestOption.context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                        String tokenAccess = AESEncrypt.decrypt(sp.getString("data-access-token", ""));
                        String tokenRefresh = AESEncrypt.decrypt(sp.getString("data-refresh-token", ""));
                        request.headers("data-access-token", tokenAccess);
                        request.headers("data-refresh-token", tokenRefresh);
                        if (requestOption.headers != null && requestOption.headers.size() > 0) {
                            Map<String, String> header = requestOption.headers;
                            Set set = header.entrySet();
                            for (Object aSet : set) {
                                Map.Entry entry = (Map.Entry) aSet;
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                request.headers(key, value);
                            }
                        }
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onStart(request);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (requestOption.showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        String data = handleError(response);
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onError(data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Posts params as form fields with a form Content-Type and ignores mJSONObject. Dialog and
     * callback handling match post, except that tokens in the response headers are not stored.
     */
    public static void postWithUrlEncode(final RequestOption requestOption) {
        if (requestOption.showLoading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(requestOption.context).setDetailLabel("请稍后...");
                loadingDialog.setCancellable(true);
            }
            loadingDialog.show();
        }
        if (requestOption.mJSONObject == null && requestOption.params != null) {
            new JSONObject(requestOption.params);
        }
        OkGo.<String>post(requestOption.url)
                .params(requestOption.params)
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (requestOption.showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        final String strJson = response.body().toString();
                        if (requestOption.isHandleResponse) {
                            boolean uniCode = unifiedProcessingCode(strJson, requestOption);
                            if (!uniCode) {
                                return;
                            }
                            backToSuccessNormal(strJson, requestOption);
                        } else {
                            backToSuccessOriginal(strJson, requestOption);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        request.headers("hdc-encryption-enabled", requestOption.isEncrypt ? "true" : "false");
                        SharedPreferences sp = requestOption.context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                        String tokenAccess = AESEncrypt.decrypt(sp.getString("data-access-token", ""));
                        String tokenRefresh = AESEncrypt.decrypt(sp.getString("data-refresh-token", ""));
                        request.headers("data-access-token", tokenAccess);
                        request.headers("data-refresh-token", tokenRefresh);
                        if (requestOption.headers != null && requestOption.headers.size() > 0) {
                            Map<String, String> header = requestOption.headers;
                            Set set = header.entrySet();
                            for (Object aSet : set) {
                                Map.Entry entry = (Map.Entry) aSet;
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                request.headers(key, value);
                            }
                        }
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onStart(request);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        if (requestOption.showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        String data = handleError(response);
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onError(data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (requestOption.mineOkGoStringCallBack != null) {
                            requestOption.mineOkGoStringCallBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Parses the accepted text again and passes the raw text plus the body field. getString turns
     * a nested object into its JSON text, so {"code":"2000","body":{"id":1}} gives data {"id":1};
     * a missing body gives "". The catch also covers exceptions thrown by the caller's onSuccess,
     * which then reach onError as e.toString().
     */
    private static void backToSuccessNormal(final String strJson, final RequestOption requestOption) {
        if (requestOption.mineOkGoStringCallBack != null) {
            try {
                JSONObject obj = new JSONObject(strJson);
                if (obj.has("body")) {
                    String data = obj.getString("body");
                    requestOption.mineOkGoStringCallBack.onSuccess(strJson, data);
                } else {
                    requestOption.mineOkGoStringCallBack.onSuccess(strJson, "");
                }
            } catch (Exception e) {
                requestOption.mineOkGoStringCallBack.onError(e.toString());
            }
        }
    }

    /**
     * Used when isHandleResponse is false: there is no parsing or code check, and the whole text
     * is given as both arguments.
     */
    private static void backToSuccessOriginal(final String strJson, final RequestOption requestOption) {
        if (requestOption.mineOkGoStringCallBack != null) {
            requestOption.mineOkGoStringCallBack.onSuccess(strJson, strJson);
        }
    }

    /**
     * Returns true only for code 2000 or 10000. optString reads a missing code as an empty string
     * and a number as its digits, so {"code":2000} passes like {"code":"2000"}. Any other code
     * sends the message field to onError and returns false; if message is missing, getString
     * throws, the trace is printed and false is returned with no onError. Null, empty or
     * non-object text also returns false without a callback.
     */
    private static boolean unifiedProcessingCode(final String strJson, final RequestOption requestOption) {
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                String code = jsonObject.optString("code");
                if (code.equals("2000") || code.equals("10000")) {
                    return true;
                } else if (code.equals("9001")) {
                    requestOption.mineOkGoStringCallBack.onError(jsonObject.getString("message"));
                } else {
                    requestOption.mineOkGoStringCallBack.onError(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Logs the failed request and picks the message for onError: the exception's message when
     * there is one, otherwise a fixed failure text. A null response gives "", and any exception
     * while logging falls back to the fixed text, so the result is never null.
     */
    public static <T> String handleError(Response<T> response) {

        String data = "";

        try {
            if (response == null) {
                return data;
            }
            Call call = response.getRawCall();
            // With no raw call there is nothing to log, and only the message is worked out.
            if (call != null) {
                Log.e(OkGoUtils.class.getSimpleName(), "请求失败  请求方式：" + call.request().method() + "\n" + "url：" + call.request().url());

                Headers headers = call.request().headers();
                Set<String> names = headers.names();
                StringBuilder sb = new StringBuilder();
                for (String head : names) {
                    // token header values are masked so they do not end up in the log
                    String value = head.toLowerCase().contains("token") ? "***" : headers.get(head);
                    sb.append(head).append(" ： ").append(value).append("\n");
                }
                Log.e(OkGoUtils.class.getSimpleName(), "请求参数" + sb.toString());
            }
            // An exception with a null message gets the same fixed text as a response with no
            // exception at all.
            if (response.getException() != null) {
                response.getException().printStackTrace();
                if (response.getException().getMessage() != null) {
                    data = response.getException().getMessage();
                    Log.e(OkGoUtils.class.getSimpleName(), data);
                } else {
                    data = "请求失败！";
                }
            } else {
                data = "请求失败！";
            }
        } catch (Exception e) {
            Log.e(OkGoUtils.class.getSimpleName(), e.toString());
            data = "请求失败！";
        }
        return data;
    }
}
