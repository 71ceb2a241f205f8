package com.mivinia.shougangtong.kit.screenlock.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;
import com.mivinia.shougangtong.kit.lock.util.PatternUtils;
import com.mivinia.shougangtong.lib.AppSession;

import java.util.List;

/**
 * Pattern lock data per account, in a preferences file named "patternLock" followed by the account
 * id.
 */
public class PatternLockStore {

    private static final String KEY_ERROR_COUNT = "errorCount";
    private static final String KEY_FORBID_TIME_BEGIN = "forbidTimeBegin";
    private static final String KEY_IS_ALLOWED = "isAllowed";
    private static final String KEY_PATTERN = "patternLock";

    /**
     * Lockout after failed attempts lasts 10 seconds.
     */
    private static final long FORBID_DURATION_MS = 10 * 1000;

    private static String getPrefsName() {
        AppSession session = AppSession.getInstance();
        return KEY_PATTERN + session.getAccountId();
    }

    public static long getRemainingForbidTime(Context context) {
        long current = System.currentTimeMillis();
        long previous = getPrefs(context).getLong(KEY_FORBID_TIME_BEGIN, 0);
        // This goes negative once the period is over. For example, a begin time of 1000 and a
        // current time of 4000 leave 7000 ms.
        return FORBID_DURATION_MS - (current - previous);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public static int getErrorCount(Context context) {
        // resets the error count once the forbid period has elapsed
        isAllowed(context);
        return getPrefs(context).getInt(KEY_ERROR_COUNT, 0);
    }

    public static boolean isAllowed(Context context) {
        // Allowed by default when nothing is stored.
        if (getPrefs(context).getBoolean(KEY_IS_ALLOWED, true)) {
            return true;
        }

        long beginTime = getPrefs(context).getLong(KEY_FORBID_TIME_BEGIN, 0);
        long forbidElapsed = System.currentTimeMillis() - beginTime;
        if (forbidElapsed < FORBID_DURATION_MS) {
            return false;
        }

        // When the lockout has expired, this read also writes: allowed is restored and the error
        // count goes back to 0.
        getPrefs(context).edit()
                .putBoolean(KEY_IS_ALLOWED, true)
                .putInt(KEY_ERROR_COUNT, 0)
                .apply();

        return true;
    }

    public static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean("isEnabled", false);
    }

    public static void clearPattern(Context context) {
        // A null value removes the key, so getSavedPattern then returns null.
        getPrefs(context).edit().putString(KEY_PATTERN, null).apply();
    }

    public static void savePattern(Context context, @NonNull List<LockPatternView.Cell> pattern) {
        getPrefs(context).edit()
                .putString(KEY_PATTERN, PatternUtils.hashPattern(pattern))
                .apply();
    }

    public static void setEnabled(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean("isEnabled", enable).apply();
    }

    public static boolean checkPattern(Context context, List<LockPatternView.Cell> pattern) {
        return TextUtils.equals(PatternUtils.hashPattern(pattern), getSavedPattern(context));
    }

    private static String getSavedPattern(Context context) {
        return getPrefs(context).getString(KEY_PATTERN, null);
    }

    public static void setAllowed(Context context, boolean allowed) {
        // Always stamps the current time as the lockout start, including when allowed is true.
        getPrefs(context).edit()
                .putBoolean(KEY_IS_ALLOWED, allowed)
                .putLong(KEY_FORBID_TIME_BEGIN, System.currentTimeMillis())
                .apply();
    }

    public static void setErrorCount(Context context, int errorCount) {
        getPrefs(context).edit().putInt(KEY_ERROR_COUNT, errorCount).apply();
    }

}
