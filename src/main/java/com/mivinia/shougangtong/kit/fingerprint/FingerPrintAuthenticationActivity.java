/*
 * Runs fingerprint unlock over a blurred copy of the activity shown before it. Each onResume
 * registers a draw listener on that activity's content view, repaints the blur and starts
 * authentication through FingerPrintHelper, while onPause cancels the shared CancellationSignal
 * and removes the listener. The dialog field holds the dialog currently on screen, so each step
 * dismisses it before replacing it. Success sets the lock state and closes the screen; a lockout
 * on the first attempt disables fingerprint and shows a fallback dialog, other errors switch to a
 * retry dialog, and giving up leads to the pattern lock or the login screen.
 */
package com.mivinia.shougangtong.kit.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockLoginActivity;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.widget.SimpleDialog;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.lifecycle.ActivityTracker;
import cn.rongcloud.util.Utils;

/**
 * 指纹验证页面
 */
public class FingerPrintAuthenticationActivity extends BaseNoActionbarActivity {

    /**
     * TAG
     */
    private static final String TAG = FingerPrintAuthenticationActivity.class.getSimpleName();
    /**
     * 指纹cancellationSignal
     */
    private androidx.core.os.CancellationSignal cancellationSignal;
    /**
     * 页面dialog
     */
    private SimpleDialog dialog;
    /**
     * 第一次验证
     */
    private boolean firstAttempt = true;
    /**
     * 当前展示的页面activity
     */
    private Activity activity;

    /**
     * 弹出指纹不可用提示，确认后跳转登录页面
     */
    private SimpleDialog buildLoginDialog() {
        // Not cancelable and with only a positive button, so confirming is the only way out, and
        // that leads to logout and the login screen.
        SimpleDialog dialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setMessage(getResources().getString(R.string.rce_fingerprint_disabled_unlock))
                .setPositiveButton(getResources().getString(R.string.rce_know), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog d) {
                        d.dismiss();
                        goToLogin();
                    }
                })
                .setPositiveButtonColor(R.color.rce_blue)
                .setCancelable(false)
                .build();

        return dialog;
    }

    /**
     * 弹出指纹不可用提示，确认后返回解锁页面
     */
    private SimpleDialog buildFallbackDialog() {
        // Same message as buildLoginDialog, but confirming goes through returnToUnlockScreen,
        // which prefers the pattern lock over login.
        SimpleDialog dialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setMessage(getResources().getString(R.string.rce_fingerprint_disabled_unlock))
                .setPositiveButton(getResources().getString(R.string.rce_know), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog d) {
                        d.dismiss();
                        returnToUnlockScreen();
                    }
                })
                .setPositiveButtonColor(R.color.rce_blue)
                .setCancelable(false)
                .build();

        return dialog;
    }

    /**
     * 跳转登录页面
     */
    private void goToLogin() {
        // Logs out before opening login so the login screen starts without a session; no callback
        // is passed, so the outcome is not waited on.
        LoginManager.getInstance().logout((BooleanCallback) null);

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so back cannot
        // return to the screens this lock covered.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转手势密码页面
     */
    private void goToPatternLock() {
        // Opened as a normal activity, then finish() removes this screen without an exit
        // animation.
        Intent intent = new Intent(this, PatternLockLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 验证跳转和弹出对话框
     */
    private void startAuthentication() {
        // Without fingerprint hardware, screen lock and the fingerprint flag are turned off, and
        // the user is logged out and the session cleared before the dialog explains why.
        if (!FingerPrintHelper.isHardwareDetected(this)) {
            ScreenLockManager.getInstance().setScreenLockEnabled(false);
            FingerPrintHelper.setFingerPrintEnabled(this, false);
            LoginManager.getInstance().logout((BooleanCallback) null);
            AppSession.getInstance().clearSession();

            buildLoginDialog().show(getFragmentManager(), "dialog");
        } else {
            // onResume calls this on every resume, so any earlier touch dialog is dismissed before
            // a new one is shown under the same tag.
            if (dialog != null) dialog.dismiss();
            dialog = buildTouchIdDialog();
            dialog.show(getFragmentManager(), "dialog");

            // A fresh signal each time, because onPause cancels the previous one and a cancelled
            // signal stays cancelled.
            cancellationSignal = new androidx.core.os.CancellationSignal();

            FingerPrintHelper.authenticate(this, cancellationSignal,
                    new FingerPrintHelper.AuthCallback() {
                        @Override
                        public void onSuccess() {
                            // Reads the dialog field when the callback fires, so it closes
                            // whichever dialog is current at that moment.
                            dialog.dismiss();
                            //更改锁状态 并且解锁成功
                            ScreenLockManager.getInstance().setLockState(1);

                            finish();
                        }

                        @Override
                        public void onError(int errMsgcode) {
                            onAuthError(errMsgcode);
                        }
                    }
            );
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * With an empty body the back key cannot skip the unlock; the screen closes only through
     * success or a dialog button.
     */
    @Override
    public void onBackPressed() {
        // 不响应返回键
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Checked before super.onCreate: with no hardware but pattern lock on, fingerprint is
        // disabled and pattern lock is opened at once, and setup then still runs to the end.
        if (!FingerPrintHelper.isHardwareDetected(this) && PatternLockStore.isEnabled(this)) {
            FingerPrintHelper.setFingerPrintEnabled(this, false);
            goToPatternLock();
        }
        super.onCreate(savedInstanceState);
        // The activity shown before this one supplies both the blurred background and the view
        // whose redraws trigger a new blur.
        activity = ActivityTracker.getInstance().getPreviousActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling stops the sensor while paused; FingerPrintHelper drops the cancel error, so
        // onAuthError is not called because of it.
        if (cancellationSignal != null) cancellationSignal.cancel();
        if (activity != null) {
            // Paired with the add in onResume, so the blur is not redrawn while this screen is not
            // in front.
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnDrawListener(drawListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (activity != null) {
            activity.findViewById(android.R.id.content).getViewTreeObserver().addOnDrawListener(drawListener);
        }
        // The blur is painted before authentication starts, so the first dialog already appears
        // over it.
        blurBackground();

        startAuthentication();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //直接关闭指纹解锁弹出框
        if (dialog != null) {
            // onResume builds and shows a new touch dialog, so none needs to survive state saving.
            dialog.dismiss();
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * 底层页面重绘时刷新模糊背景
     */
    private ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            // Runs on every draw pass of the covered activity, taking a new screenshot and blur
            // each time.
            blurBackground();
        }
    };

    /**
     * 返回解锁页面
     */
    private void returnToUnlockScreen() {
        // Cancels before navigating so no late sensor callback reaches a finishing activity.
        if (cancellationSignal != null) cancellationSignal.cancel();

        // Pattern lock takes priority; without it the only way back in is a fresh login.
        if (PatternLockStore.isEnabled(this)) {
            goToPatternLock();
        } else {
            goToLogin();
        }
    }

    /**
     * 弹出指纹解锁dialog
     */
    private SimpleDialog buildTouchIdDialog() {
        // Has only a negative button; cancelling gives up on fingerprint and goes to pattern lock
        // or login.
        SimpleDialog dialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setTitle(getResources().getString(R.string.rce_FingerPrint))
                .setMessage(getResources().getString(R.string.rce_fingerprint_unlock_available))
                .setNegativeButton(getResources().getString(R.string.rce_cancel), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog d) {
                        d.dismiss();
                        returnToUnlockScreen();
                    }
                })
                .setNegativeButtonColor(R.color.rce_blue)
                .setCancelable(false)
                .build();

        return dialog;
    }

    /**
     * 重试对话框，可返回解锁页面或跳转登录页面
     */
    private SimpleDialog buildRetryDialog() {
        // Shown after a non-lockout error: cancel goes back through returnToUnlockScreen, and the
        // password button logs out and opens login.
        SimpleDialog dialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setTitle(getResources().getString(R.string.rce_try_again))
                .setMessage(getResources().getString(R.string.rce_fingerprint_unlock_available))
                .setNegativeButton(getResources().getString(R.string.rce_cancel), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog d) {
                        returnToUnlockScreen();
                    }
                })
                .setNegativeButtonColor(R.color.rce_blue)
                .setPositiveButton(getResources().getString(R.string.rce_input_password), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog d) {
                        d.dismiss();
                        goToLogin();
                    }
                })
                .setPositiveButtonColor(R.color.rce_blue)
                .setCancelable(false)
                .build();

        return dialog;
    }

    private void blurBackground() {
        // Screenshots the covered activity; when no bitmap comes back the background is left
        // unchanged.
        Bitmap bitmap = Utils.getActivityScreenshot(activity);
        if (bitmap == null) return;
        // The blurred bitmap replaces the screenshot and becomes this activity's content
        // background.
        bitmap = Utils.getBlurryBitmap(activity, bitmap, 5f, 0.125f);
        BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
        findViewById(android.R.id.content).setBackground(ob);
    }

    /**
     * 错误提示
     * @param errMsgId 错误码
     */
    private void onAuthError(int errMsgId) {
        // Only a lockout ends fingerprint use here; every other code, including the 0 that
        // FingerPrintHelper sends for a failed match or a setup exception, leads to the retry
        // dialog.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            if (dialog != null) dialog.dismiss();

            // firstAttempt is still true only when no earlier error went through the non-lockout
            // branch, so an immediate lockout disables fingerprint and shows the fallback dialog.
            if (firstAttempt) {
                FingerPrintHelper.setFingerPrintEnabled(this, false);
                dialog = buildFallbackDialog();
                dialog.show(getFragmentManager(), "dialog");
            } else {
                // After earlier failures, a lockout logs out only when no pattern lock is enabled;
                // returnToUnlockScreen then opens pattern lock or login.
                if (!PatternLockStore.isEnabled(this)) {
                    LoginManager.getInstance().logout((BooleanCallback) null);
                }

                Toast.makeText(this, getResources().getString(R.string.rce_touch_id_failed), Toast.LENGTH_SHORT).show();
                returnToUnlockScreen();
            }
        } else {
            // Records that a failure happened, which changes how a later lockout is handled.
            firstAttempt = false;
            dialog.dismissAllowingStateLoss();
            dialog = buildRetryDialog();
            dialog.show(getFragmentManager(), "dialog");
        }
    }
}
