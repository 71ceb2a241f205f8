package com.mivinia.shougangtong.kit.screenlock.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.mivinia.shougangtong.kit.fingerprint.FingerPrintAuthenticationActivity;
import com.mivinia.shougangtong.kit.fingerprint.FingerPrintHelper;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockLoginActivity;
import com.mivinia.shougangtong.kit.lock.activity.PwdLockLoginActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.lifecycle.ActivityTracker;

import io.rong.imkit.utils.SystemUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 屏幕锁的管理
 */
public final class ScreenLockManager {

    /**
     * Source-retention annotation for STATE_LOCKED and STATE_UNLOCKED; it is not kept after
     * compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockStateDef {
    }

    private static final ScreenLockManager INSTANCE = new ScreenLockManager();

    public static final int STATE_LOCKED = 0;
    public static final int STATE_UNLOCKED = 1;

    /**
     * 5 * 60 * 1000 = 300000 ms, so five minutes.
     */
    private static final long LOCK_TIMEOUT_MS = 5 * 60 * 1000;

    private static final String PREF_NAME = "lock_info";
    private static final String KEY_LOCK_STATE = "lockState";
    private static final String KEY_BACKGROUND_TIME = "backgroundTime";
    private static final String KEY_ENABLE_SCREEN_LOCK = "enableScreenLock";
    private static final String KEY_START_FROM_BACKGROUND = "isAppStartFromBackground";

    private static final String CALLKIT_PACKAGE = "io.rong.callkit";

    /**
     * Set by init; every preference read and write goes through it, so init must run first.
     */
    private Context context;

    private ScreenLockManager() {
    }

    public static ScreenLockManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化锁屏
     */
    public void init(Context context) {
        // Marks the lock as locked at startup so the first resumed, non-exempt activity shows the
        // lock screen.
        this.context = context;
        if (isScreenLockEnabled()) {
            registerCallbacks();
            setLockState(STATE_LOCKED);
        }
    }

    private SharedPreferences getPreferences() {
        // One preferences file per user, named "lock_info" followed by the user id; for example,
        // user id "42" gives "lock_info42".
        String prefName = PREF_NAME + AppSession.getInstance().getUserId();
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 获取锁屏的状态
     */
    @LockStateDef
    public int getLockState() {
        // Defaults to unlocked when nothing is stored.
        return getPreferences().getInt(KEY_LOCK_STATE, STATE_UNLOCKED);
    }

    /**
     * 锁屏是否活动状态
     */
    public boolean isScreenLockEnabled() {
        return getPreferences().getBoolean(KEY_ENABLE_SCREEN_LOCK, false);
    }

    /**
     * 设置锁屏的状态
     */
    public void setLockState(@LockStateDef int state) {
        // commit writes synchronously, so a read later in the same callback sees the new state.
        getPreferences().edit().putInt(KEY_LOCK_STATE, state).commit();
    }

    private boolean isCallkitActivity(Activity activity) {
        // Only the exact package matches; activities in subpackages are not treated as call
        // screens.
        String callkitName = activity.getClass().getPackage().getName();
        return callkitName.equals(CALLKIT_PACKAGE);
    }

    /**
     * The lock screens themselves are exempt; otherwise resuming a lock screen would launch
     * another one.
     */
    private boolean isLockExemptActivity(Activity activity) {
        return activity.getClass() == FingerPrintAuthenticationActivity.class ||
                activity.getClass() == PatternLockLoginActivity.class ||
                activity.getClass() == PwdLockLoginActivity.class;

    }

    /**
     * 判断当前页面是否需要锁定
     */
    private boolean shouldLock(Activity activity) {
        return !isLockExemptActivity(activity) && !isCallkitActivity(activity) && AppSession.getInstance().isLockAllowed();
    }

    private void checkShouldLock(final Activity activity, final SimpleResultCallback<Boolean> callback) {
        AppSession.getInstance().checkLockAllowed(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean shouldLock) {
                // For exempt activities the result is false whatever the session answers.
                callback.onSuccess(!isLockExemptActivity(activity) && !isCallkitActivity(activity) && shouldLock);
            }
        });
    }

    /**
     * 显示锁屏界面
     */
    public void showLockScreen(boolean isAppStartFromBackground) {
        // Finishes any open fingerprint or pattern screen so only the newly started lock screen
        // remains.
        setLockState(STATE_LOCKED);
        FingerPrintAuthenticationActivity fingerPrintAuthenticationActivity = ActivityTracker.getInstance().getActivity(FingerPrintAuthenticationActivity.class);
        if (fingerPrintAuthenticationActivity != null) {
            fingerPrintAuthenticationActivity.finish();
        }
        PatternLockLoginActivity patternLockLoginActivity = (PatternLockLoginActivity) ActivityTracker.getInstance().getActivity(PatternLockLoginActivity.class);
        if (patternLockLoginActivity != null) {
            patternLockLoginActivity.finish();
        }
        Intent intent = new Intent();
        // Fingerprint takes precedence over the pattern lock.
        if (FingerPrintHelper.isFingerPrintEnabled(context)) {
            intent.setClass(context, FingerPrintAuthenticationActivity.class);
        } else if (PatternLockStore.isEnabled(context)) {
            Log.e("lockManager--", "startPatternLockLoginActivity");
            intent.setClass(context, PatternLockLoginActivity.class);
        } else {
            // With no unlock method enabled, screen lock is switched off and its listeners are
            // removed instead of showing anything.
            setScreenLockEnabled(false);
            return;
        }
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ExtraKeys.startFromBackground, isAppStartFromBackground);
        context.startActivity(intent);
    }

    private ActivityTracker.ActivityResumedListener startCallback = new ActivityTracker.ActivityResumedListener() {
        @Override
        public void onResumed(final Activity activity) {
            // The background flag is consumed on the first resume, and only then is the timeout
            // checked.
            if (isStartFromBackground()) {
                setStartFromBackground(false);
                if (isLockTimedOut()) {
                    setLockState(STATE_LOCKED);
                }
            }
            checkShouldLock(activity, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean aBoolean) {
                    // The lock state is read again after the asynchronous answer, so a change made
                    // in between is honoured.
                    boolean shouldLock = (getLockState() == STATE_LOCKED) && aBoolean;
                    Log.e("lockManager--", "shouldLock:" + (shouldLock ? "true" : "false"));
                    if (shouldLock) {
                        showLockScreen(true);
                    }
                }
            });
        }
    };

    private ActivityTracker.ActivityPausedListener resumeCallback = new ActivityTracker.ActivityPausedListener() {
        @Override
        public void onPaused(Activity activity) {
            // A pause always comes before a stop, so the flag is cleared here and set again in
            // onActivityStopped only if the app went to the background.
            setStartFromBackground(false);
        }
    };

    private ActivityTracker.ActivityStoppedListener stopCallback = new ActivityTracker.ActivityStoppedListener() {
        @Override
        public void onActivityStopped(Activity activity) {
            if (SystemUtils.isInBackground(activity)) {
                setStartFromBackground(true);
                // Leaving from a lock screen keeps the app locked whatever time passes; otherwise
                // the time is recorded for the timeout check.
                if (isLockExemptActivity(activity)) {
                    setLockState(STATE_LOCKED);
                } else {
                    // elapsedRealtime counts from boot, including sleep, and is not affected by
                    // changes to the wall clock.
                    setBackgroundTime(SystemClock.elapsedRealtime());
                }
            }
        }
    };

    private boolean isStartFromBackground() {
        return getPreferences().getBoolean(KEY_START_FROM_BACKGROUND, false);
    }

    private boolean isLockTimedOut() {
        long last = getBackgroundTime();
        long current = SystemClock.elapsedRealtime();
        // 0 means no time was recorded. For example, with last = 1,000,000 and current =
        // 1,300,001, the gap is 300,001, over the limit; a gap of exactly 300,000 does not time
        // out.
        return last != 0 && current - last > LOCK_TIMEOUT_MS;
    }

    private void registerCallbacks() {
        ActivityTracker.getInstance().addStoppedListener(stopCallback);
        ActivityTracker.getInstance().addResumedListener(startCallback);
        ActivityTracker.getInstance().addPausedListener(resumeCallback);
    }

    private void unregisterCallbacks() {
        ActivityTracker.getInstance().removeStoppedListener(stopCallback);
        ActivityTracker.getInstance().removeResumedListener(startCallback);
        ActivityTracker.getInstance().removePausedListener(resumeCallback);
    }

    private void setStartFromBackground(boolean isStartFromBackground) {
        getPreferences().edit().putBoolean(KEY_START_FROM_BACKGROUND, isStartFromBackground).commit();
    }

    public void setScreenLockEnabled(boolean enable) {
        getPreferences().edit().putBoolean(KEY_ENABLE_SCREEN_LOCK, enable).commit();
        if (enable) {
            registerCallbacks();
        } else {
            unregisterCallbacks();
        }
    }

    private void setBackgroundTime(long backgroundTime) {
        // apply writes asynchronously, unlike the commit used by the other setters.
        getPreferences().edit().putLong(KEY_BACKGROUND_TIME, backgroundTime).apply();
    }

    private long getBackgroundTime() {
        return getPreferences().getLong(KEY_BACKGROUND_TIME, 0);
    }

}
