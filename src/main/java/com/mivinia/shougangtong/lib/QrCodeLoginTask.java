/*
 * Sends the server requests for a QR-code login flow and for kicking another client off, each as a
 * POST through the dispatcher's HTTP client. confirmLogin, resetLogin and verifyLogin put the
 * ticket into the path, so ticket "abc" gives /user/qrcode/login/confirm/abc. verifyLogin also
 * sends the session's security value, and kickOff sends the platform as type. Response bodies are
 * ignored: success reaches the caller as onSuccess(true), failures pass the error code through,
 * and a null callback is allowed.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

public class QrCodeLoginTask extends ITask {

    private static final String VERIFY_PATH = "/user/qrcode/login/verify/%s";
    private static final String RESET_PATH = "/user/qrcode/login/reset/%s";
    private static final String CONFIRM_PATH = "/user/qrcode/login/confirm/%s";
    private static final String KICKOFF_PATH = "/user/kickoff";

    public static QrCodeLoginTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Adds nothing to ITask's setup and only delegates to it.
     */
    @Override
    public void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);
    }

    public void confirmLogin(String ticket, final BooleanCallback callback) {
        // String.format inserts the ticket into the path unencoded, so it must contain only
        // characters that are valid in a path.
        String path = String.format(CONFIRM_PATH, ticket);
        LogHelper.logVerbose(tag,path);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void resetLogin(String ticket, final BooleanCallback callback) {
        String path = String.format(RESET_PATH, ticket);
        LogHelper.logVerbose(tag,path);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void verifyLogin(String ticket, final BooleanCallback callback) {
        String path = String.format(VERIFY_PATH, ticket);
        Map info = new HashMap();
        // Surrounding whitespace is trimmed off. getSecurity must return a non-null value here, or
        // the call throws before any request is sent.
        info.put("security",AppSession.getInstance().getSecurity().trim());

        getTaskDispatcher().getHttpClient().post(path, info, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }


    public void kickOff(final int platform,final BooleanCallback callback) {
        Map info = new HashMap();
        // The int is sent unchanged under the key type.
        info.put("type",platform);

        getTaskDispatcher().getHttpClient().post(KICKOFF_PATH, info, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class SingletonHolder {
        private static QrCodeLoginTask INSTANCE = new QrCodeLoginTask();
    }

    private QrCodeLoginTask(){

    }

}
