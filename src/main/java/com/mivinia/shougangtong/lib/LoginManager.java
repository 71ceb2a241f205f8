/*
 * Handles account sign-in and the login session: password login, re-login from cached data, token
 * and third-party auth refresh, logout, password and registration requests, plus app-config,
 * permission and analytics calls. Most requests go through the task dispatcher's HTTP client and
 * some go through OkGoUtils; results are written into AppSession, SessionStore and the "RceSp"
 * preferences and announced on EventBus. The ITask hooks overridden here pass dispatcher events on
 * to registered LoginListeners on the background handler, and reLoginType keeps the latest
 * re-login reason. initialize must run before any request builder, because they read appContext,
 * which only initialize sets. loginStatusList is shared state that each login replaces and that
 * updateLoginStatus patches in place.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.message2.MessageHolder;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.InactiveCommandMessage;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.Refresh3rdAuthRepo;
import com.mivinia.shougangtong.lib.model.RefreshTokenInfo;
import com.mivinia.shougangtong.lib.model.RegisterInfo;
import com.mivinia.shougangtong.lib.model.ResponseHeaderInfo;
import com.mivinia.shougangtong.lib.model.ServerInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.VerificationCodeInfo;
import com.mivinia.shougangtong.lib.model.VerifyCodeInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;
import com.mivinia.shougangtong.lib.utils.AesUtils;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.DeviceInfoUtils;
import com.mivinia.shougangtong.lib.utils.FloatButtonPrefs;
import com.mivinia.shougangtong.lib.utils.PasswordCipher;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.utils.net.OkGoUtils.RequestOption;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single process-wide instance reached through getInstance. Only the listener list is a
 * concurrent collection. appContext, reLoginType and loginStatusList are plain fields, written
 * from callers' threads and from HTTP callbacks.
 */
public class LoginManager extends ITask {

    /**
     * Listeners are called from runnables posted to the dispatcher's background handler.
     * onInactive comes from onLogout, onReLogin from onReLogin2, onFirstLogin from
     * onLoginSuccess2, onLoginSuccess from onStaffUpdate, onConnectSuccess from onNotify and
     * onLoginFailure from onLoginError.
     */
    public interface LoginListener extends BaseListener {
        void onInactive();

        void onReLogin(ReLoginType type);

        void onFirstLogin(LoginInfo loginInfo);

        void onLoginSuccess();

        void onConnectSuccess();

        void onLoginFailure(RceErrorCode error, LoginInfo loginInfo);
    }

    /**
     * Holder idiom: the JVM creates the instance once, the first time getInstance touches
     * InstanceHolder, and class initialization makes that creation thread-safe without explicit
     * locking.
     */
    private final static class InstanceHolder {
        private static LoginManager instance = new LoginManager();
    }

    /**
     * When loginWithPassword gets a successful reply, it calls exactly one of onSuccess and
     * onFirstLogin, chosen by whether the user's local database file exists. requestLoginRefresh
     * only ever calls onSuccess or onFail.
     */
    public interface LoginCallback {
        void onSuccess(LoginInfo loginInfo);

        void onFirstLogin(LoginInfo loginInfo);

        void onFail(RceErrorCode code, LoginInfo loginInfo);
    }

    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which fits in an int (max 2,147,483,647). Scaling it in
     * int arithmetic overflows quickly: four weeks would be 2,419,200,000.
     */
    public static final int ONE_WEEK_MS = 1000 * 60 * 60 * 24 * 7;
    /**
     * Five hours, 18,000,000 ms. refreshTokenIfExpired compares it with the time since
     * SessionStore's last refresh.
     */
    public static final int TOKEN_REFRESH_INTERVAL_MS = 5 * 60 * 60 * 1000;// 刷新用户token的最短时间
    /**
     * Eight hours, 28,800,000 ms. When a plugin-token refresh fails for any reason other than a
     * password mismatch, this window picks between event codes "2" and "3".
     */
    public static final int TOKEN_MISMATCH_WINDOW_MS = 8 * 60 * 60 * 1000;// token对应密码修改时间判定时间


    /**
     * Each plain path in this group has a SECURITY_ twin. Callers use the plain path when
     * FeatureConfigManager has no public key, and the SECURITY_ path when one is configured.
     */
    private static final String LOGIN_PATH = "/user/login";
    private static final String REGISTER_PATH = "/user/register";
    private static final String RESET_PASSWORD_PATH = "/user/reset_password";
    private static final String CHANGE_PASSWORD_PATH = "/user/change_password";
    private static final String VERIFY_PASSWORD_PATH = "/user/verify_password";
    //密码加密的相关接口URL
    private static final String SECURITY_LOGIN_PATH = "/user/security_login";
    private static final String SECURITY_REGISTER_PATH = "/user/security_register";
    private static final String SECURITY_RESET_PASSWORD_PATH = "/user/security_reset_password";
    private static final String SECURITY_CHANGE_PASSWORD_PATH = "/user/security_change_password";
    private static final String SECURITY_VERIFY_PASSWORD_PATH = "/user/security_verify_password";

    /**
     * Used by requestLoginRefresh, which sends username, agent, status and device info but no
     * password.
     */
    private static final String LOGIN_REFRESH_PATH = "/user/login_refresh";

    /**
     * Public, unlike the other paths. refreshPluginToken posts to it with the saved account and
     * password.
     */
    public static final String REFRESH_PLUGIN_TOKEN_PATH = "/user/refresh_login_plugin_token";
    private static final String REFRESH_3RD_AUTH_PATH = "/user/refresh_3rd_auth";
    private static final String LOGOUT_PATH = "/user/logout";
    private static final String VERSION_PATH = "/misc/version";
    /**
     * The %s is filled with the phone number through String.format; phone "12345" gives
     * "/user/resetpwd/send_code/12345".
     */
    private static final String RESETPWD_SEND_CODE_PATH = "/user/resetpwd/send_code/%s";
    private static final String REPORT_PATH = "/openapi/data/report";


    private static final String SEND_LOGIN_CODE_PATH = "/user/send_code/%s/login";
    /**
     * Takes two values, phone first and then the code: phone "12345" with code "6789" gives
     * "/user/verify_code/12345/6789".
     */
    private static final String VERIFY_CODE_PATH = "/user/verify_code/%s/%s";
    private static final String REFRESH_TOKEN_PATH = "/user/refresh_token";
    private static final String REGISTER_SEND_CODE_PATH = "/user/register/send_code/%s";
    private static final String APP_LOGIN_PATH = "/bff/user/applogin";

    /**
     * Replaced wholesale by login, saveLoginInfo and loginWithCache's success path, and updated in
     * place by updateLoginStatus. It stays null until one of these runs.
     */
    private List<LoginInfo.LoginStatusEntity> loginStatusList;

    /**
     * Set only in initialize. Every request builder that reads device info or the package name
     * dereferences it.
     */
    private Context appContext;
    /**
     * Copy-on-write, so the background-handler loops can iterate while other threads add or
     * remove. add does not reject duplicates, so a listener added twice is notified twice.
     */
    private List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * onLogout sets this to TYPE_ACCOUNT_DISABLE and onReLogin2 sets it to the given type. login,
     * loginWithCache, onStaffUpdate and clearReLoginType reset it to null.
     */
    private ReLoginType reLoginType;

    public static LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts two independent requests: an operation-center login with AppSession's stored username
     * and password and no callback, and a post to the third-party auth refresh path. Neither waits
     * for the other, and a failure of either is not reported to anyone.
     */
    private void refresh3rdAuth() {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppSession.getInstance().getUsername());
        params.put("password", AppSession.getInstance().getPassword());
        params.put("3rd_auth_extra", AppSession.getInstance().get3rdAuthExtra());
        params.put("3rd_auth_info", AppSession.getInstance().get3rdAuthInfo());
        //登录运营中心
        this.loginOperationCenter(AppSession.getInstance().getUsername(), AppSession.getInstance().getPassword(), null);
        //刷新第三方授权信息
        getTaskDispatcher().getHttpClient().post(REFRESH_3RD_AUTH_PATH, params, new HttpClientHelper.ResultCallback<Refresh3rdAuthRepo>() {
            @Override
            public void onSuccess(Refresh3rdAuthRepo info) {
                // Only the other-party auth info is taken from the reply. Because onFail is empty,
                // a failed refresh leaves AppSession's previous value in place.
                AppSession.getInstance().setOtherPartAuthInfo(info.getOtherPartAuthInfo());
            }

            @Override
            public void onFail(RceErrorCode code, Refresh3rdAuthRepo info) {

            }
        });
    }

    public void clearReLoginType() {
        this.reLoginType = null;
    }

    /**
     * Returns the field itself, not a copy, so callers see later in-place changes made by
     * updateLoginStatus. It is null before any login.
     */
    public List<LoginInfo.LoginStatusEntity> getLoginStatusList() {
        return loginStatusList;
    }

    public ReLoginType getReLoginType() {
        return reLoginType;
    }

    /**
     * No callback is passed, so the outcome shows only through the dispatcher calls, session
     * stores and events that loginWithCache triggers.
     */
    public void loginWithCacheQuietly() {
        loginWithCache(null);
    }

    /**
     * Private so that InstanceHolder is the only place an instance is created.
     */
    private LoginManager() {
    }


    /**
     * Runs from both branches of logout, so local teardown happens whether or not the server
     * accepted the logout. The session is cleared before the dispatcher's logout. The callback is
     * told true on the UI thread.
     */
    private void finishLogout(BooleanCallback callback) {
        AppSession.getInstance().clearSession();
        getTaskDispatcher().logout();
        if (callback != null) {
            callback.onTrueOnUiThread();
        }
    }

    /**
     * Clears the session at once on the calling thread, then queues onInactive for each listener
     * on the background handler.
     */
    @Override
    public void onLogout() {
        AppSession.getInstance().clearSession();
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onInactive();
                }
            }
        });
        // Assigned after the post, on the calling thread, so listener code on the background
        // thread is not guaranteed to see TYPE_ACCOUNT_DISABLE from getReLoginType.
        reLoginType = ReLoginType.TYPE_ACCOUNT_DISABLE;
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Must run before anything that builds a request from appContext. It also wires the IM
     * listener that reacts to account deactivation and password-change messages.
     */
    @Override
    public void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        this.appContext = context;

        // Registering the custom content class lets RongIM decode incoming messages of this type,
        // so the instanceof check below can match them.
        RongIM.registerMessageType(InactiveCommandMessage.class);
        ImManager.getInstance().addMessageListener(new ImManager.ReceivedListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // A deactivation command first posts a Placeholder and then hands control to the
                // dispatcher's onInactive. The listener returns true for it.
                if (message.getContent() instanceof InactiveCommandMessage) {

                    //收到后台账号停用消息，退出登录
                    MessageHolder.Placeholder placeholder = new MessageHolder.Placeholder();
                    // This is greenrobot's default bus, a different bus from the io.rong EventBus
                    // this class uses everywhere else.
                    org.greenrobot.eventbus.EventBus.getDefault().post(placeholder);

                    getTaskDispatcher().onInactive();
                    return true;
                } else if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatus = (UpdateStatusMessage) message.getContent();
                    // Asks for re-login only if the message version is newer than the stored
                    // lastLoginTime and the isFirstResetPwd flag is set. With lastLoginTime 1000,
                    // version 1500 and the flag true, it triggers; with version 900, or with the
                    // flag false, nothing happens. A missing lastLoginTime reads as 0, so any
                    // positive version passes.
                    if (updateStatus.getCommandType() == UpdateStatusMessage.CommandType.Password_Updated) {
                        SharedPreferences rceSp = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
                        long lastLoginTime = rceSp.getLong("lastLoginTime", 0);
                        boolean isFirstResetPwd = rceSp.getBoolean("isFirstResetPwd", false);
                        if (updateStatus.getVersion() > lastLoginTime && isFirstResetPwd) {
                            getTaskDispatcher().onReLogin(ReLoginType.TYPE_PASSWORD_CHANGED);
                        }
                    }
                    // Returns true for every UpdateStatusMessage, including command types other
                    // than Password_Updated, which get no handling here.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts without parameters. Only the token string from RefreshTokenInfo reaches the callback,
     * and a null callback turns the call into fire-and-forget.
     */
    public void refreshToken(final SimpleResultCallback<String> callback) {
        getTaskDispatcher().getHttpClient().post(REFRESH_TOKEN_PATH, new HttpClientHelper.Callback<RefreshTokenInfo>() {
            @Override
            public void onSuccess(RefreshTokenInfo info) {
                if (callback != null) {
                    callback.onSuccess(info.getToken());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * The phone goes straight into the path. The code field of VerifyCodeInfo is what the callback
     * receives.
     */
    public void sendLoginCode(final String phone, final SimpleResultCallback<String> callback) {
        String path = String.format(SEND_LOGIN_CODE_PATH, phone);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo info) {
                if (callback != null) {
                    callback.onSuccess(info.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }


    /**
     * The server's answer does not change the outcome: success and failure both end in
     * finishLogout, so the callback always gets true.
     */
    public void logout(final BooleanCallback callback) {
        LogHelper.logInfo(tag, "logout");
        getTaskDispatcher().getHttpClient().post(LOGOUT_PATH, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
                finishLogout(callback);
            }

            @Override
            public void onFail(RceErrorCode code) {
                finishLogout(callback);
            }
        });
    }

    /**
     * 联系人同步项目的接口
     *
     * @param context
     * @param callback
     */
    public void fetchYiDaoApiToken(Context context, MineOkGoStringCallBack callback) {
        // Sends a GET through OkGoUtils rather than the dispatcher's HTTP client, so the
        // dispatcher's session handling does not apply here.
        RequestOption requestOption = new RequestOption();
        requestOption.context = context;
        requestOption.url = "https://app.example/api/contactssync/tenant/staff/getYiDaoApiToken";
        requestOption.isEncrypt = false;
        Map<String, String> params = new HashMap<>();
        // The only request parameter, named key, is whatever ParamsBuilder.getEncryptHex returns.
        String account = ParamsBuilder.getEncryptHex();
        params.put("key", account);
        requestOption.params = params;
        requestOption.isEncrypt = false;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String url, String result) {

                // An empty result is turned into an onError with a fixed message, and nothing is
                // stored. A non-empty result goes to AppSession and, encrypted, into the
                // user-scoped "RceSp" entry before the caller is told.
                if (!TextUtils.isEmpty(result)) {
                    AppSession.getInstance().setYiDaoApiToken(result);
                    // The eDoc public token: the shared chat and pin folders and previews (EdocTokenTask).
                    context.getSharedPreferences("RceSp", Context.MODE_PRIVATE).edit().putString(RongIM.getInstance().getCurrentUserId() + "_EDoc_public_token", io.rong.imkit.utils.AESEncrypt.encrypt(result)).apply();
                    if (callback != null) {
                        callback.onSuccess(url, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError("获取token为空！");
                    }
                }

            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
                // The caller's callback runs first, and then MineOkGoStringCallBack's own onError
                // runs.
                super.onError(error);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * Ignores both arguments. It queues onLoginSuccess for each listener and clears reLoginType at
     * once on the calling thread.
     */
    @Override
    public void onStaffUpdate(String id, StaffInfo staffInfo) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onLoginSuccess();
                }
            }
        });
        reLoginType = null;
    }

    /**
     * On a CopyOnWriteArrayList, remove drops only the first occurrence, so a listener added twice
     * needs two removals.
     */
    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same shape as sendLoginCode but uses the reset-password send-code path. The code from
     * VerifyCodeInfo goes to the callback.
     */
    public void sendResetPasswordCode(final String phone, final SimpleResultCallback<String> callback) {
        String path = String.format(RESETPWD_SEND_CODE_PATH, phone);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo info) {
                if (callback != null) {
                    callback.onSuccess(info.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Passes the dispatcher's first-login event to every listener's onFirstLogin, with the same
     * LoginInfo object.
     */
    @Override
    protected void onLoginSuccess2(final LoginInfo loginInfo) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onFirstLogin(loginInfo);
                }
            }
        });
    }

    /**
     * Passes both the error code and the LoginInfo, which may be null, to each listener on the
     * background handler.
     */
    @Override
    public void onLoginError(final RceErrorCode code, final LoginInfo loginInfo) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onLoginFailure(code, loginInfo);
                }
            }
        });
    }

    /**
     * The phone and code are both placed in the path. Inside onFail below, the name code means the
     * RceErrorCode argument, not this String parameter.
     */
    public void verifyResetCode(String phone, String code, final SimpleResultCallback<String> callback) {
        final String path = String.format(VERIFY_CODE_PATH, phone, code);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<VerificationCodeInfo>() {
            @Override
            public void onSuccess(VerificationCodeInfo info) {
                if (callback != null) {
                    callback.onSuccess(info.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * The id is ignored. Each listener gets onConnectSuccess without arguments.
     */
    @Override
    public void onNotify(String id) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onConnectSuccess();
                }
            }
        });
    }

    /**
     * Listeners get the type on the background handler. The field is set afterwards on the calling
     * thread, so getReLoginType may still return the old value while they run.
     */
    @Override
    public void onReLogin2(final ReLoginType type) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginListener l : listeners) {
                    l.onReLogin(type);
                }
            }
        });
        this.reLoginType = type;
    }


    /**
     * 通讯录获取app的配置信息
     *
     * @param context
     * @param callback
     */
    public void fetchAppConfig(Context context, MineOkGoStringCallBack callback) {
        // A GET through OkGoUtils with no parameters. The JSON reply may set the float-button
        // switch and several group and SMS limits in the session stores before the caller gets the
        // raw string.
        RequestOption requestOption = new RequestOption();
        requestOption.context = context;
        requestOption.url = "https://app.example/api/openapi/app/config/list?application=YOUR_APP_ID";
        requestOption.isEncrypt = false;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String url, String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = JSON.parseObject(result);

                    Log.e(tag, "onSuccess: " + jsonObject.toJSONString());
                    if (jsonObject != null) {
                        // The switch is applied only if the key is present and its text is not
                        // empty. Boolean.parseBoolean gives true for "true" in any case and false
                        // for anything else, so "1" turns the button off.
                        if (jsonObject.containsKey("levitatedSphereSwitch")) {
                            String switchString = jsonObject.getString("levitatedSphereSwitch");
                            if (!TextUtils.isEmpty(switchString)) {
                                boolean showFloatBtn = Boolean.parseBoolean(switchString);
                                FloatButtonPrefs.setShowFloatBtnSettingFromServer(context, showFloatBtn);
                                // The setting is saved through FloatButtonPrefs first and then
                                // announced, so listeners of showFloatBtnEvent can read the saved
                                // value.
                                EventBus.getDefault().post(new Event.showFloatBtnEvent(showFloatBtn));
                            }
                        }
                        // Each key is read inside its own try, so a bad value for one key leaves
                        // the keys before and after it applied.
                        try {
                            if (jsonObject.containsKey("imGroupDefaultMaxCount")) {
                                // fastjson's getIntValue converts numbers and numeric strings. A
                                // value it cannot convert throws, is caught below, and leaves
                                // AppSession's old value unchanged.
                                int imGroupDefaultMaxCount = jsonObject.getIntValue("imGroupDefaultMaxCount");
                                AppSession.getInstance().setImGroupDefaultMaxCount(imGroupDefaultMaxCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonObject.containsKey("imGroupCreateMaxCount")) {
                                int imGroupCreateMaxCount = jsonObject.getIntValue("imGroupCreateMaxCount");
                                AppSession.getInstance().setImGroupCreateMaxCount(imGroupCreateMaxCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonObject.containsKey("imGroupCreateLegalOrgIds")) {
                                String imGroupCreateLegalOrgIds = jsonObject.getString("imGroupCreateLegalOrgIds");
                                AppSession.getInstance().setImGroupCreateLegalOrgIds(imGroupCreateLegalOrgIds);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonObject.containsKey("smsVerifyLimitCount")) {
                                // The value is read as a string and parsed, so "5" becomes 5.
                                // "five" throws NumberFormatException, which is caught, and the
                                // setting is skipped.
                                int limitCount = Integer.parseInt(jsonObject.getString("smsVerifyLimitCount"));
                                AppSession.getInstance().setSmsVerifyLimitCount(limitCount);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonObject.containsKey("createGroupEnable")) {
                                // Only 1 enables group creation: "1" gives true, and "0" or "2"
                                // give false. Text that is not a number is caught and leaves the
                                // previous setting.
                                int createGroupEnable = Integer.parseInt(jsonObject.getString("createGroupEnable"));
                                AppSession.getInstance().setCreateGroupEnable(createGroupEnable == 1);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }


                }
                // The caller receives the raw result every time, even when it was empty or some
                // keys could not be applied.
                if (callback != null) {
                    callback.onSuccess(url, result);
                }


            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
                super.onError(error);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * 使用缓存的登录信息刷新登录
     *
     * @param callback
     */
    public void loginWithCache(BooleanCallback callback) {
        // Restores a session from AppSession and the per-user database without asking for a
        // password. A cached staff record is required; without one, the method asks for a full
        // re-login.
        LogHelper.logInfo(tag, "loginWithCache");
        String username = AppSession.getInstance().getUsername();
        String token = AppSession.getInstance().getToken();
        String deviceId = AppSession.getInstance().getDeviceId();
        // The database must be opened for the stored uid before getStaffInfo, because the staff
        // record is read from that user's database.
        getTaskDispatcher().initDbIfNeed(AppSession.getInstance().getUid());
        final StaffInfo staffInfo = getTaskDispatcher().getStaffInfo();
        reLoginType = null;
        if (staffInfo != null) {
            try {
                // requestLoginRefresh is asynchronous, so the dispatcher and crash-report steps
                // after it run straight away, without waiting for the server's answer.
                requestLoginRefresh(username, deviceId, LoginStatus.LOGIN_STATUS.online, new LoginCallback() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // 保存登录状态
                        loginStatusList = loginInfo.getLoginStatus();
                        // The new status list is broadcast before the session fields are updated,
                        // and that order is kept.
                        EventBus.getDefault().post(new Event.LoginStatusEvent(loginStatusList));

                        AppSession.getInstance().resetLoginState();
                        AppSession.getInstance().setMobileAccess(loginInfo.getMobileAccess());
                        LogHelper.logInfo(tag, "internalRefreshLogin : " + loginStatusList);
                        Log.e(tag, "onSuccess: internalRefreshLogin");
                        if (staffInfo != null) {
                            SessionStore.getInstance().setUserId(staffInfo.getUserId());
                            SessionStore.getInstance().setName(staffInfo.getName());
                            SessionStore.getInstance().setPortraitUrl(staffInfo.getPortraitUrl());
                            SessionStore.getInstance().setMobile(staffInfo.getMobile());
                        } else if (loginInfo.getStaffInfo() != null) {
                            SessionStore.getInstance().setUserId(loginInfo.getStaffInfo().getUserId());
                            SessionStore.getInstance().setName(loginInfo.getStaffInfo().getName());
                            SessionStore.getInstance().setPortraitUrl(loginInfo.getStaffInfo().getPortraitUrl());
                            SessionStore.getInstance().setMobile(loginInfo.getStaffInfo().getMobile());
                        }
                        SessionStore.getInstance().setToken(loginInfo.getToken());
                        // The extra string becomes the user token only when it is non-empty.
                        // Otherwise SessionStore keeps whatever user token it already had.
                        if (loginInfo.getExtra() != null && !TextUtils.isEmpty(loginInfo.getExtra())) {
                            SessionStore.getInstance().setUserToken(loginInfo.getExtra());
                        }
                        SessionStore.getInstance().setLoggedIn(true);
                        // Runs after SessionStore is marked logged in, so the operation-center
                        // login inside it reads the user token that was just set.
                        refresh3rdAuth();
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFirstLogin(LoginInfo loginInfo) {
                        // Only logs. requestLoginRefresh never calls onFirstLogin.
                        LogHelper.logVerbose(tag, "onFirstLogin : ");
                    }

                    @Override
                    public void onFail(RceErrorCode code, LoginInfo loginInfo) {
                        Log.e(tag, "onFail: internalRefreshLogin : " + code);
                        LogHelper.logVerbose(tag, "internalRefreshLogin : " + code);
                        if (callback != null) {
                            callback.onFail(code);
                        }
                    }
                });

                // The dispatcher is told of the login at once, with the cached token and the flag
                // true. Bugly's user id is set to the staff number and sync starts, all before the
                // refresh reply arrives.
                getTaskDispatcher().onLoginSuccess(token, staffInfo, true);
                CrashReport.setUserId(staffInfo.getStaffNo());
                EventBus.getDefault().post(new Event.SyncStartEvent());

            } catch (Exception e) {
                Log.e(tag, "onFail: internalRefreshLogin : " + e.toString());
                e.printStackTrace();
            }
        } else {
            // Without a cached staff record, the dispatcher is asked for TYPE_NOT_LOGIN re-login
            // and the callback fails with UNKNOWN.
            Log.e(tag, "onFail: internalRefreshLogin : " + "can not get myStaff from db, db upgrade maybe. need relogin");
            LogHelper.logDebug(tag, "can not get myStaff from db, db upgrade maybe. need relogin");
            // need re-login
            getTaskDispatcher().onReLogin(ReLoginType.TYPE_NOT_LOGIN);
            if (callback != null) {
                callback.onFail(RceErrorCode.UNKNOWN);
            }
        }
    }


    /**
     * 距上次换token超过5小时时换一次token
     *
     * @param tag
     * @param resultCallback
     */
    public void refreshTokenIfExpired(final Context tag, final HttpClientHelper.ResultCallback<LoginInfo> resultCallback) {

        // The Context parameter named tag hides the class's tag field inside this method. The
        // check uses SessionStore's last refresh time and wall-clock time.
        long latestRefreshTime = SessionStore.getInstance().getLastRefreshTime();
        long currentTime = System.currentTimeMillis();

        // With the last refresh at 10:00, the check at 15:30 is 5.5 hours later, which is more
        // than 5 hours, so a refresh starts. At 14:00 the existing token is kept. A stored time of
        // 0 always triggers a refresh.
        if (currentTime - latestRefreshTime > TOKEN_REFRESH_INTERVAL_MS) {
            getInstance().refreshPluginToken(tag, new HttpClientHelper.ResultCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo info) {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(info);
                    }
                }

                @Override
                public void onFail(RceErrorCode code, LoginInfo info) {
                    if (resultCallback != null) {
                        resultCallback.onFail(code, info);
                    }
                }
            });
        } else {
            Log.e("changeToken", "usertokenExtra在有效期内");
            // When no refresh is needed, the callback succeeds with null info, so a caller must
            // treat null as "current token still valid".
            resultCallback.onSuccess(null);
        }
    }

    /**
     * 换token
     *
     * @param context
     * @param resultCallback
     */
    public void refreshPluginToken(final Context context, final HttpClientHelper.ResultCallback<LoginInfo> resultCallback) {
        // The account comes from "RceSp" and is decrypted with AesUtils. The password is read as
        // stored from the "seal_meeting" preferences. Both are needed for the request.
        SharedPreferences rceSp = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        String account = AesUtils.decrypt(rceSp.getString("account", ""));
        SharedPreferences sp = context.getSharedPreferences("seal_meeting", Context.MODE_PRIVATE);
        final String password = sp.getString("user_auth_word", "");
        // The request is sent only if both values are non-empty; otherwise the failure is reported
        // to Bugly and the callback gets ERROR_CODE.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account)) {
            Map<String, String> params = new HashMap<>();
            params.put("username", account);
            params.put("password", password);
            // When there is no dispatcher yet, nothing is sent and the callback fails with
            // ERROR_CODE.
            if (getTaskDispatcher() != null) {
                getTaskDispatcher().getHttpClient().post(REFRESH_PLUGIN_TOKEN_PATH, params, new HttpClientHelper.ResultCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo info) {
                        // A reply counts as success only if it has a non-empty user token, which
                        // is then stored and saved. A reply without one fails with
                        // ERROR_GET_USER_TOKEN and is reported to Bugly.
                        if (info.getUserToken() != null && !TextUtils.isEmpty(info.getUserToken())) {
                            Log.e("changeToken", "换token成功");
                            SessionStore.getInstance().setUserToken(info.getUserToken());
                            SessionStore.getInstance().save();
                            if (resultCallback != null) {
                                resultCallback.onSuccess(info);
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onFail(RceErrorCode.ERROR_GET_USER_TOKEN, null);
                            }
                            //后台返回数据有问题，报bug
                            Log.e("changeToken", "换token失败返回数据为空");
                            CrashReport.postCatchedException(new Throwable("换token失败，员工ID：" + AppSession.getInstance().getUsername() + " 服务端返回数据为空"));
                        }

                    }

                    @Override
                    public void onFail(RceErrorCode code, LoginInfo info) {
                        Log.e("changeToken", "换token失败" + code.toString());
                        CrashReport.postCatchedException(new Throwable("换token失败，员工ID：" + AppSession.getInstance().getUsername() + " " + code.toString()));
                        // The callback gets null info, not the server's LoginInfo, and runs before
                        // the event below is posted.
                        if (resultCallback != null) {
                            resultCallback.onFail(code, null);
                        }
                        //当密码不匹配的时候，需要走被踢工作流
                        if (code.getValue() == RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH.getValue()) {
                            // A username/password mismatch posts the event with code "1".
                            EventBus.getDefault().post(new io.rong.imkit.model.Event.ChangeTokenPwdNotMatch(context, "1"));
                        } else {
                            //根据距上次换token的时长区分处理
                            long latestRefreshTime = SessionStore.getInstance().getLastRefreshTime();
                            long currentTime = System.currentTimeMillis();
                            // Other failures depend on how long ago the last refresh was. Three
                            // hours ago is under the 8-hour window and posts "2"; ten hours ago
                            // posts "3".
                            if (currentTime - latestRefreshTime < TOKEN_MISMATCH_WINDOW_MS) {
                                EventBus.getDefault().post(new io.rong.imkit.model.Event.ChangeTokenPwdNotMatch(context, "2"));
                            } else {
                                EventBus.getDefault().post(new io.rong.imkit.model.Event.ChangeTokenPwdNotMatch(context, "3"));
                            }
                        }
                    }
                });
            } else {
                if (resultCallback != null) {
                    resultCallback.onFail(RceErrorCode.ERROR_CODE, null);
                }
            }
        } else {
            Log.e(LoginManager.class.getSimpleName(), "换token失败，用户名或密码为空");
            // Password emptiness is checked first, so when both are empty the report says the
            // password was empty.
            CrashReport.postCatchedException(new Throwable("换token失败，员工ID：" + AppSession.getInstance().getUsername() + (TextUtils.isEmpty(password) ? "密码为空！" : "用户名为空！")));
            if (resultCallback != null) {
                resultCallback.onFail(RceErrorCode.ERROR_CODE, null);
            }
        }
    }


    /**
     * Builds the same agent and device_info maps as loginWithPassword but sends no password, so
     * the server has to accept the existing session for this account and device.
     */
    private void requestLoginRefresh(final String username, final String deviceId, final LoginStatus.LOGIN_STATUS status, final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        Map<String, Object> agent = new HashMap<>();
        agent.put("platform", "Android");
        agent.put("device_id", deviceId);
        params.put("agent", agent);
        params.put("status", status.name());
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("app_version", DeviceInfoUtils.getAppVersionName(appContext));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getAppVersionCode(appContext));
        // "zh-CN" is sent only when the current language matches the China locale. Every other
        // language is reported as "en-US".
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(appContext).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getOsVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getDeviceName());
        deviceInfo.put("device_model", DeviceInfoUtils.getDeviceModel());
        deviceInfo.put("network", DeviceInfoUtils.getNetworkType(appContext));
        deviceInfo.put("timezone", DeviceInfoUtils.getTimezone());
        deviceInfo.put("operator", DeviceInfoUtils.getOperatorName(appContext));
        // The "imei" entry holds DeviceUtils' device id, taken from appContext. It can differ from
        // the agent's device_id, which is the argument the caller passed in.
        deviceInfo.put("imei", DeviceUtils.getDeviceId(appContext));
        deviceInfo.put("package_name", appContext.getPackageName());
        params.put("device_info", deviceInfo);
        getTaskDispatcher().getHttpClient().post(LOGIN_REFRESH_PATH, params, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFail(RceErrorCode code, LoginInfo info) {
                if (callback != null) {
                    callback.onFail(code, info);
                }
            }
        });
    }

    /**
     * Sends the login request and sorts a successful reply into first login or a returning user.
     * It stores nothing; saving the session is up to the callback.
     */
    public void loginWithPassword(final String username, final String password, final String extra, LoginStatus.LOGIN_STATUS status, final String deviceId, final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        // The password is encrypted with PasswordCipher before sending, on both the plain and the
        // security path.
        String encryptPassword = PasswordCipher.encrypt(password);
        params.put("password", encryptPassword);
        params.put("extra", extra);
        Map<String, Object> agent = new HashMap<>();
        agent.put("platform", "Android");
        agent.put("device_id", deviceId);
        params.put("agent", agent);
        params.put("status", status.name());
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("app_version", DeviceInfoUtils.getAppVersionName(appContext));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getAppVersionCode(appContext));
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(appContext).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getOsVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getDeviceName());
        deviceInfo.put("device_model", DeviceInfoUtils.getDeviceModel());
        deviceInfo.put("network", DeviceInfoUtils.getNetworkType(appContext));
        deviceInfo.put("timezone", DeviceInfoUtils.getTimezone());
        deviceInfo.put("operator", DeviceInfoUtils.getOperatorName(appContext));
        deviceInfo.put("imei", DeviceUtils.getDeviceId(appContext));
        deviceInfo.put("package_name", appContext.getPackageName());
        params.put("device_info", deviceInfo);
        // The path depends on FeatureConfigManager's public key at the moment of the call: empty
        // means LOGIN_PATH, non-empty means SECURITY_LOGIN_PATH.
        getTaskDispatcher().getHttpClient().post(TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? LOGIN_PATH : SECURITY_LOGIN_PATH, params, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                if (callback != null) {
                    StaffInfo staffInfo = info.getStaffInfo();
                    // 本地没有该用户的数据库时视为首次登录
                    if (!FileUtils.isFileExists(appContext.getDatabasePath(staffInfo.getUserId() + "_rce_db"))) {
                        callback.onFirstLogin(info);
                    } else {
                        callback.onSuccess(info);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode code, LoginInfo info) {
                if (callback != null) {
                    callback.onFail(code, info);
                }
            }
        });
    }

    /**
     * Carries out the same session-saving steps as login's success handler, for callers that
     * already hold a LoginInfo. The device id comes from DeviceUtils.
     */
    public void saveLoginInfo(final LoginInfo loginInfo, final String username, final String password) {
        String deviceId = DeviceUtils.getDeviceId(appContext);
        StaffInfo staffInfo = loginInfo.getStaffInfo();
        // The user type is copied onto StaffInfo before the dispatcher and the database see the
        // object, so both get it.
        staffInfo.setUserType(loginInfo.getUserType());
        getTaskDispatcher().onLoginSuccess(loginInfo.getToken(), staffInfo, false);
        EventBus.getDefault().post(new Event.SyncStartEvent());
        StaffManager.getInstance().saveStaffInfoToDb(staffInfo);

        AppSession.getInstance().setStaffCode(staffInfo.getCode());
        AppSession.getInstance().resetLoginState();
        // 单独保存IM appKey
        AppSession.getInstance().setRongAppKey(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
        // Saves uid, username, token, extra, device id, password-security flag and mobile access
        // together. The device id saved here is the one computed at the start of this method.
        AppSession.getInstance().saveSession(loginInfo.getStaffInfo().getUserId(),
                username, loginInfo.getToken(), loginInfo.getExtra(), deviceId,
                loginInfo.getPwdSecurity(), loginInfo.getMobileAccess());
        AppSession.getInstance().setOtherPartAuthInfo(loginInfo.getOtherPartyAuthInfo());
        // Only the PasswordCipher-encrypted form of the password is kept in AppSession.
        AppSession.getInstance().setEncryptedPassword(PasswordCipher.encrypt(password));


        loginStatusList = loginInfo.getLoginStatus();
        EventBus.getDefault().post(new Event.LoginStatusEvent(loginStatusList));

        if (staffInfo != null) {
            SessionStore.getInstance().setUserId(staffInfo.getUserId());
            SessionStore.getInstance().setName(staffInfo.getName());
            SessionStore.getInstance().setPortraitUrl(staffInfo.getPortraitUrl());
            SessionStore.getInstance().setMobile(staffInfo.getMobile());
        }
        SessionStore.getInstance().setToken(loginInfo.getToken());
        // SessionStore.save runs only inside this branch, that is, only when a non-empty extra is
        // stored as the user token.
        if (loginInfo.getExtra() != null && !TextUtils.isEmpty(loginInfo.getExtra())) {
            SessionStore.getInstance().setUserToken(loginInfo.getExtra());
            SessionStore.getInstance().save();
        }
        SessionStore.getInstance().setLoggedIn(true);
    }

    /**
     * The old password is encrypted before sending. On success the callback receives null, not the
     * server's Boolean, so reaching onSuccess is the only signal.
     */
    public void verifyPassword(final String oldPassword, final ResultCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        String encryptPassword = PasswordCipher.encrypt(oldPassword);
        params.put("password", encryptPassword);
        getTaskDispatcher().getHttpClient().post(TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? VERIFY_PASSWORD_PATH : SECURITY_VERIFY_PASSWORD_PATH, params, new HttpClientHelper.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * 账号密码登录
     *
     * @param username
     * @param password
     * @param extra
     * @param status
     * @param callback
     */
    public void login(final String username, final String password, final String extra, LoginStatus.LOGIN_STATUS status, final LoginCallback callback) {
        // One device id is used for both the request and saveSession, so the stored session
        // matches the agent the server saw.
        final String deviceId = DeviceUtils.getDeviceId(appContext);
        // Cleared before the request, so a reason from an earlier session does not survive a new
        // login attempt.
        reLoginType = null;
        loginWithPassword(username, password, extra, status, deviceId, new LoginCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                StaffInfo staffInfo = loginInfo.getStaffInfo();

                staffInfo.setUserType(loginInfo.getUserType());

                // The dispatcher learns of the login with the flag false, unlike loginWithCache's
                // true. A sync start is posted and the staff record is saved right after.
                getTaskDispatcher().onLoginSuccess(loginInfo.getToken(), staffInfo, false);
                EventBus.getDefault().post(new Event.SyncStartEvent());
                StaffManager.getInstance().saveStaffInfoToDb(staffInfo);

                AppSession.getInstance().setStaffCode(staffInfo.getCode());
                AppSession.getInstance().resetLoginState();
                // 单独保存IM appKey
                AppSession.getInstance().setRongAppKey(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
                AppSession.getInstance().saveSession(loginInfo.getStaffInfo().getUserId(),
                        username, loginInfo.getToken(), loginInfo.getExtra(), deviceId,
                        loginInfo.getPwdSecurity(), loginInfo.getMobileAccess());
                AppSession.getInstance().setOtherPartAuthInfo(loginInfo.getOtherPartyAuthInfo());
                AppSession.getInstance().setEncryptedPassword(PasswordCipher.encrypt(password));


                loginStatusList = loginInfo.getLoginStatus();
                EventBus.getDefault().post(new Event.LoginStatusEvent(loginStatusList));
                if (staffInfo != null) {
                    SessionStore.getInstance().setUserId(staffInfo.getUserId());
                    SessionStore.getInstance().setName(staffInfo.getName());
                    SessionStore.getInstance().setPortraitUrl(staffInfo.getPortraitUrl());
                    SessionStore.getInstance().setMobile(staffInfo.getMobile());
                }
                SessionStore.getInstance().setToken(loginInfo.getToken());
                if (loginInfo.getExtra() != null && !TextUtils.isEmpty(loginInfo.getExtra())) {
                    SessionStore.getInstance().setUserToken(loginInfo.getExtra());
                    SessionStore.getInstance().save();
                }
                SessionStore.getInstance().setLoggedIn(true);

                // The caller is told of success only after AppSession, the login status list and
                // SessionStore are all updated.
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFirstLogin(LoginInfo loginInfo) {
                // A first login only calls the dispatcher's onLoginInfoUpdated, after checking
                // again that the database file is still missing. The caller's callback gets
                // nothing in this case.
                StaffInfo staffInfo = loginInfo.getStaffInfo();
                if (!FileUtils.isFileExists(appContext.getDatabasePath(staffInfo.getUserId() + "_rce_db"))) {
                    getTaskDispatcher().onLoginInfoUpdated(loginInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode code, LoginInfo loginInfo) {
                // The dispatcher is told first. The caller then gets the code with null instead of
                // the server's LoginInfo.
                getTaskDispatcher().onLoginFail(code, loginInfo);
                if (callback != null) {
                    callback.onFail(code, null);
                }
            }
        });
    }

    /**
     * The listener takes part in the next notification posted to the background handler; this does
     * not check whether it is already in the list.
     */
    public void addListener(LoginListener listener) {
        this.listeners.add(listener);
    }

    /**
     * The new password is encrypted, while the verify token and user name are sent as given.
     * Success is reported as true, and the reply body is ignored.
     */
    public void resetPassword(final String userName, final String newPassword, String verifyToken, final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("verify_token", verifyToken);
        String encryptPassword = PasswordCipher.encrypt(newPassword);
        params.put("new_password", encryptPassword);
        params.put("user_name", userName);
        getTaskDispatcher().getHttpClient().post(TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? RESET_PASSWORD_PATH : SECURITY_RESET_PASSWORD_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Both old and new passwords are encrypted with PasswordCipher, and the path follows the same
     * public-key rule as login.
     */
    public void changePassword(final String newPassword, String oldPassword, final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        String encryptNewPassword = PasswordCipher.encrypt(newPassword);
        String encryptOldPassword = PasswordCipher.encrypt(oldPassword);
        params.put("new_password", encryptNewPassword);
        params.put("old_password", encryptOldPassword);
        getTaskDispatcher().getHttpClient().post(TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? CHANGE_PASSWORD_PATH : SECURITY_CHANGE_PASSWORD_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Same as the other send-code methods but uses the register path. Note that requestVerifyCode
     * below points here.
     */
    public void sendRegisterCode(String phone, final SimpleResultCallback<String> callback) {
        String path = String.format(REGISTER_SEND_CODE_PATH, phone);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo info) {
                if (callback != null) {
                    callback.onSuccess(info.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * The callback must not be null: both branches call it without a check. Only the password is
     * encrypted; name, area code, phone and verify token are sent as given.
     */
    public void register(String staffName, String areaCode, String mobile, String verifyToken, String password, @NonNull final SimpleResultCallback<RegisterInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", staffName);
        params.put("zip", areaCode);
        params.put("tel", mobile);
        params.put("verify_token", verifyToken);
        String encryptPassword = PasswordCipher.encrypt(password);
        params.put("password", encryptPassword);
        getTaskDispatcher().getHttpClient().post(TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? REGISTER_PATH : SECURITY_REGISTER_PATH, params, new HttpClientHelper.Callback<RegisterInfo>() {
            @Override
            public void onSuccess(RegisterInfo info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });
    }

    /**
     * Uses GET, unlike the other dispatcher calls here. The callback must not be null because it
     * is called without a check.
     */
    public void fetchServerVersion(final SimpleResultCallback<ServerInfo> callback) {
        getTaskDispatcher().getHttpClient().get(VERSION_PATH, new HttpClientHelper.Callback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });
    }

    /**
     * Turns a presence message into a LoginStatusEntity with the same type, target, title, value
     * and update time.
     */
    void updateLoginStatus(PresenceNotificationMessage msg) {
        LoginInfo.LoginStatusEntity statusEntity = new LoginInfo.LoginStatusEntity(msg.getType(), msg.getTargetId(), msg.getTitle(), msg.getValue(), msg.getUpdateDt());

        if (loginStatusList != null) {

            for (LoginInfo.LoginStatusEntity l : loginStatusList) {
                // Entries match by title, and only the first match is updated, in value and update
                // time. Its type and target stay as they were, and the method returns straight
                // away.
                if (l.getTitle().equals(statusEntity.getTitle())) {
                    l.setValue(statusEntity.getValue());
                    l.setUpdateDt(statusEntity.getUpdateDt());
                    return;
                }
            }

            // When no entry has that title, the new entity is added at the end of the existing
            // list, which the getter's callers share.
            loginStatusList.add(statusEntity);

        } else {
            loginStatusList = new ArrayList<>();
            loginStatusList.add(statusEntity);
        }
    }

    /**
     * 登录运营中心
     *
     * @param username
     * @param password
     * @param callback
     */
    public void loginOperationCenter(String username, String password, SimpleResultCallback<String> callback) {
        // The password goes into the body exactly as passed in, with no PasswordCipher step. The
        // user token is read from SessionStore at call time, so it must already be set.
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("loginType", "account");
        params.put("usertoken", SessionStore.getInstance().getUserToken());
        // The extra field is always "3rd_auths", and loginType is always "account".
        params.put("extra", "3rd_auths");
        Map<String, Object> agent = new HashMap<>();
        agent.put("platform", "Android");
        agent.put("device_id", DeviceUtils.getDeviceId(appContext));
        params.put("agent", agent);
        params.put("status", LoginStatus.LOGIN_STATUS.online.name());
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("app_version", DeviceInfoUtils.getAppVersionName(appContext));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getAppVersionCode(appContext));
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(appContext).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getOsVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getDeviceName());
        deviceInfo.put("device_model", DeviceInfoUtils.getDeviceModel());
        deviceInfo.put("network", DeviceInfoUtils.getNetworkType(appContext));
        deviceInfo.put("timezone", DeviceInfoUtils.getTimezone());
        deviceInfo.put("operator", DeviceInfoUtils.getOperatorName(appContext));
        deviceInfo.put("imei", DeviceUtils.getDeviceId(appContext));
        deviceInfo.put("package_name", appContext.getPackageName());
        params.put("device_info", deviceInfo);
        getTaskDispatcher().getHttpClient().post(APP_LOGIN_PATH, params, new HttpClientHelper.ResultCallback<ResponseHeaderInfo>() {
            @Override
            public void onSuccess(ResponseHeaderInfo info) {
                Log.e(LoginManager.class.getSimpleName(), "LoginYYZX success");
                if (info != null) {
                    // A non-null reply counts as success. The username and password are saved
                    // through ParamsBuilder, and a cloud-drive permission check starts without a
                    // callback.
                    ParamsBuilder.saveUserNameAndPwd(appContext, username, password);
                    checkYunPanPermission(appContext, null);//同时检查云盘权限
                    if (callback != null) {
                        callback.onSuccess("登录成功");
                    }
                } else {
                    // A null reply is treated as failure: it is logged, reported to Bugly and
                    // passed to the callback as ERROR_CODE.
                    com.orhanobut.logger.Logger.d("登录运营中心失败！员工ID：" + username + "   错误详情：返回信息为空！");
                    //后台返回数据有问题，报bug
                    CrashReport.postCatchedException(new Throwable("登录运营中心失败！员工ID：" + username + "   错误详情：返回信息为空！"));
                    if (callback != null) {
                        callback.onFail(RceErrorCode.ERROR_CODE);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode code, ResponseHeaderInfo info) {
                Log.e(LoginManager.class.getSimpleName(), "error" + code.toString());
                CrashReport.postCatchedException(new Throwable("登录运营中心失败！员工ID：" + username + "   错误详情：" + code.toString()));
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Builds one analytics payload with device, app, event and user sections for a single event
     * and posts it. The outcome is ignored.
     */
    public void reportEvent(String eventId, String eventName) {
        Map<String, Object> events = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("appPlatform", "00");
        detail.put("deviceBrand", Build.BRAND);
        // Without appContext, the device id and token are left out, and the language and operator
        // name fall back to fixed values.
        if (appContext != null) {
            detail.put("deviceId", DeviceUtils.getDeviceId(appContext));
            detail.put("deviceLanguage", (LangUtils.getCurrentLanguage(appContext).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US"));
            detail.put("operatorName", DeviceInfoUtils.getOperatorName(appContext));
            // The token field carries the device id, the same value as deviceId.
            detail.put("token", DeviceUtils.getDeviceId(appContext));
        } else {
            detail.put("deviceLanguage", "zh-CN");
            detail.put("operatorName", "中国移动");
        }
        detail.put("deviceModel", DeviceInfoUtils.getDeviceModel());
        detail.put("deviceName", DeviceInfoUtils.getDeviceName());

        // Keeps only the text after the last underscore of the network type's enum name, so
        // NETWORK_WIFI becomes "WIFI" and NETWORK_4G becomes "4G".
        String network = NetworkUtils.getNetworkType().name();
        if (!TextUtils.isEmpty(network) && network.contains("_")) {
            network = network.substring(network.lastIndexOf("_") + 1);
        }
        detail.put("deviceNetwork", network);
        detail.put("deviceResolution", "");
        detail.put("deviceType", "Android");
        detail.put("deviceVersion", DeviceInfoUtils.getOsVersion());
        // The true argument asks NetworkUtils for an IPv4 address.
        String ip = NetworkUtils.getIPAddress(true);
        detail.put("ipAddress", ip);
        events.put("active", new ArrayList<>());
        events.put("appChannel", "App Store");
        events.put("appId", "YOUR_APP_ID");
        events.put("userId", RongIM.getInstance().getCurrentUserId());
        events.put("appName", "示例应用");
        // If the version or device-id lookups fail, those three fields may be partly missing, and
        // the report is still sent.
        try {
            events.put("appVersion", DeviceInfoUtils.getAppVersionName(appContext));
            events.put("build", DeviceInfoUtils.getAppVersionCode(appContext));
            events.put("deviceId", DeviceUtils.getDeviceId(appContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        events.put("device", detail);
        events.put("error", new ArrayList<>());
        //用户信息
        List<Map<String, Object>> userInfoList = new ArrayList<>();
        List<Map<String, Object>> eventDetailList = new ArrayList<>();
        Map<String, Object> userInfo = new HashMap<>();
        Map<String, Object> eventDetail = new HashMap<>();
        Map<String, Object> userDetails = new HashMap<>();
        eventDetail.put("userName", RongIM.getInstance().getCurrentUserId());
        eventDetail.put("eventId", eventId);
        eventDetail.put("eventName", eventName);
        eventDetail.put("createTime", System.currentTimeMillis()); //触发时间
        // The event detail is sent as an empty object.
        eventDetail.put("eventDetail", new HashMap<>()); // 事件详情（用一个空对象代替）
        eventDetailList.add(eventDetail);
        events.put("event", eventDetailList);
        String realName = "";
        // The name comes from AppSession's current staff first, then from SessionStore. If both
        // are empty it stays "".
        if (AppSession.getInstance().getCurrentStaff() != null && !TextUtils.isEmpty(AppSession.getInstance().getCurrentStaff().getName())) {
            realName = AppSession.getInstance().getCurrentStaff().getName();
        } else if (!TextUtils.isEmpty(SessionStore.getInstance().getName())) {
            realName = SessionStore.getInstance().getName();
        }
        userDetails.put("realname", realName);
        if (appContext != null) {
            userDetails.put("username", ParamsBuilder.getUserName(appContext));     // 用户名
        }
        userInfo.put("realname", realName);    //真实名字
        userInfo.put("userDetails", userDetails);    //用户详情
        userInfo.put("userId", RongIM.getInstance().getCurrentUserId());    //用户ID
        userInfo.put("userLoginMode", "password");    //登录方式
        // The login time field holds the current time as "yyyy-MM-dd HH:mm:ss", taken when the
        // report is built, not when the login happened.
        userInfo.put("userLoginTime", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));    //登录时间
        if (appContext != null) {
            userInfo.put("username", ParamsBuilder.getUserName(appContext));    //登录用户名
        }
        userInfoList.add(userInfo);
        events.put("push", new ArrayList<>());
        events.put("user", userInfoList);
        // Fire-and-forget: both callbacks are empty, so a failed report leaves no trace here.
        getTaskDispatcher().getHttpClient().post(REPORT_PATH, events, new HttpClientHelper.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object repo) {

            }

            @Override
            public void onFail(RceErrorCode errorCode, Object o) {

            }
        });
    }

    /**
     * 判断云盘权限
     *
     * @param context
     */
    public void checkYunPanPermission(Context context, MineOkGoStringCallBack callback) {
        // Sends the current IM user id as staffId, with type "mobile". The reply is kept as both
        // the permission and the personal cloud-drive token.
        RequestOption requestOption = new RequestOption();
        requestOption.context = context;
        requestOption.url = "https://app.example/api/contactssync/tenant/staff/checkYunPanPermission";
        requestOption.isEncrypt = false;
        Map<String, String> params = new HashMap<>();
        params.put("staffId", RongIM.getInstance().getCurrentUserId());
        params.put("type", "mobile");
        requestOption.params = params;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String url, String result) {
                // Stored even when the result is empty, unlike fetchYiDaoApiToken, which rejects
                // an empty result.
                AppSession.getInstance().setYunPanPermission(result);
                // The eDoc personal token: the user's own cloud drive (EDocApiTask.uploadPrivacyFileToSelectFolder).
                context.getSharedPreferences("RceSp", Context.MODE_PRIVATE).edit().putString(RongIM.getInstance().getCurrentUserId() + "_EDoc_token", io.rong.imkit.utils.AESEncrypt.encrypt(result)).apply();
                if (callback != null) {
                    callback.onSuccess(url, result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
                super.onError(error);
            }
        };
        OkGoUtils.get(requestOption);
    }

    /**
     * 获取群成员最大人数等配置
     *
     * @param context
     * @param gId
     * @param callback
     */
    public void fetchImGroupMaxCount(Context context, String gId, MineOkGoStringCallBack callback) {
        // Sends the group id and passes the raw result to the caller. Nothing is parsed or stored
        // here.
        RequestOption requestOption = new RequestOption();
        requestOption.context = context;
        requestOption.url = "https://app.example/api/openapi/app/config/getImGroupMaxCount";
        Map<String, String> params = new HashMap<>();
        params.put("gid", gId);
        requestOption.params = params;
        requestOption.isEncrypt = false;

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String url, String result) {
                if (callback != null) {
                    callback.onSuccess(url, result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
                super.onError(error);
            }
        };
        OkGoUtils.get(requestOption);
    }



    // ---- the same operations under the names the screens call them by ----

    public void requestVerifyCode(String phone, SimpleResultCallback<String> callback) {
        // Uses the register send-code path.
        sendRegisterCode(phone, callback);
    }

    public void checkVerifyCode(String phone, String code, SimpleResultCallback<String> callback) {
        // Checks the code with verifyResetCode, so the callback gets VerificationCodeInfo's code.
        verifyResetCode(phone, code, callback);
    }

    public void fetchApiToken(Context context, MineOkGoStringCallBack callback) {
        // Same request, storage and callbacks as fetchYiDaoApiToken.
        fetchYiDaoApiToken(context, callback);
    }

    /**
     * The plugin login: a fresh plugin token for the saved user.
     */
    public void login(Context context, HttpClientHelper.ResultCallback<LoginInfo> callback) {
        // This overload runs refreshPluginToken, not the password login flow of login(username,
        // password, ...), and gets the same callback outcomes.
        refreshPluginToken(context, callback);
    }
}
