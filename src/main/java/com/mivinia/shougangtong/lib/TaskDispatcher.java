/*
 * Holds the shared context, HTTP client, database helper and current staff record for a set of
 * registered ITask objects, and forwards login, logout, connection and config events to each of
 * them. A TaskState value gates some of these broadcasts: re-login and connect-success reach tasks
 * only while the state is LOGIN. On login success it opens a per-user DatabaseHelper, records in
 * syncCounts how many syncs each task expects, then starts every task's syncData with a callback.
 * onSyncResult counts those syncs down; once every counted task has finished, a non-cache login
 * notifies all tasks with onStaffUpdate, and a sync failure turns into onLoginFail.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.EABConfig;
import com.mivinia.shougangtong.lib.db.DatabaseCallback;
import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.ImageDownloader2;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskDispatcher {

    private static final String TAG = "TaskDispatcher";
    private Context context;
    private HttpClientHelper httpClient;
    private DatabaseHelper dbHelper;
    private Handler uiHandler;
    private Handler bgHandler;
    private DatabaseCallback dbListener;
    /**
     * A HashSet, so the order in which tasks are notified is not defined, and registering the same
     * task twice keeps one entry.
     */
    private Set<ITask> tasks = new HashSet<>();
    private StaffInfo staffInfo;
    /**
     * Only onReLogin and onConnectSuccess read this to decide whether to notify tasks; the other
     * event methods broadcast regardless of state.
     */
    private TaskState taskState;
    /**
     * Created fresh by each onLoginSuccess, keyed by task, holding only tasks whose expected sync
     * count is non-zero; a task's entry is removed once all its syncs succeed.
     */
    private Map<ITask, Integer> syncCounts;

    TaskDispatcher(Context context, HttpClientHelper httpClient, Handler uiHandler, Handler bgHandler, DatabaseCallback dbListener) {
        this.context = context;
        this.httpClient = httpClient;
        this.uiHandler = uiHandler;
        this.bgHandler = bgHandler;
        this.dbListener = dbListener;
    }

    public Handler getBgHandler() {
        return bgHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Acts only on the first call after a non-LOGOUT state, and tasks get onLogout. Unlike logout,
     * it keeps staffInfo and the open database.
     */
    void onInactive() {
        LogHelper.logError(TAG, "inactive: curTaskState = " + taskState);
        if (taskState != TaskState.LOGOUT) {
            taskState = TaskState.LOGOUT;
            if (syncCounts != null) {
                syncCounts.clear();
            }
            for (ITask task : tasks) {
                task.onLogout();
            }
        }
    }

    /**
     * Runs unconditionally. It destroys every task through onDestroy and drops the current staff,
     * so the next initDb or initDbIfNeed reopens a database.
     */
    void logout() {
        LogHelper.logError(TAG, "logout: curTaskState = " + taskState);

        taskState = TaskState.LOGOUT;
        if (syncCounts != null) {
            syncCounts.clear();
        }

        for (ITask task : tasks) {
            task.onDestroy();
        }

        staffInfo = null;
    }

    public void register(ITask task) {
        // Each registration resets the state to INIT, then hands this dispatcher to the task
        // through initialize.
        taskState = TaskState.INIT;
        tasks.add(task);
        task.initialize(context, this);
    }

    /**
     * Returns false for an empty id. The database is reopened only when no staff is loaded or the
     * id differs from the loaded one; the result says whether StaffManager had a record for that
     * user.
     */
    synchronized boolean initDb(String userId) {
        LogHelper.logError(TAG, "initDB : " + userId + ", curUser = " + staffInfo);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (staffInfo == null || !staffInfo.getUserId().equals(userId)) {
            initDbHelper(context, userId, dbListener);
            staffInfo = StaffManager.getInstance().getStaffInfo(userId);
        }
        return staffInfo != null;

    }

    /**
     * Unlike initDb, this never switches users: it opens a database only when no staff is loaded
     * at all.
     */
    synchronized void initDbIfNeed(String userId) {
        LogHelper.logError(TAG, "initDBIfNeed : " + userId + ", curUser = " + staffInfo);
        if (!TextUtils.isEmpty(userId)) {
            if (staffInfo == null) {
                initDbHelper(context, userId, dbListener);
                staffInfo = StaffManager.getInstance().getStaffInfo(userId);
            }
        }
    }

    StaffInfo getStaffInfo() {
        return staffInfo;
    }

    void setStaffInfo(StaffInfo staffInfo) {
        // Reads the company id before storing, so the argument must be non-null.
        Log.e(TAG, "CompanyId："+staffInfo.getCompanyId());
        this.staffInfo = staffInfo;
    }


    public HttpClientHelper getHttpClient() {
        // Lazily builds a client against the fixed app server with an ErrorInterceptor, but only
        // when none was passed to the constructor or set through setHttpClient.
        if (httpClient == null) {
            EABConfig customConfig = new EABConfig.Builder()
                    .setAppServer("https://app-server.example:18443/rce-api")
                    .imageDownloader(new ImageDownloader2(context))
                    .build();

            ErrorInterceptor errorInterceptor = new ErrorInterceptor();
            httpClient = new HttpClientHelper(context, customConfig.getAppServer(), errorInterceptor);
        }

        return httpClient;
    }

    private synchronized void initDbHelper(Context context, String userId, DatabaseCallback listener) {
        LogHelper.logError(TAG, "initDbHelper: userId=" + userId + ", dbHelper=" + dbHelper);
        // Closes the previous user's helper first, so at most one helper stays open here.
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DatabaseHelper(context, userId, listener);
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    // Counts down the pending syncs of a task; a failed sync is reported at once
    synchronized void onSyncResult(final ITask.TaskCallback syncTask, ITask task, long serverTime, RceErrorCode code) {
        // A missing entry counts as 0, which means the task was not expected to sync or has
        // already finished, and the result is then ignored.
        Integer offset = syncCounts.get(task);
        if (offset == null) {
            offset = 0;
        }
        LogHelper.logInfo(TAG, task.tag + " syncResult : offset = " + offset + ", version = " + serverTime + ", errorCode = " + code);
        if (offset != 0) {
            // Failure means a code other than SUCCESS or NOT_MODIFIED with serverTime <= 0, or a
            // not-logged-in or unauthorized code at any serverTime. For example, an error code
            // with serverTime 5 still counts down as a success. A failure leaves the count
            // unchanged.
            if ((!code.equals(RceErrorCode.SUCCESS) && serverTime <= 0 && !code.equals(RceErrorCode.NOT_MODIFIED)) || code.equals(RceErrorCode.USER_NO_LOGIN) || code.equals(RceErrorCode.USER_UNAUTHORIZED)) {
                syncTask.fail(task, code);
            } else {
                offset--;
                // With a count of 2, the first success stores 1 and the second reaches 0 and calls
                // execute. The callback then removes the entry, so 0 is never stored.
                if (offset == 0) {
                    syncTask.execute(task);
                } else {
                    syncCounts.put(task, offset);
                }
            }
        }
    }

    void onLoginInfoUpdated(LoginInfo loginInfo) {
        for (ITask task : tasks) {
            task.onLoginInfoUpdated(loginInfo);
        }
    }

    void onLoginSuccess(final String userId, final StaffInfo user, final boolean cacheLogin) {
        LogHelper.logError(TAG, "loginSuccess : " + user + ", cacheLogin = " + cacheLogin);
        // The database is keyed by the staff record's own user id, not by the userId argument.
        initDbHelper(context, user.getUserId(), dbListener);
        staffInfo = user;
        taskState = TaskState.LOGIN;

        syncCounts = new HashMap<>(tasks.size());
        for (ITask task : tasks) {
            int syncCount = task.getSyncDataCount(user.getUserType());
            // Tasks reporting 0 syncs get no entry, so their results never count toward
            // completion.
            if (syncCount != 0) {
                syncCounts.put(task, syncCount);
                LogHelper.logInfo(TAG, task.tag + " will sync data, syncDataCount=" + syncCount);
            }
        }

        for (ITask task : tasks) {
            // On a cache login, staff updates go out immediately, before syncing. Otherwise they
            // wait until the last counted sync finishes.
            if (cacheLogin) {
                task.onStaffUpdate(userId, staffInfo);
            }

            task.syncData(user.getUserType(), new ITask.TaskCallback() {
                @Override
                void execute(ITask updater) {
                    // When no task expected any sync, the map is empty and this returns early, so
                    // the staff-update broadcast below is not reached through this path.
                    if (syncCounts.size() == 0) { // not set sync count
                        return;
                    }
                    syncCounts.remove(updater);
                    // Only the removal that empties the map triggers the broadcast, and only for a
                    // non-cache login.
                    if (syncCounts.size() == 0 && !cacheLogin) {
                        for (ITask task : tasks) {
                            task.onStaffUpdate(userId, staffInfo);
                        }
                    }
                }

                @Override
                void fail(ITask updater, RceErrorCode code) {
                    LogHelper.logVerbose(TAG, updater.tag + " sync " + code);
                    if (!cacheLogin) {
                        onLoginFail(code, null);
                    }
                }
            });
        }
    }

    void onLoginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
        LogHelper.logError(TAG, "loginFail : " + errorCode);
        for (ITask task : tasks) {
            task.onLoginFail(errorCode, loginInfo);
        }
    }

    synchronized void onReLogin(final ITask.ReLoginType reLoginType) {
        LogHelper.logError(TAG, "reLogin : curState = " + taskState);
        // Tasks hear about the re-login only if a login was active. The state still becomes
        // LOGOUT, and cookies and in-flight requests are dropped either way.
        if (taskState.equals(TaskState.LOGIN)) {
            for (ITask task : tasks) {
                task.onReLogin(reLoginType);
            }
        }
        taskState = TaskState.LOGOUT;
        httpClient.clearAllCookie();

        httpClient.cancelAllRequest();
    }

    void onConnectSuccess(String userId) {
        LogHelper.logError(TAG, "connectSuccess : " + userId);
        if (taskState.equals(TaskState.LOGIN)) {
            for (ITask task : tasks) {
                task.onConnectSuccess(userId);
            }
        }
    }


    void onConnectFail(RongIMClient.ConnectionErrorCode code) {
        LogHelper.logError(TAG, "connectFail : " + code);
        for (ITask task : tasks) {
            task.onConnectFail(code);
        }
    }

    public void onConfigChanged(ConfigInfo configInfo) {
        for (ITask task : tasks) {
            try {
                // Exceptions are swallowed per task, so one failing task does not stop the others
                // from receiving the config.
                task.onConfigChanged(configInfo);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private enum TaskState {
        INIT,
        LOGIN,
        LOGOUT
    }

    public void setHttpClient(HttpClientHelper httpClient) {
        this.httpClient = httpClient;
    }
}
