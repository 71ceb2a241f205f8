/*
 * Turns forced re-login conditions into a blocking prompt that sends the user back to the login
 * screen. registerLoginListeners hooks two sources: LoginManager's onReLogin callback, and an
 * activity-created listener that checks again whenever a new activity appears. handleReLogin maps
 * the re-login reason to a message, clearing stored login data for a disabled account or a changed
 * password. showReLoginPrompt then finds a live activity to host a non-cancelable dialog, whose
 * confirm button opens LoginActivity on a fresh task and clears the pending re-login type.
 */
package com.mivinia.shougangtong.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.ui.login.FirstLoginResetPwdActivity;
import com.mivinia.shougangtong.kit.ui.login.LoadingDataActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.lifecycle.ActivityTracker;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.LoginInfo;

public class ReLoginHelper {
    private static final String TAG = "f";

    static String getTag() {
        return TAG;
    }

    /**
     * Both anonymous listeners capture the given context and hand it to handleReLogin.
     */
    public void registerLoginListeners(final Context context) {
        LoginManager.getInstance().addListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                LogHelper.logInfo(getTag(), "onLoginSuccess");
            }

            @Override
            public void onFirstLogin(LoginInfo info) {

            }

            @Override
            public void onLoginFailure(RceErrorCode errorCode, LoginInfo info) {
                LogHelper.logVerbose(getTag(), "onLoginFailure: " + errorCode);
            }

            @Override
            public void onReLogin(ITask.ReLoginType reLoginType) {
                LogHelper.logVerbose(getTag(), "onReLogin: " + reLoginType);
                handleReLogin(context, reLoginType);
            }

            @Override
            public void onConnectSuccess() {

            }

            @Override
            public void onInactive() {
                LogHelper.logVerbose(getTag(), "onInactive");
            }
        });

        ActivityTracker.getInstance().addCreatedListener(new ActivityTracker.ActivityCreatedListener() {
            @Override
            public void onActivityCreate(Activity activity) {
                // While LoginManager still reports a re-login type, every newly created activity
                // shows the prompt again. The blocked-account check runs only when no type is
                // pending.
                if (LoginManager.getInstance().getReLoginType() != null) {
                    handleReLogin(context, LoginManager.getInstance().getReLoginType());
                } else if (ImManager.getInstance().isAccountBlocked()) {
                    // The password-reset screen is compared by canonical class name and is exempt
                    // from the blocked-account prompt.
                    if (activity.getClass().getCanonicalName().equals(FirstLoginResetPwdActivity.class.getCanonicalName())) {
                        return;
                    }
                    handleReLogin(context, ITask.ReLoginType.TYPE_ACCOUNT_DISABLE);
                }
            }
        });
    }

    private void handleReLogin(Context context, ITask.ReLoginType reLoginType) {
        // Zero means no message; the default branch and any unlisted type leave it at zero, so no
        // prompt is shown.
        int showMsgId = 0;
        switch (reLoginType) {
            case TYPE_NOT_LOGIN:
                showMsgId = R.string.rce_not_login;
                break;
            case TYPE_ACCOUNT_DISABLE:
                // Disabled accounts and changed passwords wipe the stored session before
                // prompting; not-logged-in and expired logins keep it.
                AppSession.getInstance().clearLoginData();
                showMsgId = R.string.rce_user_disabled;
                break;
            case TYPE_PASSWORD_CHANGED:
                AppSession.getInstance().clearLoginData();
                showMsgId = R.string.rce_password_reset;
                break;
            case TYPE_LOGIN_EXPIRED:
                showMsgId = R.string.rce_login_expired;
                break;
            default:
                break;
        }

        // Expiry within 2000 ms of the last user-type change is ignored. Example: a change at
        // 10,000 and an expiry at 11,500 gives 1,500, so no prompt; an expiry at 12,500 gives
        // 2,500 and prompts.
        if (reLoginType == ITask.ReLoginType.TYPE_LOGIN_EXPIRED && System.currentTimeMillis() - MultiClientManager.lastUserTypeChangeTime < 2000) {
            return;
        }
        if (showMsgId == 0) {
            return;
        }

        showReLoginPrompt(showMsgId, reLoginType);
    }

    private void showReLoginPrompt(int showMsgId, final ITask.ReLoginType reLoginType) {
        // With no top activity the prompt is skipped without logging.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {

            // A finishing activity or the loading screen cannot host the dialog, so the previous
            // activity is used instead.
            if (activity.isFinishing() || activity instanceof LoadingDataActivity) {
                activity = ActivityTracker.getInstance().getPreviousActivity();
                if (activity == null) {
                    LogHelper.logVerbose(TAG, "No activity is found: " + reLoginType);
                    return;
                }
            }

            final Activity promptActivity = activity;
            PromptDialog dialog = PromptDialog.newInstance(promptActivity, promptActivity.getResources().getString(showMsgId));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // The class is matched by the simple name "LoginActivity"; when already there,
                    // only the pending type is cleared.
                    if (!promptActivity.getClass().getSimpleName().equals("LoginActivity")) {
                        Intent intent = new Intent(promptActivity, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK removes the existing back stack, so Back cannot
                        // return to screens from the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        promptActivity.startActivity(intent);
                        promptActivity.finish();
                    }
                    LoginManager.getInstance().clearReLoginType();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            // Cancellation is turned off; of the two buttons, only the positive one clears the
            // pending re-login type.
            dialog.disableCancel();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
