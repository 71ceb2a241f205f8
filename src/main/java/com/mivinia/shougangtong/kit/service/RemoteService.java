/*
 * Serves an IWebAidlInterface binder through which a bound client reads and updates this process's
 * login state: user id and name, auth word, access and refresh tokens with their change times,
 * skin name and encryption helpers. Most calls delegate straight to singletons such as AppSession,
 * SessionStore, ParamsBuilder and RongIM and return their values synchronously. logOut starts the
 * login activity from the service context, while switchAccount and openUniApp post work to the
 * main looper and return before it runs. The lifecycle overrides only call through to Service.
 */
package com.mivinia.shougangtong.kit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.IWebAidlInterface;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.oa.UniappHelper;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.internal.BannerRootBean;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONObject;

import skin.support.utils.SkinPreference;

public class RemoteService extends Service {

    private static final String TAG = RemoteService.class.getSimpleName();


    /**
     * One binder is shared by every client; its methods execute on binder threads, so any work
     * that needs the main thread is posted explicitly.
     */
    private final IWebAidlInterface.Stub binder = new IWebAidlInterface.Stub() {

        @Override
        public String getCurrentUserId() throws RemoteException {
            return RongIM.getInstance().getCurrentUserId();
        }

        @Override
        public String getUserName() throws RemoteException {
            return AppSession.getInstance().getUserName();
        }


        // Reads the user-token change time from SessionStore, a value kept apart from the one
        // returned by getAccessTokenChangeTime.
        @Override
        public long getUerTokenChangeTime() throws RemoteException {
            return SessionStore.getInstance().getUserTokenChangeTime();
        }


        @Override
        public String getUserAuthWord() throws RemoteException {
            return AppSession.getInstance().getAuthWord();
        }

        @Override
        public String getAccessToken() throws RemoteException {
            return ParamsBuilder.getToken(RemoteService.this);

        }

        // The token is stored through ParamsBuilder before SessionStore is refreshed, so the
        // refresh runs after the new value is in place.
        @Override
        public void setAccessToken(String token) throws RemoteException {
            ParamsBuilder.setToken(RemoteService.this, token);
            SessionStore.getInstance().refreshSession();
        }

        @Override
        public String getRefreshToken() throws RemoteException {
            return ParamsBuilder.getRefreshToken(RemoteService.this);
        }

        // Unlike setAccessToken, this only stores the value and does not refresh the session.
        @Override
        public void setRefreshToken(String token) throws RemoteException {
            ParamsBuilder.setRefreshToken(RemoteService.this, token);
        }

        @Override
        public String getEncryptSting(String value) throws RemoteException {
            return ParamsBuilder.sm4Encrypt(value);
        }

        @Override
        public long getAccessTokenChangeTime() throws RemoteException {
            return SessionStore.getInstance().getAccessTokenChangeTime();
        }

        // Only updates the stored change time; the token itself is set separately through
        // setNewToken or setAccessToken.
        @Override
        public void setTokenChangeTime() throws RemoteException {
            SessionStore.getInstance().updateTokenChangeTime();
        }

        @Override
        public void setNewToken(String token) throws RemoteException {
            SessionStore.getInstance().updateToken(token);
        }

        // Starts a banner list fetch and returns at once. The session is refreshed later, on the
        // UI thread, only if that fetch succeeds; a failure goes to the base callback's handling
        // and no refresh happens.
        @Override
        public void changeAssceeToken() throws RemoteException {
            StaffManager.getInstance().fetchBannerList(new SimpleResultCallback<List<BannerRootBean>>() {
                @Override
                public void onFailOnUiThread(RceErrorCode e) {
                    super.onFailOnUiThread(e);
                }

                @Override
                public void onSuccessOnUiThread(List<BannerRootBean> bannerRootBeans) {
                    SessionStore.getInstance().refreshSession();
                }
            });

        }


        @Override
        public String getSkinName() throws RemoteException {
            return SkinPreference.getInstance().getSkinName();
        }


        // Tears down in order: web cookies, the AppSession, the LoginManager logout with no
        // callback, then both notification count calls, and only then shows the login screen.
        @Override
        public void logOut() throws RemoteException {
            AppUtils.clearWebCookies(RemoteService.this);
            AppSession.getInstance().clearSession();
            LoginManager.getInstance().logout((BooleanCallback) null);
            NotificationModule.removeCount(getApplicationContext());
            NotificationModule.clearCount(getApplicationContext());
            Intent intent = new Intent();
            intent.putExtra(ExtraKeys.logout, true);
            intent.setClass(RemoteService.this, LoginActivity.class);
            // NEW_TASK is required to start an activity from a Service context, and CLEAR_TASK
            // clears any existing task for it before the login screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The lock state is set last, after the login activity has been requested.
            ScreenLockManager.getInstance().setLockState(1);
        }

        @Override
        public String getEncryptKey() throws RemoteException {
            return ParamsBuilder.getEncryptHex();
        }

        @Override
        public void switchAccount(String originAccountToST) throws RemoteException {
            // The event is posted from the main thread instead of the binder thread, so
            // subscribers that run on the posting thread handle it on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new Event.SwitchOAAccount(originAccountToST));
                }
            });
        }

        @Override
        public void openUniApp(final String params) throws RemoteException {
            // Parsing, checks and toasts all run on the main looper, because Toast needs a Looper
            // thread rather than a binder thread.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null or empty params show a toast and stop before any parsing.
                        if (TextUtils.isEmpty(params)) {
                            Toast.makeText(RemoteService.this,"未获取到参数！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        final JSONObject json = new JSONObject(params);
                        // The key itself is looked up on the parsed object, not in the raw text.
                        if (!json.has("appId2")) {
                            Toast.makeText(RemoteService.this,"未传递应用id！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // getString throws when a key is missing. Params that carry appId2 but no
                        // appName, such as {"appId2":"a1"}, therefore end in the catch below, with
                        // nothing opened and no toast.
                        final String appId = json.getString("appId2");
                        final String appName = json.getString("appName");
                        // A true result opens the app with the token through UniappHelper, and
                        // false or null shows a no-permission toast. A failed check still launches
                        // the package through MiniProgramUtils with the same storage path, id,
                        // name and JSON.
                        StaffManager.getInstance().checkAppInWorkbench(appId, appName, new SimpleResultCallback<Boolean>() {
                            @Override
                            public void onSuccessOnUiThread(Boolean aBoolean) {
                                if (aBoolean != null && aBoolean){
                                    String storagePath = MiniProgramUtils.getWgtPath(RemoteService.this,appName);
                                    UniappHelper.openAppWithToken(RemoteService.this, storagePath, appId, appName,json, true);
                                }else {
                                    Toast.makeText(RemoteService.this,"无访问该小程序权限",Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode e) {
                                String storagePath = MiniProgramUtils.getWgtPath(RemoteService.this,appName);
                                MiniProgramUtils.launchUniApp(RemoteService.this.getApplicationContext(),storagePath,appId,appName,json,true);
                            }
                        });
                    }catch (Exception e){
                        // Any JSON or setup exception is only logged; the caller gets no signal
                        // because the binder call has already returned.
                        Log.e(RemoteService.class.getSimpleName(), e.toString());
                    }
                }
            });


        }
    };

    public RemoteService() {

    }


    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
