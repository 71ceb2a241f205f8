package com.mivinia.common.thread;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivinia.common.application.MultiDexApp;

/**
 * The signed-in user's session values (tokens, name, service URLs, flags), kept in the
 * SharedPreferences file "session_store". Setters write at once; save() is kept for callers that
 * commit explicitly.
 */
public class SessionStore {
    public static final String PREF_NAME = "session_store";
    public static final String KEY_TOKEN = "token";

    private static final SessionStore INSTANCE = new SessionStore();
    private String token;
    private long lastRefreshTime;

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return MultiDexApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String str(String key) {
        return sp().getString(key, null);
    }

    private void put(String key, Object value) {
        put(sp(), key, value);
    }

    /** Stores a value under its own type: Boolean, Integer and Long as such, anything else as a string. */
    public static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else {
            e.putString(key, value == null ? null : String.valueOf(value));
        }
        e.apply();
    }

    public String getToken() {
        if (token == null) {
            token = str(KEY_TOKEN);
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        put(KEY_TOKEN, token);
    }

    /**
     * Stores a new access token and notes when it changed.
     */
    public void updateToken(String token) {
        setToken(token);
        updateTokenChangeTime();
    }

    public void updateTokenChangeTime() {
        put("access_token_change_time", System.currentTimeMillis());
    }

    public long getAccessTokenChangeTime() {
        return sp().getLong("access_token_change_time", 0);
    }

    /**
     * Rereads the token from storage (another process may have written it) and stamps the refresh
     * time.
     */
    public void refreshSession() {
        token = str(KEY_TOKEN);
        lastRefreshTime = System.currentTimeMillis();
        put("last_refresh_time", lastRefreshTime);
    }

    public long getLastRefreshTime() {
        if (lastRefreshTime == 0) {
            lastRefreshTime = sp().getLong("last_refresh_time", 0);
        }
        return lastRefreshTime;
    }

    public String getAuthorization() {
        return getToken();
    }

    public String getUserToken() {
        return str("user_token");
    }

    public void setUserToken(String userToken) {
        put("user_token", userToken);
        put("user_token_change_time", System.currentTimeMillis());
    }

    public long getUserTokenChangeTime() {
        return sp().getLong("user_token_change_time", 0);
    }

    public String getUserId() {
        return str("user_id");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public String getName() {
        return str("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public void setPortraitUrl(String portraitUrl) {
        put("portrait_url", portraitUrl);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("logged_in", loggedIn);
    }

    /**
     * True while the next log-in on this device must first be confirmed by an SMS code (the login
     * screen then takes the device-verification route): set when another client took the session
     * over, cleared by the verification screen once the code is accepted. Unlike logged_in, a
     * log-in itself does not change it, so the login screen's callbacks all see the same route.
     */
    public boolean isSessionValid() {
        return sp().getBoolean("password_reset_pending", false);
    }

    public void setKickedOffline(boolean kicked) {
        put("kicked_offline", kicked);
        if (kicked) {
            setLoggedIn(false);
            setPasswordResetPending(true);
        }
    }

    public void setPasswordResetPending(boolean pending) {
        put("password_reset_pending", pending);
    }

    public String getRcmtToken() {
        return str("rcmt_token");
    }

    public String getTargetIds() {
        return str("target_ids");
    }

    public String getMomentBaseUrl() {
        return str("moment_url");
    }

    public void setMomentUrl(String url) {
        put("moment_url", url);
    }

    public void setDownloadUrl(String url) {
        put("download_url", url);
    }

    public void setUploadUrl(String url) {
        put("upload_url", url);
    }

    public void setRtcRecordUrl(String url) {
        put("rtc_record_url", url);
    }

    public void setWhiteBoardUrl(String url) {
        put("white_board_url", url);
    }

    public void setServerType(int type) {
        put("server_type", type);
    }

    public boolean isSkinApplied() {
        return sp().getBoolean("skin_applied", false);
    }

    public boolean isUpdateRemind() {
        return sp().getBoolean("update_remind", true);
    }

    public void setUpdateRemind(boolean remind) {
        put("update_remind", remind);
    }

    public int getIgnoreVersionCode() {
        return sp().getInt("ignore_version_code", 0);
    }

    public void setIgnoreVersionCode(int versionCode) {
        put("ignore_version_code", versionCode);
    }

    public void save() {
        sp().edit().commit();
    }

    public void clear() {
        token = null;
        lastRefreshTime = 0;
        sp().edit().clear().commit();
    }
}
