/*
 * A single eager instance in which each getter reads SharedPreferences afresh through sp(), so
 * values survive restarts; single-key writes go through SessionStore.put, while saveSession and
 * clearSession batch their edits and commit. Only loginInfo, dataLoaded and mainPageCreated live
 * just in memory. Many public methods are aliases that delegate to a few others (getUserId,
 * getUsername, getCurrentUser, getMaxGroupMemberCount, canCreateGroup, addSearchHistory). The
 * search history runs on the dispatcher's background handler, using the dispatcher's database
 * helper.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The login session of the current user: ids, tokens and per-login settings are kept in the
 * SharedPreferences file "rce_session", so a restarted app finds its cached login; the current
 * user's StaffInfo comes from the dispatcher or the per-user database; the search history lives in
 * the per-user table t_search_record.
 */
public class AppSession extends ITask {
    /**
     * Keys of the "rce_session" file; other keys of the same file are written inline further down.
     */
    private static final String PREF_NAME = "rce_session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SECURITY = "pwd_security";
    private static final String KEY_MOBILE_ACCESS = "mobile_access";
    private static final String KEY_PASSWORD = "encrypted_password";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_SYNC_TIME = "sync_time";
    /**
     * Group size limit used until setImGroupDefaultMaxCount saves one.
     */
    private static final int DEFAULT_MAX_GROUP_MEMBERS = 500;

    /**
     * Built lazily by getLoginInfo, replaced by onLoginSuccess2 and dropped by clearSession.
     */
    private LoginInfo loginInfo;
    /**
     * Set by syncSession and cleared by clearSession and resetLoginState; it is not persisted, so
     * a restarted process starts with false even when a cached login exists.
     */
    private boolean dataLoaded;
    private boolean mainPageCreated;

    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // Falls back to the application context while the inherited context is still null.
        Context ctx = context != null ? context : MultiDexApp.getContext();
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String str(String key) {
        return sp().getString(key, null);
    }

    /**
     * Every key written here goes to the same "rce_session" file.
     */
    private void put(String key, Object value) {
        SessionStore.put(sp(), key, value);
    }

    // ---- saved login ----

    public void saveSession(String userId, String username, String token, String extra, String deviceId,
                            int pwdSecurity, boolean mobileAccess) {
        // commit() writes synchronously, so a read right after, such as hasCachedLogin(), sees the
        // new login. Both file-transfer flags are set on every login, so the notice and tip show
        // again until cleared.
        sp().edit().putString(KEY_USER_ID, userId).putString(KEY_USERNAME, username)
                .putString(KEY_TOKEN, token).putString(KEY_EXTRA, extra).putString(KEY_DEVICE_ID, deviceId)
                .putInt(KEY_SECURITY, pwdSecurity).putBoolean(KEY_MOBILE_ACCESS, mobileAccess)
                .putLong(KEY_LOGIN_TIME, System.currentTimeMillis())
                .putBoolean("file_transfer_notice", true).putBoolean("file_transfer_tip", true).commit();
        // The user and account as the skin path provider and the plugin-token refresh read them (AES, prefs "RceSp").
        Context ctx = context != null ? context : MultiDexApp.getContext();
        // Both values are encrypted with AesUtils before they are stored.
        ctx.getSharedPreferences("RceSp", Context.MODE_PRIVATE).edit().putString("userId", com.mivinia.shougangtong.lib.utils.AesUtils.encrypt(userId))
                .putString("account", com.mivinia.shougangtong.lib.utils.AesUtils.encrypt(username)).commit();
        // The token is also held in the in-memory SessionCache.
        SessionCache.getInstance().setToken(token);
    }

    /**
     * Forgets the login (user, token, password) but keeps device id, settings and versions.
     */
    public void clearSession() {
        // The username, staff code, app key and home-page settings are not removed either;
        // clearUserData removes the username and staff code.
        sp().edit().remove(KEY_USER_ID).remove(KEY_TOKEN).remove(KEY_PASSWORD).remove(KEY_EXTRA)
                .remove(KEY_LOGIN_TIME).remove(KEY_SYNC_TIME).remove("3rd_auth_info").remove("yunpan_token")
                .remove("api_token").commit();
        Context ctx = context != null ? context : MultiDexApp.getContext();
        // Also removes the copy of the encrypted password that setEncryptedPassword stored there.
        ctx.getSharedPreferences("seal_meeting", Context.MODE_PRIVATE).edit().remove("user_auth_word").commit();
        SessionCache.getInstance().clear();
        // Dropping loginInfo makes the next getLoginInfo build a new one.
        loginInfo = null;
        dataLoaded = false;
    }

    public void clearLoginData() {
        clearSession();
    }

    public void clearUserData() {
        // Only username and staff code; the user id and token are left to clearSession.
        put(KEY_USERNAME, null);
        put("staff_code", null);
    }

    public void clearPendingLogin() {
        // Only the token, so hasCachedLogin turns false while the user id stays.
        put(KEY_TOKEN, null);
    }

    public void resetLoginState() {
        dataLoaded = false;
        // The sync stamp goes back to 0, the same value getSyncTime returns when none is saved.
        put(KEY_SYNC_TIME, 0L);
    }

    public boolean hasCachedLogin() {
        // True only when both the user id and the token are non-empty.
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getToken());
    }

    /**
     * Answers on the main thread whether a cached login can be used without the login screen.
     */
    public void validateCache(SimpleResultCallback<Boolean> callback) {
        // The callback runs at once, on whichever thread calls this method.
        callback.onSuccess(hasCachedLogin());
    }

    public void syncSession() {
        put(KEY_SYNC_TIME, System.currentTimeMillis());
        // Unlike markConnected, this also marks the data as loaded.
        dataLoaded = true;
    }

    public void markConnected() {
        put(KEY_SYNC_TIME, System.currentTimeMillis());
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setMainPageCreated(boolean created) {
        mainPageCreated = created;
    }

    // ---- ids and tokens ----

    public String getUserId() {
        // Null when nothing is saved or after clearSession.
        return str(KEY_USER_ID);
    }

    public String getCurrentUserId() {
        return getUserId();
    }

    public String getMyUserId() {
        return getUserId();
    }

    public String getUid() {
        return getUserId();
    }

    public String getAccountId() {
        return getUserId();
    }

    /**
     * The per-user database is named (and keyed) after the user id: the dispatcher's user, which
     * is set on login before the session is saved, else the saved one.
     */
    public String getDbName() {
        // Example: right after login, with dispatcher user "u2" and saved user "u1", the result is
        // "u2".
        StaffInfo staff = taskDispatcher != null ? taskDispatcher.getStaffInfo() : null;
        return staff != null ? staff.getUserId() : getUserId();
    }

    public String getDataDirName() {
        // Unlike getDbName, this always uses the saved user id.
        return DatabaseHelper.getDbFileName(getUserId());
    }

    public String getUsername() {
        return str(KEY_USERNAME);
    }

    public String getUserName() {
        return getUsername();
    }

    public String getAccount() {
        return getUsername();
    }

    public String getUserAccount() {
        return getUsername();
    }

    public String getToken() {
        return str(KEY_TOKEN);
    }

    public String getLoginToken() {
        return getToken();
    }

    public String getDeviceId() {
        // Generated once and saved; clearSession keeps it, so the same id survives logout.
        String id = str(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = java.util.UUID.randomUUID().toString();
            put(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public void setEncryptedPassword(String encrypted) {
        // Stored twice: here for getPassword and in "seal_meeting" for the plugin-token refresh.
        put(KEY_PASSWORD, encrypted);
        // The same auth word as the plugin-token refresh reads it (prefs "seal_meeting").
        Context ctx = context != null ? context : MultiDexApp.getContext();
        ctx.getSharedPreferences("seal_meeting", Context.MODE_PRIVATE).edit().putString("user_auth_word", encrypted).commit();
    }

    /**
     * The password as it was sent at login (encrypted by PasswordCipher), for a silent re-login.
     */
    public String getPassword() {
        return str(KEY_PASSWORD);
    }

    public String getAuthWord() {
        return getPassword();
    }

    public int getCachedSecurityLevel() {
        // -1 means no value was saved; getSecurity gives "0" in the same case.
        return sp().getInt(KEY_SECURITY, -1);
    }

    public String getSecurity() {
        return String.valueOf(sp().getInt(KEY_SECURITY, 0));
    }

    public long getLoginTime() {
        return sp().getLong(KEY_LOGIN_TIME, 0);
    }

    public long getSyncTime() {
        return sp().getLong(KEY_SYNC_TIME, 0);
    }

    public void setStaffCode(String code) {
        put("staff_code", code);
    }

    public String getCode() {
        return str("staff_code");
    }

    public void setRongAppKey(String appKey) {
        put("rong_app_key", appKey);
    }

    public String getAppKey() {
        return str("rong_app_key");
    }

    public void setOtherPartAuthInfo(String info) {
        put("3rd_auth_info", info);
    }

    public String get3rdAuthInfo() {
        return str("3rd_auth_info");
    }

    public String get3rdAuthExtra() {
        return str(KEY_EXTRA);
    }

    public void setAuthType(String type) {
        put("auth_type", type);
    }

    public int getLoginType() {
        return sp().getInt("login_type", 0);
    }

    public void setYiDaoApiToken(String token) {
        put("api_token", token);
    }

    public String getApiToken() {
        return str("api_token");
    }

    public void setYunPanPermission(String token) {
        put("yunpan_token", token);
    }

    public String getYunpanToken() {
        return str("yunpan_token");
    }

    public void setMobileAccess(boolean access) {
        put(KEY_MOBILE_ACCESS, access);
    }

    public void setPasswordChanged(boolean changed) {
        put("password_changed", changed);
    }

    // ---- current user ----

    /**
     * The dispatcher's user after login, else the cached row of the per-user database.
     */
    public StaffInfo getCurrentUser() {
        StaffInfo staff = taskDispatcher != null ? taskDispatcher.getStaffInfo() : null;
        // Falls back to StaffManager only when a user id is saved; otherwise the result is null.
        if (staff == null && getUserId() != null) {
            staff = StaffManager.getInstance().getStaffInfo(getUserId());
        }
        return staff;
    }

    public StaffInfo getCurrentStaffInfo() {
        return getCurrentUser();
    }

    public StaffInfo getCurrentStaff() {
        return getCurrentUser();
    }

    public StaffInfo getMyStaffInfo() {
        return getCurrentUser();
    }

    public StaffInfo getStaffInfo() {
        return getCurrentUser();
    }

    public StaffInfo getCurrentUserInfo() {
        return getCurrentUser();
    }

    public int getUserTypeCode() {
        StaffInfo staff = getCurrentUser();
        // 0 when there is no current user or the user has no type.
        return staff == null || staff.getUserType() == null ? 0 : staff.getUserType().getValue();
    }

    public LoginInfo getLoginInfo() {
        // The same object is returned on each call until clearSession or onLoginSuccess2 replaces
        // it; its staff is refreshed from getCurrentUser() every time.
        if (loginInfo == null) {
            loginInfo = new LoginInfo();
        }
        StaffInfo staff = getCurrentUser();
        if (staff != null) {
            loginInfo.setStaffInfo(staff);
        }
        return loginInfo;
    }

    @Override
    protected void onLoginSuccess2(LoginInfo info) {
        // Its staff info is overwritten by the next getLoginInfo call whenever a current user is
        // found.
        loginInfo = info;
    }

    @Override
    protected void onLogout() {
        // Logout clears the saved login through the same path as clearSession.
        clearSession();
    }

    // ---- per-login settings from the config ----

    public void setImGroupDefaultMaxCount(int count) {
        put("group_default_max", count);
    }

    public void setImGroupCreateMaxCount(int count) {
        put("group_create_max", count);
    }

    public void setImGroupCreateLegalOrgIds(String ids) {
        put("group_create_org_ids", ids);
    }

    public void setSmsVerifyLimitCount(int count) {
        put("sms_limit", count);
    }

    public void setCreateGroupEnable(boolean enable) {
        put("create_group_enable", enable);
    }

    public int getMaxGroupMemberCount() {
        // 500 until the config saves a value.
        return sp().getInt("group_default_max", DEFAULT_MAX_GROUP_MEMBERS);
    }

    public int getMaxGroupMembers() {
        return getMaxGroupMemberCount();
    }

    public int getGroupMaxMemberCount() {
        return getMaxGroupMemberCount();
    }

    public int getSendSmsMaxLimit() {
        // 0 when no limit has been saved.
        return sp().getInt("sms_limit", 0);
    }

    public int getSmsNotifyThreshold() {
        return getSendSmsMaxLimit();
    }

    public boolean canCreateGroup() {
        // Defaults to true, so creating groups is allowed until the config turns it off.
        return sp().getBoolean("create_group_enable", true);
    }

    public boolean isCreateGroupAllowed() {
        return canCreateGroup();
    }

    public boolean isGroupCreationAllowed() {
        return canCreateGroup();
    }

    // ---- app settings ----

    public boolean isDebugMode() {
        return sp().getBoolean("debug_mode", false);
    }

    public void setDebugMode(boolean debug) {
        put("debug_mode", debug);
    }

    public String getStartPage() {
        return str("start_page");
    }

    public void setStartPage(String page) {
        put("start_page", page);
    }

    /** The chosen home page, else the server's start page, else the workbench (the main screen's default tab). */
    public String getHomePageId() {
        // Example: with no home_page_id and a start page of "contacts" the result is "contacts";
        // with neither saved it is "workbench".
        String id = str("home_page_id");
        if (id == null) {
            id = getStartPage();
        }
        return id != null ? id : "workbench";
    }

    public void setHomePageId(String id) {
        put("home_page_id", id);
    }

    public String getHomePageTab() {
        return getHomePageId();
    }

    public int getCachedVersionCode() {
        return sp().getInt("version_code", 0);
    }

    public void setCachedVersionCode(int code) {
        put("version_code", code);
    }

    public boolean needsFileTransferNotice() {
        // Defaults to false; saveSession sets it to true on each login.
        return sp().getBoolean("file_transfer_notice", false);
    }

    public void clearFileTransferNotice() {
        put("file_transfer_notice", false);
    }

    public boolean isFileTransferTipPending() {
        return sp().getBoolean("file_transfer_tip", false);
    }

    public void clearFileTransferTipPending() {
        put("file_transfer_tip", false);
    }

    /**
     * The screen lock applies only while a user is logged in.
     */
    public boolean isLockAllowed() {
        return hasCachedLogin();
    }

    public void checkLockAllowed(SimpleResultCallback<Boolean> callback) {
        callback.onSuccess(isLockAllowed());
    }

    /**
     * Notes that a contact's phone number was shown although privacy mode hides them.
     */
    public void checkPrivacy() {
        put("privacy_checked", true);
    }

    // ---- search history (t_search_record of the user's database) ----

    public void addSearchHistory(final String keyword) {
        // Empty keywords are ignored, as is every call while the dispatcher has no database
        // helper.
        if (TextUtils.isEmpty(keyword) || getTaskDispatcher().getDbHelper() == null) {
            return;
        }
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                // INSERT OR REPLACE replaces a row only when a uniqueness constraint of the table
                // conflicts, so the table's schema decides whether searching for the same keyword
                // again updates its time or adds another row.
                getTaskDispatcher().getDbHelper().getWritableDatabase().execSqlWithArgs(
                        "INSERT OR REPLACE INTO " + DatabaseHelper.SEARCH_RECORD_TABLE + " (key_word, create_time) VALUES (?, ?)",
                        new Object[]{keyword, System.currentTimeMillis()});
            }
        });
    }

    public void saveSearchHistory(String keyword) {
        addSearchHistory(keyword);
    }

    public void recordSearchKeyword(String keyword) {
        addSearchHistory(keyword);
    }

    /**
     * The newest keywords first, at most limit of them.
     */
    public void getSearchHistory(final int limit, final SimpleResultCallback<List<String>> callback) {
        // Unlike addSearchHistory, this posts even without a database helper and checks for it on
        // the background thread.
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                DatabaseHelper db = getTaskDispatcher().getDbHelper();
                if (db != null) {
                    Cursor c = db.getReadableDatabase().rawQuery("SELECT key_word FROM " + DatabaseHelper.SEARCH_RECORD_TABLE
                            + " ORDER BY create_time DESC LIMIT ?", new String[]{String.valueOf(limit)});
                    if (c != null) {
                        while (c.moveToNext()) {
                            list.add(c.getString(0));
                        }
                        c.close();
                    }
                }
                // The callback runs on the background handler's thread, with an empty list when
                // there is no database or no rows.
                callback.onSuccess(list);
            }
        });
    }
}
