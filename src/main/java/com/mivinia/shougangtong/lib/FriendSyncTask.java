/*
 * Keeps the signed-in user's friend list and friend-request list in the local database in step
 * with the server, and answers friend lookups from that database. A full sync starts in
 * onUserTypeAction. It reads the stored FRIEND and FRIEND_REQUEST versions, fetches both lists
 * over HTTP, writes them into t_friends, t_friend_request and t_staff, and then stores the
 * versions the server returned. Incoming FriendNotificationMessage messages reach the listener
 * registered in initialize and drive the updates for add, accept and delete. Two in-memory caches,
 * the friend uid list and a per-uid mutual-friend flag, sit in front of t_friends, and onLogout,
 * onDestroy and onReLogin2 drop the uid list. Most public queries post their database work to a
 * dispatcher handler and answer through callbacks.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.message.FriendNotificationMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.FriendRelationship;
import com.mivinia.shougangtong.lib.model.FriendRequestInfo;
import com.mivinia.shougangtong.lib.model.FriendStatus;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFriendRequestInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFriendsInfo;
import com.mivinia.shougangtong.lib.model.response.SearchStaffByAccountRepo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance, reached through getInstance. Every database, HTTP and handler access
 * goes through getTaskDispatcher(), and initialize passes the dispatcher to the superclass.
 */
public class FriendSyncTask extends ITask {

    /**
     * StaffInfoCallback logs under the same literal tag instead of referencing this constant, so a
     * rename has to change both.
     */
    private static final String TAG = "FriendTask";

    /**
     * Server paths. Each _FORMAT path takes one String.format argument: the stored sync version
     * for the two list paths, and a uid or request id for the others.
     */
    private static final String FRIENDS_PATH_FORMAT = "/friends?version=%s";
    private static final String REQUEST_LIST_PATH_FORMAT = "/friends/request_list?version=%s";
    private static final String SEARCH_MOBILE_PATH = "/user/search/mobile";
    private static final String INVITE_PATH = "/friends/invite";
    private static final String ACCEPT_PATH_FORMAT = "/friends/accept/%s";
    /**
     * fetchFriend GETs this path and deleteFriend DELETEs it, so only the HTTP verb tells the two
     * uses apart.
     */
    private static final String FRIEND_PATH_FORMAT = "/friends/%s";
    private static final String FRIEND_REMOVE_PATH_FORMAT = "/friends/%s";
    private static final String CLEAR_UNREAD_PATH = "/friends/clear_unread";
    private static final String REQUEST_DELETE_PATH_FORMAT = "/friends/request_list/%s";
    private static final String STAFF_SEARCH_PATH = "/staffs/search";
    private static final String SEARCH_USERNAME_PATH = "/user/search/username";

    /**
     * Holds the unread-request count from the last request-list fetch, success or failure.
     * clearUnreadRequests sets it to zero. getUnreadRequestCount does not read this field; it
     * queries the table each time.
     */
    private int unreadRequestCount;

    /**
     * Lazily loaded copy of the uids in t_friends. Null means not loaded, and the next
     * getFriendUids rebuilds it. The accept and self-delete branches of the notification listener
     * edit it in place. saveFriends and replaceFriends write the table but leave this list
     * unchanged.
     */
    private List<String> friendUids;
    /**
     * Caches the per-uid is_both_friend flag. isOneWayFriend fills it from t_friends and the
     * notification listener fills it from server replies. A missing key means the flag has not
     * been looked up yet. clearFriendCache leaves this map untouched.
     */
    private Map<String, Boolean> bothFriendCache = new HashMap<>();

    /**
     * Holds the type passed to the latest onUserTypeAction. When it is VISITOR, every friend,
     * request and search result is mirrored into t_staff. Otherwise only entries whose own type is
     * VISITOR are mirrored. Before the first sync it is null, and the equals checks then fail.
     */
    private UserType userType;

    /**
     * Unstars uid when the cached staff record marks uid as VISITOR or the current user is
     * VISITOR. Listeners are told about the star change only when the removal reports true on the
     * UI thread.
     */
    private void syncVisitorStaff(String uid) {
        StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(uid);
        if ((staffInfo != null && UserType.VISITOR.equals(staffInfo.getUserType())) ||
                UserType.VISITOR.equals(userType)) {
            StaffManager.getInstance().removeStarContact(uid, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    StaffManager.getInstance().notifyStarContactChanged();
                }
            });
        }
    }

    /**
     * Returns the instance that the holder class creates on first use.
     */
    public static FriendSyncTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Clears and drops the uid list so that the next getFriendUids reads t_friends again.
     */
    private void clearFriendCache() {
        if (friendUids != null) {
            friendUids.clear();
            friendUids = null;
        }
    }


    /**
     * Looks up the requester uid for a request id. Returns null when the database is not ready or
     * no row matches.
     */
    private String getUidByRequestId(String requestId) {
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getUidByRequestId db is not init");
            return null;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "SELECT uid FROM t_friend_request WHERE requestId = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{requestId});
        String uid = null;
        // The loop keeps overwriting uid, so if several rows share the request id, the last row
        // read wins.
        while (cursor.moveToNext()) {
            uid = cursor.getString(cursor.getColumnIndex("uid"));
        }

        cursor.close();
        return uid;
    }


    /**
     * Queries t_friends directly instead of the friendUids cache, so the answer follows the table
     * even when the cache has not been refreshed. Returns false when the database is not ready.
     */
    private boolean isFriendInDb(String uid) {
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            DebugLog.LogHelper.logVerbose(TAG, "isFiendRelationShip db is not init");
            return false;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        String sql = "SELECT * FROM t_friends WHERE uid = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        // Any matching row counts, so a duplicate uid row still gives true.
        boolean isFriend = cursor.getCount() > 0;
        cursor.close();
        return isFriend;
    }


    /**
     * Finds friends whose name or alias, or the pinyin initial or full pinyin key of either,
     * contains the keyword, sorted by full pinyin. It also records where the keyword falls in the
     * name and alias so a screen can highlight the match. Returns an empty list when the database
     * is not ready, the keyword is empty, or escaping leaves nothing.
     */
    private List<SearchStaffInfo> searchFriendsFromDb(String keyword) {
        List<SearchStaffInfo> staffInfos = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "searchFriendsFromDb db is not init");
            return staffInfos;
        }
        if (TextUtils.isEmpty(keyword)) {
            return staffInfos;
        }

        // The SQL below declares '/' as the LIKE escape character, so escapeLike must use '/' as
        // its escape prefix for the escaping to take effect.
        String escapedKeyword = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(escapedKeyword)) {
            return staffInfos;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        // the escaped keyword is bound as a parameter rather than spliced into the SQL text
        String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_staff.portrait_url " +
                "FROM t_staff WHERE t_staff.uid IN (SELECT uid FROM t_friends)" +
                " AND (t_staff.name LIKE '%' || ? || '%' ESCAPE '/' " +
                "OR t_staff.name_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' " +
                "OR t_staff.name_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/' " +
                "OR t_staff.alias LIKE '%' || ? || '%' ESCAPE '/' " +
                "OR t_staff.alias_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' " +
                "OR t_staff.alias_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/') " +
                "ORDER BY t_staff.name_pinyin_full";
        // The same escaped keyword is bound six times, once for each placeholder, in the order the
        // columns appear.
        Cursor cursor = db.rawQuery(sql, new String[]{escapedKeyword, escapedKeyword, escapedKeyword,
                escapedKeyword, escapedKeyword, escapedKeyword});
        PinyinUtils.MatchRange matchRange;
        while (cursor.moveToNext()) {
            SearchStaffInfo staffInfo = new SearchStaffInfo();
            String name, alias;
            staffInfo.setId(cursor.getString(0));
            name = cursor.getString(1);
            staffInfo.setName(name);
            if (name != null) {
                // Highlight positions are computed from the raw keyword, not the escaped one. The
                // end is stored as getEnd() + 1: a range reported as 2 to 3 is stored as start 2,
                // end 4.
                matchRange = PinyinUtils.indexOfPinyinMatch(name, keyword);
                if (matchRange != null) {
                    staffInfo.setNameMatchStart(matchRange.getStart());
                    staffInfo.setNameMatchEnd(matchRange.getEnd() + 1);
                }
            }
            // The alias is set only when it is present, while the name is set even when it is
            // null. Each gets a match range only when it is non-null.
            alias = cursor.getString(2);
            if (alias != null) {
                staffInfo.setAlias(alias);
                matchRange = PinyinUtils.indexOfPinyinMatch(alias, keyword);
                if (matchRange != null) {
                    staffInfo.setAliasMatchStart(matchRange.getStart());
                    staffInfo.setAliasMatchEnd(matchRange.getEnd() + 1);
                }
            }
            staffInfo.setPortraitUrl(cursor.getString(3));
            staffInfos.add(staffInfo);
        }
        cursor.close();
        return staffInfos;
    }

    /**
     * Private, so the instance in SingletonHolder is the only one.
     */
    private FriendSyncTask() {
    }

    /**
     * Removes only uid's row in t_friends. The t_staff row, friendUids and bothFriendCache are
     * left for the caller to handle.
     */
    private void deleteFriendFromDb(String uid) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "doDeleteFriend db is not init");
            return;
        }
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();
        String sql = "DELETE FROM t_friends WHERE uid = ?;";
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, uid);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * Returns uid's request in state INVITED, ACCEPT or TIME_OUT, with the sender's staff name and
     * portrait, or null if there is none.
     */
    private FriendRequestInfo getFriendRequestInfoFromDb(String uid) {
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendRequestInfo db is not init");
            return null;
        }
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getReadableDatabase();
        // The LEFT JOIN keeps a request whose sender has no t_staff row. Name and portrait are
        // then null.
        String sql = "SELECT t_friend_request.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_friend_request.requestId,\n" +
                "       t_friend_request.content,\n" +
                "       t_friend_request.state\n" +
                "FROM t_friend_request LEFT JOIN t_staff ON t_staff.uid = t_friend_request.uid\n" +
                "WHERE (t_friend_request.state = ? OR t_friend_request.state = ? OR t_friend_request.state = ?) AND t_friend_request.uid = ? ";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(FriendStatus.INVITED.getValue()),
                String.valueOf(FriendStatus.ACCEPT.getValue()), String.valueOf(FriendStatus.TIME_OUT.getValue()), uid});
        FriendRequestInfo requestInfo = null;
        while (cursor.moveToNext()) {
            requestInfo = new FriendRequestInfo();
            requestInfo.setUid(cursor.getString(0));
            requestInfo.setName(cursor.getString(1));
            requestInfo.setPortraitUrl(cursor.getString(2));
            requestInfo.setRequestId(cursor.getString(3));
            requestInfo.setContent(cursor.getString(4));
            requestInfo.setState(FriendStatus.getFriendStatus(cursor.getInt(5)));
            // The WHERE clause matches uid by equality, so every returned row has a non-null uid
            // and the loop stops after reading the first row.
            if (cursor.getString(0) != null)
                break;
        }
        cursor.close();
        return requestInfo;
    }

    /**
     * Searches the server staff directory with the keyword sent as a one-element array. Every hit
     * goes through saveSearchResultsIntoStaff, but only the first hit reaches the caller, and an
     * empty reply gives onSuccess(null).
     */
    public void searchStaffByKeyword(String keyword, final SimpleResultCallback<FriendInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keywords", new String[]{keyword});
        params.put("with_orgs", "0");
        params.put("type", 1);
        getTaskDispatcher().getHttpClient().post(STAFF_SEARCH_PATH, params, new HttpClientHelper.Callback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friendInfoList) {
                saveSearchResultsIntoStaff(friendInfoList);
                if (friendInfoList != null && friendInfoList.size() > 0) {
                    callback.onSuccess(friendInfoList.get(0));
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * An empty keyword fails with ARGUMENT_ERROR only when a callback is given. Otherwise the
     * search runs on the handler from getUiHandler, and the list, which may be empty, goes to the
     * callback.
     */
    public void searchFriendsLocal(final String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        if (TextUtils.isEmpty(keyword) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<SearchStaffInfo> staffInfos = searchFriendsFromDb(keyword);
                    callback.onSuccess(staffInfos);
                }
            }
        });
    }


    /**
     * Returns the last requestId stored for uid, or null when there is none or the database is not
     * ready. removeRequestByUid treats null as "nothing to delete".
     */
    private String getRequestIdByUid(String uid) {
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getRequestIdByUid db is not init");
            return null;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "SELECT requestId FROM t_friend_request WHERE uid = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        String requestId = null;
        while (cursor.moveToNext()) {
            requestId = cursor.getString(cursor.getColumnIndex("requestId"));
        }
        cursor.close();
        return requestId;
    }

    /**
     * Drops the uid cache before the superclass handles logout, so a later getFriendUids reloads
     * from the database.
     */
    @Override
    public void onLogout() {
        clearFriendCache();
        super.onLogout();
    }

    /**
     * Drops the uid cache before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        clearFriendCache();
        super.onDestroy();
    }

    /**
     * Unlike the other searches, an empty or null reply fails with USER_NOT_FOUND instead of
     * succeeding with null. The replies are first converted to FriendInfo so they can be cached in
     * t_staff and returned the same way as the other searches.
     */
    public void searchFriendByUsername(String userName, final SimpleResultCallback<FriendInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("user_type", 1);
        getTaskDispatcher().getHttpClient().post(SEARCH_USERNAME_PATH, params, new HttpClientHelper.Callback<List<SearchStaffByAccountRepo>>() {
            @Override
            public void onSuccess(List<SearchStaffByAccountRepo> searchStaffByAccountRepos) {
                if (searchStaffByAccountRepos == null || searchStaffByAccountRepos.isEmpty()) {
                    callback.onFail(RceErrorCode.USER_NOT_FOUND);
                    return;
                }
                List<FriendInfo> friendInfoList = convertToFriendInfos(searchStaffByAccountRepos);
                saveSearchResultsIntoStaff(friendInfoList);
                if (friendInfoList != null && friendInfoList.size() > 0) {
                    callback.onSuccess(friendInfoList.get(0));
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Searches by mobile number across user types 0 and 1. The first hit is returned, and all hits
     * are passed to saveSearchResultsIntoStaff.
     */
    public void searchFriendByMobile(String mobile, final SimpleResultCallback<FriendInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_type", new int[]{0, 1});
        params.put("keywords", new String[]{mobile});
        getTaskDispatcher().getHttpClient().post(SEARCH_MOBILE_PATH, params, new HttpClientHelper.Callback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friendInfoList) {
                saveSearchResultsIntoStaff(friendInfoList);
                if (friendInfoList != null && friendInfoList.size() > 0) {
                    callback.onSuccess(friendInfoList.get(0));
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Returns every request in state INVITED, ACCEPT or TIME_OUT, with its read_state. The query
     * has no ORDER BY, so the order is whatever SQLite produces. Senders missing from t_staff come
     * back with null name and portrait.
     */
    private List<FriendRequestInfo> getFriendRequestListFromDb() {
        List<FriendRequestInfo> friendRequestInfoList = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendRequestListFromDb db is not init");
            return friendRequestInfoList;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        String sql = "SELECT t_friend_request.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_friend_request.requestId,\n" +
                "       t_friend_request.content,\n" +
                "       t_friend_request.state,\n" +
                "       t_friend_request.read_state FROM t_friend_request LEFT JOIN t_staff ON t_staff.uid = t_friend_request.uid\n" +
                "WHERE t_friend_request.state = ? OR t_friend_request.state = ? OR t_friend_request.state = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(FriendStatus.INVITED.getValue()),
                String.valueOf(FriendStatus.ACCEPT.getValue()), String.valueOf(FriendStatus.TIME_OUT.getValue())});
        while (cursor.moveToNext()) {
            FriendRequestInfo friendRequestInfo = new FriendRequestInfo();
            friendRequestInfo.setUid(cursor.getString(0));
            friendRequestInfo.setName(cursor.getString(1));
            friendRequestInfo.setPortraitUrl(cursor.getString(2));
            friendRequestInfo.setRequestId(cursor.getString(3));
            friendRequestInfo.setContent(cursor.getString(4));
            friendRequestInfo.setState(FriendStatus.getFriendStatus(cursor.getInt(5)));
            friendRequestInfo.setRead_state(cursor.getInt(6));
            friendRequestInfoList.add(friendRequestInfo);
        }
        cursor.close();
        return friendRequestInfoList;
    }

    /**
     * Upserts every request except those in state INVITE or ACCEPTED into t_friend_request in one
     * transaction. It then passes the whole list, skipped entries included, to
     * saveFriendRequestsIntoStaff.
     */
    private void saveFriendRequests(List<FriendRequestInfo> friendRequestInfoList) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveFriendRequest db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT OR REPLACE INTO t_friend_request(uid, requestId, content, state, read_state, create_dt, update_dt)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)";

        StatementWrapper insertStatement = db.compileStatement(sql);
        for (FriendRequestInfo friendRequestInfo : friendRequestInfoList) {
            if (friendRequestInfo.getState() != FriendStatus.INVITE && friendRequestInfo.getState() != FriendStatus.ACCEPTED) {
                insertStatement.clearBindings();
                insertStatement.bindString(1, friendRequestInfo.getUid());
                insertStatement.bindString(2, friendRequestInfo.getRequestId());
                // Null or empty content is stored as an empty string.
                insertStatement.bindString(3, TextUtils.isEmpty(friendRequestInfo.getContent()) ? "" : friendRequestInfo.getContent());
                insertStatement.bindLong(4, friendRequestInfo.getState().getValue());
                // Every saved request must carry a read_state, because intValue() is called on it
                // directly.
                insertStatement.bindLong(5, friendRequestInfo.getRead_state().intValue());
                // Missing dates are left unbound. The clearBindings call above makes them NULL
                // instead of carrying over the previous row's values.
                if (friendRequestInfo.getCreate_dt() != null)
                    insertStatement.bindLong(6, friendRequestInfo.getCreate_dt());
                if (friendRequestInfo.getUpdate_dt() != null)
                    insertStatement.bindLong(7, friendRequestInfo.getUpdate_dt());
                insertStatement.executeInsert();
            }
        }
        insertStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        saveFriendRequestsIntoStaff(friendRequestInfoList);
    }

    /**
     * Mirrors friends into t_staff under the visitor rule on userType. INSERT OR REPLACE
     * overwrites an existing staff row, whereas the request and search savers use INSERT OR IGNORE
     * and keep it.
     */
    private void saveFriendsIntoStaff(List<FriendInfo> friendInfos) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveFriendsInfoIntoStaff db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT OR REPLACE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full,user_type)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)";

        StatementWrapper statement = db.compileStatement(sql);
        for (FriendInfo friendInfo : friendInfos) {
            if (UserType.VISITOR.equals(userType) || UserType.VISITOR.equals(friendInfo.getUserType())) {
                statement.clearBindings();
                statement.bindString(1, friendInfo.getId());
                statement.bindString(2, friendInfo.getName());
                if (friendInfo.getTel() != null)
                    statement.bindString(3, friendInfo.getTel());
                if (friendInfo.getPortraitUrl() != null)
                    statement.bindString(4, friendInfo.getPortraitUrl());
                // These two pinyin keys are the columns that searchFriendsFromDb matches against.
                statement.bindString(5, PinyinUtils.getAbbreviations(friendInfo.getName()));
                statement.bindString(6, PinyinUtils.toPinyinIndexKey(friendInfo.getName()));
                statement.bindLong(7, friendInfo.getUserType().getValue());
                statement.executeInsert();
            }
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * 删除好友
     */
    public void deleteFriend(final String uid, final BooleanCallback callback) {
        // Deletes the friendship on the server only and reports the HTTP result. The ACTION_DELETE
        // branch of the listener set up in initialize is what updates the local rows and caches.
        String path = String.format(FRIEND_PATH_FORMAT, uid);
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Empties t_friend_request. Does nothing when the database is not ready.
     */
    private void clearFriendRequests() {
        if (getTaskDispatcher().getDbHelper() != null) {
            DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
            db.beginTransaction();
            String sql = "DELETE FROM t_friend_request";
            StatementWrapper statement = db.compileStatement(sql);
            statement.executeUpdateDelete();
            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 获取好友请求列表
     */
    private void fetchFriendRequests(long version, final ResultCallback<List<FriendRequestInfo>> callback) {
        // Passes version in the query string; the notification listener passes 0. A non-empty
        // reply replaces the whole t_friend_request table, while an empty one leaves it as it is.
        // The unread count is then recomputed and broadcast, the callback runs, and only then is
        // the reply's version stored. When the database is not ready it returns without calling
        // the callback.
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendsRequestList db is not init");
            return;
        }
        String path = String.format(REQUEST_LIST_PATH_FORMAT, version);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<InternalFriendRequestInfo>() {

            @Override
            public void onSuccess(InternalFriendRequestInfo internalFriendRequestInfo) {
                List<FriendRequestInfo> friendRequestInfoList = internalFriendRequestInfo.getFriendRequestInfoList();
                if (friendRequestInfoList != null && friendRequestInfoList.size() > 0) {
                    clearFriendRequests();
                    saveFriendRequests(friendRequestInfoList);
                }
                // Counted from the table, not the reply, so rows kept from an earlier sync still
                // count when the reply is empty.
                unreadRequestCount = getUnreadRequestCount();
                notifyUnreadChanged(unreadRequestCount);
                if (callback != null)
                    callback.onSuccess(friendRequestInfoList);
                // Stored last, so the version advances only if saving and the callback complete
                // without throwing.
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(),
                        VersionHelper.ServiceType.FRIEND_REQUEST, internalFriendRequestInfo.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // On failure the count is refreshed from the table, but no event is posted.
                unreadRequestCount = getUnreadRequestCount();
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Runs the local clean-up on the getUiHandler handler, in order: unstar visitor contacts,
     * delete the t_friends row, then drop any stored request for uid locally and ask the server to
     * delete it as well.
     */
    private void onFriendRemoved(final String uid) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                syncVisitorStaff(uid);
                deleteFriendFromDb(uid);
                removeRequestByUid(uid);
            }
        });
    }

    /**
     * Upserts into t_friends in one transaction without removing other rows, for incremental
     * updates from fetchFriends and fetchFriend, then mirrors the friends into t_staff.
     * replaceFriends is the variant that clears the table first.
     */
    private void saveFriends(List<FriendInfo> friendInfos) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveFriends db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT OR REPLACE INTO t_friends(uid, create_dt, update_dt, is_both_friend)"
                + " VALUES (?,?,?,?)";

        StatementWrapper statement = db.compileStatement(sql);
        for (FriendInfo friendInfo : friendInfos) {
            statement.clearBindings();
            statement.bindString(1, friendInfo.getId());
            if (friendInfo.getCreate_dt() != null)
                statement.bindLong(2, friendInfo.getCreate_dt());
            if (friendInfo.getUpdate_dt() != null)
                statement.bindLong(3, friendInfo.getUpdate_dt());
            // Stored as 1 or 0. isOneWayFriend reads it back by comparing with 1.
            statement.bindLong(4, friendInfo.isBothFriend() ? 1 : 0);
            statement.executeInsert();
        }

        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        saveFriendsIntoStaff(friendInfos);
    }

    /**
     * Marks every unread request (read_state 0) as read (1) in the local table only.
     * clearUnreadRequests tells the server separately.
     */
    private void markFriendRequestsRead() {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "updateFriendRequestUnreadCount db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        db.beginTransaction();
        String sql = "UPDATE t_friend_request SET read_state = 1  \n" +
                "where read_state = 0";
        StatementWrapper statement = db.compileStatement(sql);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Registers FriendNotificationMessage with the IM SDK so these messages are recognised, then
     * installs a listener for them. The listener returns true for friend notifications and false
     * for every other message.
     */
    @Override
    public void initialize(final Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        RongIM.registerMessageType(FriendNotificationMessage.class);
        ImManager.getInstance().addMessageListener(new ImManager.MessageReceiveListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                MessageContent content = message.getContent();
                if (content instanceof FriendNotificationMessage) {
                    FriendNotificationMessage friendNotificationMessage = (FriendNotificationMessage) content;
                    final String operatorUserId = friendNotificationMessage.getOperatorUserId();
                    final String targetUserId = friendNotificationMessage.getTargetUserId();
                    final String accountId;
                    // The current account is the staff user id when it is present and non-empty,
                    // otherwise the session user id. Comparing it with the operator tells which
                    // side of the event this user is on.
                    StaffInfo staffInfo = AppSession.getInstance().getMyStaffInfo();
                    if (staffInfo != null && staffInfo.getUserId() != null && !staffInfo.getUserId().isEmpty()) {
                        accountId = staffInfo.getUserId();
                    } else {
                        accountId = AppSession.getInstance().getMyUserId();
                    }
                    DebugLog.LogHelper.logError(TAG, "onReceived friendNotificationMessage :" + friendNotificationMessage.getActionType());
                    switch (friendNotificationMessage.getActionType()) {
                        // A new invite arrived, so the request list is refreshed from version 0.
                        case ACTION_ADD:
                            //有好友添加， 则获取好友请求列表
                            fetchFriendRequests(0, null);
                            break;
                        case ACTION_ACCEPT:
                            String uid;
                            // uid is always the other party: the target when this user accepted,
                            // the operator when the other side did.
                            if (operatorUserId.equals(accountId)) {
                                uid = targetUserId;
                            } else {
                                uid = operatorUserId;
                            }
                            // The cache is edited only when it is already loaded. A null cache
                            // stays null and picks the friend up from t_friends on its next load.
                            if (friendUids != null && !friendUids.contains(uid)) {
                                friendUids.add(uid);
                                StaffManager.getInstance().removeExecutiveId(uid);
                            }
                            // fetchFriend saves the friend first. Then the mutual flag is cached
                            // and a FriendInfoEvent is posted for any screen listening.
                            fetchFriend(uid, new SimpleResultCallback<FriendInfo>() {
                                @Override
                                public void onSuccessOnUiThread(FriendInfo friendInfo) {
                                    bothFriendCache.put(friendInfo.getId(), friendInfo.isBothFriend());
                                    RongContext.getInstance().getEventBus().post(new Event.FriendInfoEvent(friendInfo));
                                }
                            });
                            //接收好友通知，就拉取好友请求列表
                            fetchFriendRequests(0, null);
                            String notificationContent = null;
                            // The tip text comes from a string resource looked up by name at run
                            // time and shows the other party's name. It is inserted into the
                            // private conversation with uid as an already-sent message, using the
                            // notification's sent time.
                            if (operatorUserId.equals(accountId)) {
                                notificationContent = String.format(context.getResources().getString(context.getResources().getIdentifier("rce_add_friends_agreed_by_you", "string", context.getPackageName())), friendNotificationMessage.getTargetUserName());
                            } else {
                                notificationContent = String.format(context.getResources().getString(context.getResources().getIdentifier("rce_add_friends_agreed", "string", context.getPackageName())), friendNotificationMessage.getOperatorUerName());
                            }
                            InformationNotificationMessage TipMsg = InformationNotificationMessage.obtain(notificationContent);
                            ImManager.MessageSender.insertOutgoingMessage(Conversation.ConversationType.PRIVATE, uid,
                                    Message.SentStatus.SENT, TipMsg, message.getSentTime(), null);
                            break;
                        case ACTION_DELETE:

                            /**
                             *  删除好友的两种情况
                             *  1: 表自己对好友操作， 则删除对应的会话和消息
                             *  2： 对方删除好友，(此时不应该删除会话)
                             */
                            if (operatorUserId.equals(accountId)) {
                                // This user removed the friend, so the local rows, both caches and
                                // the private conversation are cleared. onFriendRemoved only posts
                                // its work, so its database clean-up may run after the cache edits
                                // below.
                                onFriendRemoved(targetUserId);
                                if (friendUids != null) {
                                    friendUids.remove(targetUserId);
                                }
                                if (bothFriendCache != null) {
                                    bothFriendCache.remove(targetUserId);
                                }
                                ImManager.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetUserId, null);
                            } else {
                                // The other side removed this user. The conversation is kept, and
                                // the friend is refetched to refresh the mutual flag.
                                fetchFriend(operatorUserId, new SimpleResultCallback<FriendInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(FriendInfo friendInfo) {
                                        bothFriendCache.put(friendInfo.getId(), friendInfo.isBothFriend());
                                    }
                                });
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds request senders to t_staff under the visitor rule. INSERT OR IGNORE keeps any existing
     * staff row as it is, and the mobile column is not written.
     */
    private void saveFriendRequestsIntoStaff(List<FriendRequestInfo> friendRequestInfos) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveFriendRequestInfoIntoStaff db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT OR IGNORE INTO t_staff(uid, name, portrait_url, name_pinyin_initial, name_pinyin_full, user_type)"
                + " VALUES (?, ?, ?, ?, ?, ?)";

        StatementWrapper statement = db.compileStatement(sql);
        for (FriendRequestInfo friendRequestInfo : friendRequestInfos) {
            if (UserType.VISITOR.equals(userType) || UserType.VISITOR.equals(friendRequestInfo.getUserType())) {
                statement.clearBindings();
                statement.bindString(1, friendRequestInfo.getUid());
                statement.bindString(2, friendRequestInfo.getName());
                if (friendRequestInfo.getPortraitUrl() != null)
                    statement.bindString(3, friendRequestInfo.getPortraitUrl());
                statement.bindString(4, PinyinUtils.getAbbreviations(friendRequestInfo.getName()));
                statement.bindString(5, PinyinUtils.toPinyinIndexKey(friendRequestInfo.getName()));
                statement.bindLong(6, friendRequestInfo.getUserType().getValue());
                statement.executeInsert();
            }
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Starts a full sync and records userType. It then starts the friend fetch and the request
     * fetch one after the other, and each reports to onSyncResult with the version it started
     * from. Each call therefore produces two sync results, or a single UNKNOWN result when the
     * database is not ready.
     */
    @Override
    public void onUserTypeAction(UserType userType, final TaskCallback callback) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "onPrepareSyncData db is not init");
            getTaskDispatcher().onSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        this.userType = userType;
        final long friendVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FRIEND);
        final long requestVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FRIEND_REQUEST);
        fetchFriends(friendVersion, new ResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friendInfoList) {
                DebugLog.LogHelper.logInfo(TAG, "getFriendsList : " + friendInfoList);
                // The sync result is reported first. replaceFriends then rewrites t_friends so it
                // holds exactly the reply's entries, which fetchFriends has already upserted. A
                // null reply leaves the table as it is.
                getTaskDispatcher().onSyncResult(callback, FriendSyncTask.this, friendVersion, RceErrorCode.SUCCESS);
                if (friendInfoList != null) {
                    replaceFriends(friendInfoList);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                getTaskDispatcher().onSyncResult(callback, FriendSyncTask.this, friendVersion, errorCode);
            }
        });
        fetchFriendRequests(requestVersion, new ResultCallback<List<FriendRequestInfo>>() {
            @Override
            public void onSuccess(List<FriendRequestInfo> friendRequestInfoList) {
                DebugLog.LogHelper.logInfo(TAG, "getFriendsRequestList : " + friendRequestInfoList);
                getTaskDispatcher().onSyncResult(callback, FriendSyncTask.this, requestVersion, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                getTaskDispatcher().onSyncResult(callback, FriendSyncTask.this, requestVersion, errorCode);
            }
        });


    }

    /**
     * Deletes every t_friends row and inserts the given list in one transaction, so the table ends
     * up holding exactly these uids; an empty list clears it. t_staff and friendUids are not
     * touched.
     */
    private void replaceFriends(List<FriendInfo> friendInfos) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveFriends db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        db.execSql("DELETE FROM t_friends");
        String sql = "INSERT OR REPLACE INTO t_friends(uid, create_dt, update_dt, is_both_friend)"
                + " VALUES (?,?,?,?)";

        StatementWrapper statement = db.compileStatement(sql);
        for (FriendInfo friendInfo : friendInfos) {
            statement.clearBindings();
            statement.bindString(1, friendInfo.getId());
            if (friendInfo.getCreate_dt() != null)
                statement.bindLong(2, friendInfo.getCreate_dt());
            if (friendInfo.getUpdate_dt() != null)
                statement.bindLong(3, friendInfo.getUpdate_dt());
            statement.bindLong(4, friendInfo.isBothFriend() ? 1 : 0);
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns friends as staff records: each t_staff row whose uid is in t_friends, with the
     * department name joined from t_depart. A friend with no t_staff row is left out.
     */
    private List<StaffInfo> getFriendListFromDb() {
        List<StaffInfo> staffInfoList = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendListFromDB db is not init");
            return staffInfoList;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        String sql = "SELECT t_staff.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.mobile,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_staff.user_type,\n" +
                "       t_staff.alias,\n" +
                "       t_depart.name\n" +
                "FROM t_staff\n" +
                " left join t_depart on t_staff.depart_id = t_depart.uid WHERE t_staff.uid IN\n" +
                "    ( SELECT t_friends.uid FROM t_friends )";

        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setId(cursor.getString(0));
            staffInfo.setName(cursor.getString(1));
            staffInfo.setTel(cursor.getString(2));
            staffInfo.setPortraitUrl(cursor.getString(3));
            // UserType.valueOf maps the stored integer back to the enum that the save methods
            // wrote with getValue().
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(4)));
            staffInfo.setAlias(cursor.getString(5));
            staffInfo.setDepartmentName(cursor.getString(6));
            staffInfoList.add(staffInfo);
        }
        cursor.close();
        return staffInfoList;
    }

    /**
     * Works like saveFriendsIntoStaff, but uses INSERT OR IGNORE, so a search hit never overwrites
     * a staff row already stored.
     */
    private void saveSearchResultsIntoStaff(List<FriendInfo> friendInfoList) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveSearchInfoIntoStaff db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT OR IGNORE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full,user_type)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)";

        StatementWrapper statement = db.compileStatement(sql);
        for (FriendInfo friendInfo : friendInfoList) {
            if (UserType.VISITOR.equals(userType) || UserType.VISITOR.equals(friendInfo.getUserType())) {
                statement.clearBindings();
                statement.bindString(1, friendInfo.getId());
                statement.bindString(2, friendInfo.getName());
                if (friendInfo.getTel() != null)
                    statement.bindString(3, friendInfo.getTel());
                if (friendInfo.getPortraitUrl() != null)
                    statement.bindString(4, friendInfo.getPortraitUrl());
                statement.bindString(5, PinyinUtils.getAbbreviations(friendInfo.getName()));
                statement.bindString(6, PinyinUtils.toPinyinIndexKey(friendInfo.getName()));
                statement.bindLong(7, friendInfo.getUserType().getValue());
                statement.executeInsert();
            }
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Drops the uid cache before the superclass handles the re-login.
     */
    @Override
    public void onReLogin2(ReLoginType type) {
        clearFriendCache();
        super.onReLogin2(type);
    }

    /**
     * Returns the same code whatever user type is passed.
     */
    @Override
    public int getUserTypeCode(UserType userType) {
        return 2;
    }

    /**
     * Maps each reply to a FriendInfo in the same order. Both create_dt and update_dt take the
     * reply's update time, and the numeric user type goes through UserType.valueOf.
     */
    private List<FriendInfo> convertToFriendInfos(List<SearchStaffByAccountRepo> staffBasicInfos) {
        List<FriendInfo> friendInfos = new LinkedList<>();
        FriendInfo friendInfo = null;
        for (SearchStaffByAccountRepo repo : staffBasicInfos) {
            friendInfo = new FriendInfo();
            friendInfo.setId(repo.getId());
            friendInfo.setName(repo.getName());
            friendInfo.setCreate_dt(repo.getUpdateDt());
            friendInfo.setPortraitUrl(repo.getPortraitUrl());
            friendInfo.setTel(repo.getMobile());
            friendInfo.setUpdate_dt(repo.getUpdateDt());
            friendInfo.setUserType(UserType.valueOf(repo.getUserType().intValue()));
            friendInfos.add(friendInfo);
        }
        return friendInfos;
    }

    /**
     * Only when a request id is stored for uid: deletes the local row first, then asks the server
     * to delete its copy.
     */
    private void removeRequestByUid(String uid){
        String requestId = getRequestIdByUid(uid);
        if(requestId != null){
            deleteFriendRequestFromDb(uid);
            deleteRequestRemote(requestId);
        }
    }

    /**
     * Removes all request rows for uid in one transaction.
     */
    private void deleteFriendRequestFromDb(String uid) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "deleteFriendRequestFromDb db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "DELETE FROM t_friend_request WHERE uid = ?;";
        StatementWrapper statement = db.compileStatement(sql);
        statement.bindString(1, uid);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 获取好友信息
     */
    final void fetchFriend(String uid, final SimpleResultCallback<FriendInfo> callback) {
        // GETs one friend, upserts it through saveFriends, then calls back. A null body saves
        // nothing and invokes neither onSuccess nor onFail.
        String path = String.format(FRIEND_PATH_FORMAT, uid);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<FriendInfo>() {
            @Override
            public void onSuccess(FriendInfo friendInfo) {
                if (friendInfo != null) {
                    List<FriendInfo> result = new ArrayList<>();
                    result.add(friendInfo);
                    saveFriends(result);
                    if (callback != null)
                        callback.onSuccess(friendInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Reads t_friends on the getUiHandler handler and passes the boolean to the callback. Does
     * nothing when there is no callback.
     */
    public void checkFriendInDb(final String uid, final SimpleResultCallback<Boolean> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(isFriendInDb(uid));
                }
            }
        });
    }


    /**
     * GETs friends for the given version and upserts a non-empty reply via saveFriends. It then
     * calls back with the reply's list, which may be null or empty, and finally stores the reply's
     * version. Without a database it returns without calling back.
     */
    private void fetchFriends(long version, final ResultCallback<List<FriendInfo>> callback) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendsList db is not init");
            return;
        }
        String path = String.format(FRIENDS_PATH_FORMAT, version);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<InternalFriendsInfo>() {
            @Override
            public void onSuccess(InternalFriendsInfo internalFriendsInfo) {
                List<FriendInfo> friendInfoList = internalFriendsInfo.getFriendInfoList();
                if (friendInfoList != null && friendInfoList.size() > 0) {
                    saveFriends(friendInfoList);
                }
                if (callback != null)
                    callback.onSuccess(friendInfoList);
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FRIEND, internalFriendsInfo.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Runs a StaffInfoLoader on the getUiHandler handler: the cached staff record first, otherwise
     * a server friend lookup.
     */
    public void getStaffInfo(String uid, SimpleResultCallback<StaffInfo> callback) {
        getTaskDispatcher().getUiHandler().post(new StaffInfoLoader(this, uid, callback));
    }

    /**
     * The outcome is not passed on to anyone. removeRequestByUid has already deleted the local row
     * by the time this runs.
     */
    private void deleteRequestRemote(String requestId){
        String path = String.format(REQUEST_DELETE_PATH_FORMAT, requestId);
        getTaskDispatcher().getHttpClient().delete(path, null, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {

            }

            @Override
            public void onFail(RceErrorCode errorCode) {

            }
        });
    }

    /**
     * True only for a friend in friendUids whose is_both_friend flag is false. On the first query
     * the flag is read from t_friends into bothFriendCache. If no row exists the key stays absent,
     * get returns null, and the answer is false. For example, a cached false gives true and a
     * cached true gives false.
     */
    public boolean isOneWayFriend(String uid) {
        if (isFriend(uid)) {
            if (!bothFriendCache.containsKey(uid)) {
                String sql = "SELECT is_both_friend FROM t_friends WHERE uid = ?;";
                Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{uid});
                while (cursor.moveToNext()) {
                    boolean isBothFriend = cursor.getInt(0) == 1;
                    bothFriendCache.put(uid, isBothFriend);
                }
                cursor.close();
            }
            return Boolean.FALSE.equals(bothFriendCache.get(uid));
        }
        return false;
    }

    /**
     * Null in gives null out. Otherwise copies id, name, tel as mobile, portrait and type. It is
     * package-visible so StaffInfoCallback can call it.
     */
    StaffInfo convertToStaffInfo(FriendInfo friendInfo) {
        StaffInfo staffInfo = null;
        if (friendInfo != null) {
            staffInfo = new StaffInfo();
            staffInfo.setId(friendInfo.getId());
            staffInfo.setName(friendInfo.getName());
            staffInfo.setMobile(friendInfo.getTel());
            staffInfo.setPortraitUrl(friendInfo.getPortraitUrl());
            staffInfo.setUserType(friendInfo.getUserType());
        }
        return staffInfo;
    }

    /**
     * Passes getFriendListFromDb's result to the callback on the getUiHandler handler.
     */
    public void listStaff(final SimpleResultCallback<List<StaffInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(getFriendListFromDb());
                }
            }
        });
    }


    /**
     * Builds a relationship from t_friends and the staff cache. For a non-friend it adds the
     * status, content and request id of the pending request, if there is one, for example a
     * TIME_OUT request that can be sent again.
     */
    public void getFriendRelationship(final String uid, final SimpleResultCallback<FriendRelationship> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    boolean isFriend = isFriendInDb(uid);
                    FriendRelationship relationship = new FriendRelationship(isFriend);
                    relationship.setStaffInfo(StaffManager.getInstance().getStaffInfo(uid));
                    if (isFriend) {
                        callback.onSuccess(relationship);
                    } else {
                        FriendRequestInfo requestInfo = getFriendRequestInfoFromDb(uid);
                        if (requestInfo != null) {
                            relationship.setStatus(requestInfo.getState());
                            relationship.setContent(requestInfo.getContent());
                            relationship.setRequestId(requestInfo.getRequestId());
                        }
                        callback.onSuccess(relationship);
                    }
                }
            }
        });
    }


    /**
     * 同意好友请求
     */
    public void acceptFriendRequest(final String requestId, final BooleanCallback callback) {
        // On server success, looks up the requester by request id, refetches that friend (posting
        // the info and accept events once saved), marks the request ACCEPT locally, and reports
        // success without waiting for the refetch. A FRIEND_REQUEST_TIMEOUT failure marks the
        // request TIME_OUT, so the request list and getFriendRelationship show it that way.
        String path = String.format(ACCEPT_PATH_FORMAT, requestId);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                final String uid = getUidByRequestId(requestId);
                fetchFriend(uid, new SimpleResultCallback<FriendInfo>() {
                    @Override
                    public void onSuccessOnUiThread(FriendInfo friendInfo) {
                        RongContext.getInstance().getEventBus().post(new Event.FriendInfoEvent(friendInfo));
                        RongContext.getInstance().getEventBus().post(new Event.FriendAcceptRequestEvent(uid));
                    }
                });
                updateRequestStatus(requestId, FriendStatus.ACCEPT);
                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (errorCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                    updateRequestStatus(requestId, FriendStatus.TIME_OUT);
                }
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Resolves the configured file-transfer robot. Fails with USER_NOT_FOUND if no robot is
     * configured, returns the stored record if there is one, and otherwise looks the robot up
     * through StaffManager. With a null callback it goes to StaffManager even when a stored record
     * exists.
     */
    public void getFileTransferRobot(final ResultCallback<UserBasicInfo> callback) {
        String robotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        if (TextUtils.isEmpty(robotId)) {
            if (callback != null)
                callback.onFail(RceErrorCode.USER_NOT_FOUND);
            return;
        }
        UserBasicInfo userBasicInfo = StaffManager.getInstance().getRobotUserInfoFromDb(robotId);
        if (userBasicInfo != null && callback != null) {
            callback.onSuccess(userBasicInfo);
            return;
        }
        StaffManager.getInstance().getUserBasicInfo(robotId, new SimpleResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                if (callback != null)
                    callback.onSuccess(userBasicInfo);
            }
        });
    }


    /**
     * Returns the same value as getUnreadRequestCount.
     */
    public int getUnreadCount() {
        return getUnreadRequestCount();
    }

    /**
     * Counts rows with read_state 0 by running the query and taking the cursor's row count.
     * Returns 0 when the database is not ready.
     */
    public int getUnreadRequestCount() {
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getFriendRequestUnreadCount db is not init");
            return 0;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        String sql = "SELECT read_state\n" +
                "FROM t_friend_request \n" +
                "where read_state = 0";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Sets the state on every request row for uid in one transaction.
     */
    private void updateRequestStatusByUid(String uid, FriendStatus status) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "updateFriendRequestByUid db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "UPDATE t_friend_request SET state = ? WHERE uid = ?;";
        StatementWrapper statement = db.compileStatement(sql);
        statement.bindLong(1, status.getValue());
        statement.bindString(2, uid);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * 加好友
     */
    public void inviteFriend(final String friendId, String content, final BooleanCallback callback) {
        // Sends an invite with an optional message. When the server answers
        // FRIEND_ALREADY_CREATED, the friend is still fetched and saved locally, and the caller
        // still receives the failure code.
        Map<String, Object> value = new HashMap<>();
        value.put("id", friendId);
        value.put("content", content);
        getTaskDispatcher().getHttpClient().post(INVITE_PATH, value, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (errorCode.getValue() == RceErrorCode.FRIEND_ALREADY_CREATED.getValue()) {
                    fetchFriend(friendId, null);
                }
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Posts a FriendRequestEvent carrying the count to TaskManager's main handler, so subscribers
     * get it there whatever thread calls this.
     */
    public void notifyUnreadChanged(final int unreadRequestCount) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                RongContext.getInstance().getEventBus().post(new Event.FriendRequestEvent(unreadRequestCount));
            }
        });
    }


    /**
     * 清楚未读消息
     */
    public void clearUnreadRequests(final BooleanCallback callback) {
        // Zeroes the count, broadcasts it and marks the local rows read before calling the server.
        // A server failure is reported to the callback, but the local changes stay.
        unreadRequestCount = 0;
        notifyUnreadChanged(unreadRequestCount);
        markFriendRequestsRead();
        Map<String, Object> emptyParam = new HashMap<>();
        getTaskDispatcher().getHttpClient().put(CLEAR_UNREAD_PATH, emptyParam, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null)
                    callback.onFail(errorCode);
            }
        });
    }

    /**
     * Passes getFriendRequestListFromDb's result to the callback on the getUiHandler handler.
     */
    public void listFriendRequests(final SimpleResultCallback<List<FriendRequestInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(getFriendRequestListFromDb());
                }
            }
        });
    }

    /**
     * Checks the uid cache, loading it on first use. Returns false when the database is not ready
     * and the cache is not loaded.
     */
    public boolean isFriend(String uid) {
        List<String> uidList = getFriendUids();
        return uidList != null && uidList.contains(uid);
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first used, that is on the first
     * getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static FriendSyncTask INSTANCE = new FriendSyncTask();
    }

    /**
     * Returns the live cached list, not a copy, so a caller that changes it changes the cache. It
     * stays null when the database is not ready, and the next call tries again.
     */
    public List<String> getFriendUids() {
        if (friendUids == null) {
            if (getTaskDispatcher().getDbHelper() != null) {
                friendUids = new ArrayList<>();
                String sql = "SELECT uid FROM t_friends";
                Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    friendUids.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return friendUids;
    }


    /**
     * 更新请求状态
     */
    public void updateRequestStatus(String requestId, FriendStatus status) {
        // Sets the state of the row or rows with this requestId. An unknown id changes nothing.
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "updateFriendRequestStatus db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "UPDATE t_friend_request SET state = ? WHERE requestId = ?";
        StatementWrapper statement = db.compileStatement(sql);
        statement.bindLong(1, status.getValue());
        statement.bindString(2, requestId);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }



    // ---- the same operations under the names the screens call them by ----

    public void searchFriendByPhone(String phone, SimpleResultCallback<FriendInfo> callback) {
        // Forwards to searchFriendByMobile.
        searchFriendByMobile(phone, callback);
    }

    /**
     * Staff numbers go through the keyword staff search.
     */
    public void searchFriendByStaffNo(String staffNo, SimpleResultCallback<FriendInfo> callback) {
        searchStaffByKeyword(staffNo, callback);
    }

    /**
     * Whether uid is a friend, read on the background thread.
     */
    public void isFriend(final String uid, final ResultCallback<Boolean> callback) {
        // The callback is required here, unlike in the handler-posted methods above, and it runs
        // on the same thread as the read.
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(isFriend(uid));
            }
        });
    }

    /**
     * Forwards to isFriend(uid, callback).
     */
    public void checkFriendRelation(String uid, ResultCallback<Boolean> callback) {
        isFriend(uid, callback);
    }
}
