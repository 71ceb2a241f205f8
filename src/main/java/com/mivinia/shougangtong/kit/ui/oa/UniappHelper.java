package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import org.json.JSONObject;

/**
 * Opens a workbench mini program with the user's current token: the token is refreshed first when
 * it is old, then passed to the program as "usertoken" with the caller's data.
 */
public class UniappHelper {

    private static final String TAG = "UniappHelper";

    public static void openAppWithToken(final Context context, final String wgtPath, final String appId, final String appName,
                                        final JSONObject extraData, final boolean isSendBroadcast) {
        LoginManager.getInstance().refreshTokenIfExpired(context, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                open();
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo info) {
                // A failed refresh still opens the program with the token at hand.
                open();
            }

            // The token refresh may answer on a network thread; the program opens on the main thread.
            private void open() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        launch();
                    }
                });
            }

            private void launch() {
                JSONObject data = extraData != null ? extraData : new JSONObject();
                try {
                    data.put("usertoken", SessionStore.getInstance().getUserToken());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                MiniProgramUtils.launchUniApp(context, wgtPath, appId, appName, data, isSendBroadcast);
            }
        });
    }
}
