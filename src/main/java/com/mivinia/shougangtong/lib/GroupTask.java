/*
 * Keeps chat-group data in step between the server, the local tables t_group, t_group_member,
 * t_fav_group and t_staff, and the IM SDK's caches. Public methods send REST requests through the
 * dispatcher's HTTP client and write the results locally in their success handlers. fetchGroupInfo
 * is the hub: it saves the group row, then loads and saves the members, then pushes display names
 * into the IM cache. initialize registers a listener that turns incoming group messages into
 * deletes, refetches and EventBus events, and installs the info providers the IM kit queries.
 * keyCache, dismissedGroupIds and lastNotifyTime guard against duplicate portrait work, restored
 * dismissed groups and stale mute notices.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.message.GroupCommandMessage;
import com.mivinia.shougangtong.lib.message.GroupJoinVerifyNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.model.CreateGroupResultInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FavGroupInfo;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupInviteInfo;
import com.mivinia.shougangtong.lib.model.GroupJoinApprovalInfo;
import com.mivinia.shougangtong.lib.model.GroupJoinStatusInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberMuteInfo;
import com.mivinia.shougangtong.lib.model.GroupNoticeInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;
import com.mivinia.shougangtong.lib.model.SearchGroupInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFavGroupListInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalGroupMemberListInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalGroupUnreadCountInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalUpdateResultInfo;
import com.mivinia.shougangtong.lib.model.response.SearchGroupKeywordRepo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.RongCache;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the private constructor and SingletonHolder mean every
 * caller shares the fields below. Most database helpers follow one pattern: return early when
 * getDbHelper() is null, otherwise run one compiled statement inside a transaction. Network
 * methods mostly tell the caller first and update the database afterwards, so a caller that reads
 * the database synchronously from inside its callback can still see the rows as they were before
 * the request.
 */
public class GroupTask extends ITask {

    /**
     * Server paths. The %s slots are filled with String.format: the first with the group id and,
     * in MEMBER_PATH and GROUP_ALIAS_PATH, the second with a member id. For example GROUP_PATH
     * with group g1 becomes /groups/g1, and that one path serves GET in fetchGroupInfo and DELETE
     * in dismissGroup.
     */
    private static final String GROUPS_PATH = "/groups";
    private static final String GROUP_PATH = "/groups/%s";
    private static final String QUIT_PATH = "/groups/%s/quit";
    private static final String MY_GROUPS_PATH = "/groups/mine?offset=%d&limit=%d&type=%s";
    private static final String GROUP_DETAIL_PATH = "/groups/%s";
    private static final String NAME_PATH = "/groups/%s/name";
    private static final String PORTRAIT_PATH = "/groups/%s/portrait";
    private static final String INVITE_PATH = "/groups/%s/invite";
    private static final String REMOVE_MEMBER_PATH = "/groups/%s/remove";
    private static final String JOIN_PATH = "/groups/%s/join";
    private static final String MEMBERS_PATH = "/groups/%s/members";
    private static final String MEMBER_PATH = "/groups/%s/members/%s";

    /**
     * Read by getGroupJoinStatus to list a group's join requests as GroupJoinStatusInfo items.
     */
    private static final String RECEIVER_JOIN_PATH = "/groups/%s/receiver";

    private static final String SEARCH_PATH = "/groups/search";
    private static final String FAV_GROUPS_PATH = "/favgroups";
    private static final String FAV_GROUPS_LIST_PATH = "/favgroups";

    /**
     * Used for the POST in addFavGroups and, with a slash and the group id appended by string
     * concatenation in removeFavGroup, for the DELETE; it has no %s slot and is never passed to
     * String.format.
     */
    private static final String FAV_GROUPS_ITEM_PATH = "/favgroups";
    /**
     * Side length of a generated group avatar, converted for the screen density by
     * AvatarGenerator.toPixelSize before generation.
     */
    private static final int AVATAR_SIZE = 75;
    /**
     * Upper bound on members drawn into a generated avatar. The join/invite handler also uses it
     * as a threshold: with fewer local members than this, a newcomer lands in the avatar, so the
     * portrait is rebuilt.
     */
    private static final int AVATAR_MEMBER_COUNT = 9;
    /**
     * Prefixes joined with a group id to form keyCache keys, keeping the in-flight marker of
     * updateAndPostGroupInfo apart from that of regenerateGroupPortrait for the same group.
     */
    private static final String UPDATE_INFO_KEY_PREFIX = "updateAndPostGroupInfo";
    private static final String PORTRAIT_KEY_PREFIX = "generateGroupPortrait";
    /**
     * Sentinel id set on a bare GroupInfo and posted in a GroupInfoUpdateEvent when loading
     * members fails with the error code tested in fetchGroupInfo; the real group id travels in
     * that object's depart id field. getBeKickedGroupId exposes the sentinel so subscribers can
     * recognise the event.
     */
    private static final String BE_KICKED_GROUP_ID = "be_kicked_from_group";
    private static final String GROUP_ALIAS_PATH = "/groups/%s/members/%s/alias";
    private static final String SET_ALL_MUTE_PATH = "/groups/%s/gag/set_all_mute";
    private static final String SET_MEMBER_MUTE_PATH = "/groups/%s/gag/set_member_mute";
    /**
     * Join-approval endpoints: the unread count of pending requests and clearing that count, and
     * further below listing, approving and clearing the requests themselves.
     */
    private static final String RECEIVER_UNREAD_PATH = "/groups/receiver_unread";
    private static final String CLEAR_RECEIVER_UNREAD_PATH = "/groups/clear_receiver_unread";
    private static final String PERMISSION_PATH = "/groups/%s/permission";

    private static final String RECEIVERS_PATH = "/groups/receivers";
    private static final String APPROVE_RECEIVER_PATH = "/groups/%s/approve_receiver/%s";
    private static final String CLEAR_RECEIVER_PATH = "/groups/clear_receiver";

    /**
     * Notice endpoints; publish and delete are POSTs, while the plain notice path is a GET whose
     * result getGroupNotice stores as JSON in t_group.notice.
     */
    private static final String NOTICE_PATH = "/groups/%s/notice";
    private static final String NOTICE_PUBLISH_PATH = "/groups/%s/notice/publish";
    private static final String NOTICE_DELETE_PATH = "/groups/%s/notice/delete";
    private static final String TRANSFER_MANAGER_PATH = "/groups/%s/transfer_manager";
    /**
     * Fav-group version read from VersionHelper in onUserTypeAction and sent with the refetches
     * that incoming messages trigger. fetchFavGroupsFromServer stores the newer server version
     * through VersionHelper but does not write this field, so the field keeps the value read at
     * sync time.
     */
    private long favGroupVersion;
    /**
     * User type from the last onUserTypeAction. When it is VISITOR, the member fetches also copy
     * member rows into t_staff so their names and portraits can be found locally.
     */
    private UserType userType;

    /**
     * EventBus payload for mute changes, posted only after the group or its members have been
     * refreshed from the server. sentTime is the message's send time, so subscribers can tell
     * older notices from newer ones when they arrive out of order.
     */
    public class GroupNotifyEvent {

        private GroupNotifyMessage notifyMessage;
        private long sentTime;
        private String targetId;

        public GroupNotifyEvent(String targetId, GroupNotifyMessage notifyMessage, long sentTime) {
            this.notifyMessage = notifyMessage;
            this.sentTime = sentTime;
            this.targetId = targetId;
        }

        public String getTargetId() {
            return targetId;
        }

        public GroupNotifyMessage getNotifyMessage() {
            return notifyMessage;
        }

        public long getSentTime() {
            return sentTime;
        }
    }

    /**
     * Callbacks registered through addGroupNotifyListener. The message handler calls them
     * synchronously on a group dismiss, before that group's favourite and member rows are deleted.
     */
    public interface GroupNotifyListener {

        void onGroupNotify(GroupNotifyMessage groupNotifyMessage);
    }

    /**
     * Join-verification switch; getValue is what is stored in t_group.is_verify and what
     * setJoinVerify sends as need_join_permit.
     */
    public enum GroupJoinVerify {

        /** 关闭了加群验证 */
        VERIFY_OFF(0),

        /** 开启加群验证 */
        VERIFY_ON(1);

        private int value;

        GroupJoinVerify(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup from the stored int. Any value without a constant, such as 3, maps to
         * VERIFY_OFF instead of throwing. It overloads the built-in valueOf(String) by parameter
         * type, so both remain callable.
         */
        public static GroupJoinVerify valueOf(int value) {
            for (GroupJoinVerify iterator : GroupJoinVerify.values()) {
                if (value == iterator.getValue()) {
                    return iterator;
                }
            }
            return VERIFY_OFF;
        }
    }

    /**
     * Whole-group mute switch, stored as 0 or 1 in t_group.is_mute and sent as mute_status by
     * setAllMute.
     */
    public enum GroupMuteStatus {

        /**
         *  关闭禁言
         */
        MUTE_OFF(0),

        /** 开启禁言 */
        MUTE_ON(1);

        private int value;

        GroupMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown stored values fall back to MUTE_OFF, so an unexpected is_mute value reads as
         * unmuted.
         */
        public static GroupMuteStatus valueOf(int value) {
            for (GroupMuteStatus iterator : GroupMuteStatus.values()) {
                if (value == iterator.getValue()) {
                    return iterator;
                }
            }
            return MUTE_OFF;
        }
    }

    /**
     * Group lifecycle state stored in t_group.group_status; the constants are 0 and 2, with none
     * for 1.
     */
    public enum GroupStatus {

        NORMAL(0),

        DISMISS(2);

        private int value;

        GroupStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values without a constant, 1 included, map to NORMAL.
         */
        public static GroupStatus valueOf(int value) {
            for (GroupStatus iterator : GroupStatus.values()) {
                if (value == iterator.getValue()) {
                    return iterator;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Mute-list kind with values 0 and 1; unlike the other enums in this class it has no reverse
     * lookup from an int.
     */
    public enum MemberMuteStatusType {
        WHITE(0),
        BLACK(1);

        int value;

        MemberMuteStatusType(int v){
         this.value=v;
        }

        public int getValue(){
            return value;
        }

    }

    /**
     * Copy-on-write list, so the dismiss handler can iterate it while a listener adds or removes
     * itself without a ConcurrentModificationException; each add copies the array, which suits a
     * list that changes rarely.
     */
    private List<GroupNotifyListener> groupNotifyListeners = new CopyOnWriteArrayList<>();
    /**
     * Wall-clock time of the last onSessionStart. The mute handlers compare it with a message's
     * send time: with a session started at 1000 ms, a notice sent at 900 ms is dropped after its
     * refetch, while one sent at 1200 ms is posted. It starts at 0, so before any session every
     * notice passes.
     */
    private long lastNotifyTime = 0;

    /**
     * Ids of groups the current user dismissed, collected by the ACTION_DISMISS handler.
     * fetchGroupInfo checks it so that a fetch completing after the dismiss does not insert the
     * deleted t_group row again. Entries are only ever added, never removed.
     */
    private List<String> dismissedGroupIds = new ArrayList<>();

    /**
     * RongCache of at most 20 in-flight markers keyed by prefix plus group id. A present marker
     * means work for that group is running and a duplicate request is skipped; the marker is
     * removed when the work ends, and an evicted marker simply lets a duplicate through.
     */
    private RongCache<String, String> keyCache = new RongCache<>(20);

    /**
     *  同步本地群信息
     */
    private void syncLocalGroups() {
        // Reads every uid/version pair from t_group and asks the server for each group with its
        // local version. The callback is null, so the only effect is what fetchGroupInfo saves by
        // itself, members included, one request pair per local group.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "syncLocalGroupInfo db is not init");
            return;
        }
        // 获取本地群信息
        String sql = "select uid, version from t_group";
        // All versions are collected and the cursor closed before the loop starts, so no cursor
        // stays open while requests are issued.
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, null);
        Map<String, Integer> groupVersion = new HashMap<>();
        while (cursor.moveToNext()) {
            groupVersion.put(cursor.getString(cursor.getColumnIndex("uid")),
                    cursor.getInt(cursor.getColumnIndex("version")));
        }
        cursor.close();
        // 同步信息
        List<String> groupIds = new ArrayList<>(groupVersion.keySet());
        for (String id : groupIds) {
            Map<String, String> params = new HashMap<>();
            // The int version goes out as a decimal string, e.g. 12 becomes "12"; values come from
            // getInt, so none is null.
            String v = groupVersion.get(id) + "";
            params.put("version", v);
            DebugLog.logError(tag, "syncLocalGroupInfo : " + id + ", " + v);
            fetchGroupInfo(id, params, null);
        }
    }

    /**
     * 删除本地群成员
     *
     * @param groupId 群id
     */
    private void deleteGroupMembersFromDb(String groupId) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "clearGroupMemberFromDb db is not init");
            return;
        }
        // Removes every member row of the group in its own transaction. saveGroupMembersToDb calls
        // this before inserting a new list, and the ACTION_DISMISS handler calls it to drop a
        // dismissed group's members even when the t_group row is kept.
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "DELETE FROM t_group_member where group_id = ?";

        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 置空群组公告
     *
     * @param groupId 群id
     */
    private void clearGroupNotice(String groupId) {
        // Stores the JSON of a null notice: Gson writes the text null, and getGroupNoticeFromDb
        // turns that back into a null GroupNoticeInfo, so readers see no notice while the row
        // itself stays.
        saveGroupNoticeToDb(groupId, (GroupNoticeInfo) null);
    }

    /**
     * 刷新群管理
     *
     * @param groupId 群id
     */
    private void refreshGroupManagerFromServer(final String groupId) {
        // Refetches the group with members. On success fetchGroupInfo has already saved the whole
        // row; manager_id is then written once more and a GroupInfoUpdateEvent is posted with its
        // second argument true. Failures are only logged.
        fetchGroupInfo(groupId, (Map<String, String>) null, new ResultCallback<GroupInfo>() {

            @Override
            public void onSuccess(GroupInfo groupInfo) {
                updateGroupManagerToDb(groupInfo.getId(), groupInfo.getManagerId());
                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo, true));
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                DebugLog.logVerbose(tag, "getGroupManagerFromServer " + rceErrorCode);
            }
        });
    }

    /**
     * 获取本地群成员数量
     *
     * @param groupId 群id
     * @return 群成员数量
     */
    private int getGroupMemberCount(String groupId) {
        // Counts t_group_member rows for the group. With no database it answers 0, the same as an
        // empty group, which sends the join/invite handler down its portrait-rebuild branch.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupMemberCount db is not init");
            return 0;
        }
        int count = 0;
        String sql = "select count(*) as m_count from t_group_member where group_id = ?";
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{groupId});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("m_count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 删除本地常用群组
     *
     * @param groupId 群id
     */
    private void removeFavGroupFromDb(String groupId) {
        // Drops the group from the local favourites only; the server list is not touched, so
        // callers run this after the server has already removed or dismissed the group.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "removeFavGroupFromDb db is not init");
            return;
        }
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "DELETE FROM t_fav_group where group_id = ?";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 删除本地群组
     *
     * @param groupId 群id
     */
    private void removeGroupFromDb(String groupId) {
        // Deletes only the t_group row; member and favourite rows are removed by their own
        // helpers, and each caller chooses which of them to run.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "removeGroupFromDb db is not init");
            return;
        }
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "DELETE FROM t_group where uid = ?";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 异步获取新群头像
     *
     * @param groupId 群id
     */
    public  void updateAndPostGroupPortrait(final String groupId) {
        // Refreshes the IM group cache with the server's portrait URL exactly as returned, without
        // the validity check or avatar rebuild the provider path applies. The fetch also saves the
        // group and its members locally.
        DebugLog.logError(" updateAndPostGroupPortrait ", "group value:" + groupId);
        fetchGroupInfo(groupId, (Map<String, String>) null, new ResultCallback<GroupInfo>() {

            @Override
            public void onSuccess(GroupInfo groupInfo) {
                Group group = new Group(groupId, groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                RongCloudManager.rongIm.refreshGroupInfoCache(group);
                DebugLog.logError(" updateAndPostGroupPortrait success", "group value:" + groupInfo.toString());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                DebugLog.logVerbose(tag, "updateGroupPortrait " + rceErrorCode);

                DebugLog.logError(" updateAndPostGroupPortrait failed", "value:" + rceErrorCode);
            }
        });
    }

    /**
     * Returns the one shared instance, created when SingletonHolder is first loaded.
     */
    public static GroupTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GroupTask() {
    }

    /**
     * 获取群组的版本号
     *
     * @param groupId 群组ID
     */
    public int getGroupVersion(String groupId) {
        // Reads t_group.version for the group; a missing row or database yields 0. The join/invite
        // handler sends this value back to the server as the version parameter.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupVersion db is not init");
            return 0;
        }
        int groupVersion = 0;
        String sql = "select version from t_group where uid = ?";
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{groupId});
        if (cursor.moveToFirst()) {
            groupVersion = cursor.getInt(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return groupVersion;
    }

    public void dismissGroup(final String groupId, final BooleanCallback callback) {
        // Issues a DELETE on the group path. On success the caller is told first, then the
        // favourite and group rows are deleted; member rows stay until the ACTION_DISMISS message
        // arrives and its handler removes them.
        String path = String.format(GROUP_PATH, groupId);
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo baseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);

                removeGroupFromDb(groupId);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 退出群组
     *
     * @param groupId 群组id
     * @param callback 回调
     */
    public void quitGroup(final String groupId, final BooleanCallback callback) {
        // Posts to the quit path with no body. On success the favourite and group rows are removed
        // after the caller is told; member rows and the conversation are left to the ACTION_QUIT
        // message handling.
        String path = String.format(QUIT_PATH, groupId);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo baseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);

                removeGroupFromDb(groupId);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 更新群组头像
     *
     * @param groupId 群组id
     * @param portraitUrl 群头像地址
     * @param callback 回调
     */
    public void updateGroupPortrait(final String groupId, final String portraitUrl, final BooleanCallback callback) {
        // Sends the new URL; the server answers with the group's new version, which is saved
        // together with the URL, so a later version-based fetch compares against the updated
        // version.
        String path = String.format(PORTRAIT_PATH, groupId);
        Map<String, String> params = new HashMap<>();
        params.put("portrait_url", portraitUrl);
        getTaskDispatcher().getHttpClient().put(path, params, new HttpClientHelper.Callback<InternalUpdateResultInfo>() {

            @Override
            public void onSuccess(InternalUpdateResultInfo resultInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                saveGroupPortraitAndVersion(groupId, portraitUrl, resultInfo.getVersion());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 从本地数据库获取群公告
     *
     * @param groupId 群组id
     * @return 群公告
     */
    public GroupNoticeInfo getGroupNoticeFromDb(String groupId) {
        // The notice column holds Gson JSON written by saveGroupNoticeToDb. If the row is missing
        // or the column is null, notice stays null and Gson returns null, so callers get null both
        // for no notice and for no database.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupNoticeFromDb db is not init");
            return null;
        }
        String notice = null;
        Cursor cursor = getTaskDispatcher().getDbHelper().getWritableDatabase().rawQuery("SELECT notice FROM t_group where uid = ? ", new String[]{groupId});
        // uid is matched exactly, so at most one row is expected; if there were more, the loop
        // would keep the last one's notice.
        while (cursor.moveToNext()) {
            notice = cursor.getString(cursor.getColumnIndex("notice"));
        }
        cursor.close();
        return new Gson().fromJson(notice, GroupNoticeInfo.class);
    }

    /**
     * 更新当前用户在群里的别名
     *
     * @param alias   群成员别名
     * @param groupId 群ID
     */
    public void updateGroupAlias(final String alias, final String groupId, final BooleanCallback callback) {
        // Builds the alias path with the current IM user id; on success that same id selects the
        // t_group_member row whose galias is updated.
        String path = String.format(GROUP_ALIAS_PATH, groupId, RongCloudManager.rongIm.getCurrentUserId());
        Map<String, String> params = new HashMap<>();
        params.put("alias", alias);
        getTaskDispatcher().getHttpClient().put(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupAliasInDb(alias, groupId, RongCloudManager.rongIm.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 删除当前用户在群里的别名
     *
     * @param groupId 群ID
     * @param callback 回调
     */
    public void removeGroupAlias(final String groupId, final BooleanCallback callback) {
        // On success stores an empty string, not null, as the alias, because the local update
        // binds it with bindString; readers test with TextUtils.isEmpty, which treats both alike.
        String path = String.format(GROUP_ALIAS_PATH, groupId, RongCloudManager.rongIm.getCurrentUserId());
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupAliasInDb("", groupId, RongCloudManager.rongIm.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    @Override
    public void initialize(final Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);

        // Handles every group-related message type; returning true tells RongCloudManager the
        // message was consumed here. The member-change branch returns true directly from its
        // handled actions, and unhandled actions of a known type still return true through ret.
        RongCloudManager.getInstance().addMessageListener(new RongCloudManager.MessageReceiveListener() {

            @Override
            public boolean onReceived(final Message message, int left) {
                boolean ret = false;
                if (message.getContent() instanceof UpdateStatusMessage) {
                    ret = true;
                    UpdateStatusMessage msg = (UpdateStatusMessage) message.getContent();
                    switch (msg.getCommandType()) {
                    // A server-side change to the favourite list: refetch with the version held in
                    // favGroupVersion. The callback is null, so only the local save happens.
                    case Fav_Group_Updated:
                        fetchFavGroupsFromServer(favGroupVersion, null);
                        break;
                    case Staff_Updated:
                        // When the updated staff record is the current user, each local group
                        // whose nine most recent members include that user has its portrait
                        // refreshed, since the user's own picture may appear in it.
                        // getAllGroupsFromDb loads members for every group, so the cost grows with
                        // the number of local groups.
                        if (!TextUtils.isEmpty(msg.getId()) && msg.getId().equals(RongIM.getInstance().getCurrentUserId())) {
                            List<GroupInfo> groups = getAllGroupsFromDb();
                            for (GroupInfo group : groups) {
                                String gid = group.getId();

                                List<String> staffIds = Collections.singletonList(msg.getId());
                                if (containsInRecentMembers(gid, staffIds)) {
                                    GroupTask.this.postGroupInfoUpdate(gid, (GroupInfo) null);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else if (message.getContent() instanceof GroupNotifyMessage) {
                    ret = true;
                    final GroupNotifyMessage groupNotification = (GroupNotifyMessage) message.getContent();
                    DebugLog.logError(tag, "rcv GroupNotifyMessage : " + message.getTargetId() + ", " + groupNotification.getActionType());

                    switch (groupNotification.getActionType()) {
                    // A newly created group is learned about by refetching the favourite list
                    // rather than the group itself.
                    case ACTION_CREATE:
                        fetchFavGroupsFromServer(favGroupVersion, null);
                        break;

                    case ACTION_DISMISS:
                        // Any call running in the dismissed group is hung up first.
                        hangUpGroupCall(message.getTargetId());
                        // Listeners hear of the dismiss before the fav, member and group rows are
                        // deleted below, so they can still read them.
                        for (final GroupNotifyListener listener : groupNotifyListeners) {
                            listener.onGroupNotify(groupNotification);
                        }
                        // The conversation and its messages are removed unless the group is of
                        // CUSTOM type and someone other than the current user dismissed it. For
                        // example, a custom group dismissed by its manager stays in the other
                        // members' conversation list, while a non-custom group is cleared for
                        // everyone.
                        if (GroupInfo.GroupType.CUSTOM != groupNotification.getGroupType() || AppSession.getInstance().getCurrentUserId().equals(groupNotification.getOperatorId())) {
                            RongCloudManager.rongIm.removeConversation(message.getConversationType(), message.getTargetId(), null);
                            RongCloudManager.rongIm.clearMessages(message.getConversationType(), message.getTargetId(), null);
                        }
                        // Favourites and member rows are dropped in every case. The t_group row is
                        // deleted only when the current user is the operator, and the id then
                        // joins dismissedGroupIds so a fetch already in flight cannot write the
                        // row back.
                        removeFavGroupFromDb(message.getTargetId());
                        deleteGroupMembersFromDb(message.getTargetId());
                        String currentUid = RongIMClient.getInstance().getCurrentUserId();
                        String operatorId = groupNotification.getOperatorId();
                        if (!TextUtils.isEmpty(currentUid) && !TextUtils.isEmpty(operatorId) && operatorId.equals(currentUid)) {
                            removeGroupFromDb(message.getTargetId());
                            dismissedGroupIds.add(message.getTargetId());
                        }
                        break;

                    case ACTION_RENAME:
                        // The new name is carried in the notification's data field.
                        applyGroupRename(message.getTargetId(), groupNotification.getData());
                        break;

                    case ACTION_UPDATE_GROUP_MANAGER:
                        // Uses the group id carried inside the notification rather than the
                        // message target.
                        refreshGroupManagerFromServer(groupNotification.getGroupId());
                        break;
                    case ACTION_NOTICE_DELETE:
                        // Empties the stored notice locally; no server request is made.
                        clearGroupNotice(groupNotification.getGroupId());
                        break;
                    case ACTION_MUTE_OPEN:
                    case ACTION_MUTE_CLOSE:
                        // Mute switched on or off for the whole group: refetch so is_mute is
                        // saved, then post a GroupNotifyEvent unless the message was sent before
                        // the current session began.
                        fetchGroupInfo(message.getTargetId(), (Map<String, String>) null, new ResultCallback<GroupInfo>() {

                            @Override
                            public void onSuccess(GroupInfo groupInfo) {
                                if (message.getSentTime() < lastNotifyTime) {
                                    return;
                                }
                                EventBus.getDefault().post(new GroupNotifyEvent(message.getTargetId(), groupNotification, message.getSentTime()));
                            }

                            @Override
                            public void onFail(RceErrorCode rceErrorCode) {
                                DebugLog.logVerbose(tag, "action : " + groupNotification.getActionType() + " get group info failed");
                            }
                        });
                        break;
                    case ACTION_MUTE_ADD:
                    case ACTION_MUTE_REMOVE:
                        // Member mute changes matter only when the current user made them or is
                        // among the targets; otherwise nothing happens. The member list is
                        // refetched so mute_status rows are current before the event is posted,
                        // with the same session-start filter as above; fetch failures are ignored.
                        if (groupNotification.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())
                                || groupNotification.getTargetUserIds().contains(RongCloudManager.rongIm.getCurrentUserId())) {
                            getGroupMembersFromServer(message.getTargetId(), new ResultCallback<List<GroupMemberInfo>>() {
                                @Override
                                public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
                                    if (message.getSentTime() < lastNotifyTime) {
                                        return;
                                    }
                                    EventBus.getDefault().post(new GroupNotifyEvent(message.getTargetId(), groupNotification, message.getSentTime()));
                                }

                                @Override
                                public void onFail(RceErrorCode rceErrorCode) {

                                }
                            });
                        }
                        break;
                    default:
                        break;
                    }
                } else if (message.getContent() instanceof GroupMemberChangedNotifyMessage) {
                    ret = true;
                    final GroupMemberChangedNotifyMessage groupNotification = (GroupMemberChangedNotifyMessage) message.getContent();

                    DebugLog.logError(tag, "rcv GroupMemberChangedNotifyMessage : " + message.getTargetId() + ", " + groupNotification.getActionType());

                    // containsMe tells whether the current user is among the affected ids.
                    // conversationStatus is a feature setting that decides, in the kick and quit
                    // branches, whether the conversation is cleared at once or handled after a
                    // short delay.
                    final boolean containsMe = groupNotification.getTargetUserIds().contains(RongCloudManager.rongIm.getCurrentUserId());
                    boolean conversationStatus = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();

                    switch (groupNotification.getActionType()) {
                    case ACTION_KICK:

                        // Kicked: disable input through GroupChatForbiddenWords, hang up any call
                        // in the group, and drop the favourite.
                        if (containsMe) {
                            EventBus.getDefault().post(new Event.GroupChatForbiddenWords(message.getTargetId()));
                            hangUpGroupCall(message.getTargetId());
                            // With the setting off, the conversation is unpinned, and 200 ms later
                            // notifications are reset to NOTIFY while the conversation and t_group
                            // row are kept, since isDelete is false. The CountDownTimer only
                            // supplies the delay; onTick does nothing.
                            if (!conversationStatus) {
                                RongCloudManager.rongIm.setConversationToTop(message.getConversationType(), groupNotification.getGroupId(), false, null);
                                CountDownTimer removeTimer = new CountDownTimer(200, 200) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        setConversationNotificationStatus(false, message.getConversationType(), groupNotification.getGroupId());
                                    }
                                };
                                removeTimer.start();
                            }

                            removeFavGroupFromDb(message.getTargetId());
                        }

                        // If a removed member is among the nine most recent local members, they
                        // may be drawn in the avatar: their rows are deleted and the portrait
                        // refreshed. Otherwise the avatar is unaffected, and only the group is
                        // refetched and posted.
                        if (containsInRecentMembers(message.getTargetId(), groupNotification.getTargetUserIds())) {
                            removeGroupMembersFromDb(groupNotification.getGroupId(), groupNotification.getTargetUserIds());
                            postGroupInfoUpdate(message.getTargetId(), (GroupInfo) null);
                        } else {
                            fetchGroupInfo(message.getTargetId(), (Map<String, String>) null, new SimpleResultCallback<GroupInfo>() {

                                @Override
                                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                }
                            });
                        }

                        return true;
                    case ACTION_JOIN:
                    case ACTION_INVITE:
                        // With fewer than nine local members the newcomer will appear in the
                        // avatar, so the portrait is rebuilt from a fresh fetch. With nine or more
                        // the avatar keeps its members, and only the group is refetched with the
                        // local version and posted.
                        if (getGroupMemberCount(message.getTargetId()) < AVATAR_MEMBER_COUNT) {
                            postGroupInfoUpdate(message.getTargetId(), (GroupInfo) null);
                        } else {
                            int version = getGroupVersion(message.getTargetId());
                            Map<String, String> params = new HashMap<>();
                            params.put("version", "" + version);
                            fetchGroupInfo(message.getTargetId(), params, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                }
                            });
                        }
                        return true;
                    case ACTION_QUIT:

                        // The current user left. With the setting on, messages and conversation
                        // are removed at once, not-disturb is switched off and notifications
                        // reset, and the t_group row is deleted. With it off, the conversation is
                        // unpinned and 200 ms later setConversationNotificationStatus(true, ...)
                        // clears messages, conversation and row.
                        if (containsMe) {
                            hangUpGroupCall(message.getTargetId());
                            if (conversationStatus) {
                                RongCloudManager.rongIm.clearMessages(message.getConversationType(), groupNotification.getGroupId(), null);
                                RongCloudManager.rongIm.removeConversation(message.getConversationType(), groupNotification.getGroupId(), null);
                                ConversationInfoManager.getInstance().setConversationNotDisturb(message.getConversationType(), message.getTargetId(), false, new BooleanCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        RongCloudManager.rongIm.setConversationNotificationStatus(message.getConversationType(), message.getTargetId(), Conversation.ConversationNotificationStatus.NOTIFY,
                                                null);
                                    }
                                });

                                removeGroupFromDb(groupNotification.getGroupId());
                            } else {
                                RongCloudManager.rongIm.setConversationToTop(message.getConversationType(), groupNotification.getGroupId(), false, null);
                                CountDownTimer removeTimer = new CountDownTimer(200, 200) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        setConversationNotificationStatus(true, message.getConversationType(), groupNotification.getGroupId());
                                    }
                                };
                                removeTimer.start();
                            }

                            return true;

                        }

                        // Another member left. If they were among the nine most recent local
                        // members, the portrait is refreshed and their rows deleted; otherwise
                        // only the group is refetched and posted.
                        if (containsInRecentMembers(message.getTargetId(), groupNotification.getTargetUserIds())) {
                            postGroupInfoUpdate(message.getTargetId(), (GroupInfo) null);

                            removeGroupMembersFromDb(groupNotification.getGroupId(), groupNotification.getTargetUserIds());
                        } else {
                            fetchGroupInfo(message.getTargetId(), (Map<String, String>) null, new SimpleResultCallback<GroupInfo>() {

                                @Override
                                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                }
                            });
                        }

                        return true;
                    default:
                        break;
                    }
                } else if (message.getContent() instanceof GroupCommandMessage) {
                    ret = true;
                    GroupCommandMessage msg = (GroupCommandMessage) message.getContent();
                    DebugLog.logError("receive GroupCommandMessage ", "action type:" + msg.getActionType().name());
                    switch (msg.getActionType()) {
                    // The server changed the portrait; refetch it and put the new URL into the IM
                    // group cache.
                    case ACTION_UPDATE_PORTRAIT:
                        updateAndPostGroupPortrait(message.getTargetId());

                        break;
                    case ACTION_OPEN_JOIN_PERMIT:
                    // Join-permit changes are applied by refetching, which rewrites is_verify
                    // through saveGroupInfoToDb; no event is posted.
                    case ACTION_CLOSE_JOIN_PERMIT:
                        fetchGroupInfo(message.getTargetId(), (Map<String, String>) null, null);
                        break;
                    default:
                        break;
                    }
                } else if (message.getContent() instanceof GroupNoticeMessage) {
                    GroupNoticeMessage msg = (GroupNoticeMessage) message.getContent();
                    switch (msg.getActionType()) {
                        // A new notice: refetch and store it. When the app is in the background, a
                        // local push notification is built from the operator name, the string
                        // resource looked up by the name rce_group_notice at run time, and the
                        // notice text.
                        case ACTION_PUBLISH:
                            getGroupNotice(msg.getGroupId(), null);
                            if (SystemUtils.isInBackground(context)) {
                                PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
                                String name = context.getResources().getString(context.getResources().getIdentifier("rce_group_notice", "string", context.getPackageName()));
                                String content = context.getString(io.rong.imkit.R.string.rc_message_content_mentioned) + msg.getOperatorName() + " : " + name + " : " + msg.getContent();
                                pushNotificationMessage.setPushContent(content);
                                pushNotificationMessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
                                pushNotificationMessage.setTargetId(message.getTargetId());
                                pushNotificationMessage.setSenderId(message.getSenderUserId());
                                pushNotificationMessage.setTargetUserName(msg.getGroupName());
                                pushNotificationMessage.setObjectName(message.getObjectName());
                                pushNotificationMessage.setPushFlag("false");
                                RongPushClient.sendNotification(context, pushNotificationMessage);
                            }

                            break;

                        default:
                            break;

                    }
                    ret = true;
                } else if (message.getContent() instanceof GroupJoinVerifyNotifyMessage) {
                    GroupJoinVerifyNotifyMessage msg = (GroupJoinVerifyNotifyMessage) message.getContent();
                    // The server cleared the approval count: this control message itself is
                    // deleted from local storage and a ClearApprovalUnreadCount event is posted.
                    // Other actions of this type are consumed without effect.
                    if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD) {
                        RongCloudManager.rongIMClient.deleteMessages(new int[]{message.getMessageId()}, null);
                        EventBus.getDefault().post(new Event.ClearApprovalUnreadCount());
                    }
                    ret = true;
                }
                return ret;
            }
        });


        // Returns null at once and fills the IM group cache later. The refresh fetches the group
        // with members, then uses the server portrait when isValidPortraitUrl accepts it, builds
        // an avatar from the members otherwise, or sets an empty portrait Uri when there are no
        // members.
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {

            @Override
            public Group getGroupInfo(final String groupId) {
                GroupTask.getInstance().refreshGroupInfo(groupId, new ResultCallback<GroupInfo>() {

                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        boolean exist = isValidPortraitUrl(groupInfo.getPortraitUrl());
                        DebugLog.logInfo(tag, "groupInfoProvider: " + groupId + ", url = " + groupInfo.getPortraitUrl() + ", exist = " + exist);
                        if (!exist) {
                            if (groupInfo.getMembers() == null || groupInfo.getMembers().size() == 0) {
                                Group group = new Group(groupId, groupInfo.getName(), Uri.parse(""));
                                RongCloudManager.rongIm.refreshGroupInfoCache(group);
                            } else {
                                regenerateGroupPortrait(groupInfo);
                            }

                        } else {
                            Group group = new Group(groupId, groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                            RongCloudManager.rongIm.refreshGroupInfoCache(group);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode rceErrorCode) {
                        DebugLog.logVerbose(tag, "GroupInfoProvider : " + rceErrorCode);
                    }
                });
                return null;
            }
        }, true);

        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {

            @Override
            public GroupUserInfo getGroupUserInfo(final String groupId, final String userId) {
                // Empty group or user ids are answered with null and nothing is fetched.
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
                    DebugLog.logVerbose(tag, "groupId or userId can't be null");
                    return null;
                }

                DebugLog.logInfo(tag, "getGroupUserInfo: " + groupId + ", user = " + userId);

                // Also returns null and updates the IM cache asynchronously. Priority is the staff
                // alias, then a nickname already in the IM cache, then the staff name, then the
                // bare user id; a cached nickname is re-submitted unchanged.
                StaffManager.getInstance().getUserBasicInfo(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        super.onFailOnUiThread(rceErrorCode);
                    }

                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                            GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, userId, staffInfo.getAlias());
                            RongCloudManager.rongIm.refreshGroupUserInfoCache(groupUserInfo);
                        } else {
                            GroupUserInfo info = RongUserInfoManager.getInstance().getGroupUserInfo(groupId, userId);
                            if (info == null || TextUtils.isEmpty(info.getNickname())) {
                                if (!TextUtils.isEmpty(staffInfo.getName())) {
                                    RongCloudManager.rongIm.refreshGroupUserInfoCache(new GroupUserInfo(groupId, userId, staffInfo.getName()));
                                } else {
                                    RongCloudManager.rongIm.refreshGroupUserInfoCache(new GroupUserInfo(groupId, userId, staffInfo.getUserId()));
                                }
                            } else {
                                RongCloudManager.rongIm.refreshGroupUserInfoCache(info);
                            }

                        }
                    }
                });


                return null;
            }
        }, true);

        RongIM.setGroupMemberInfoProvider(new RongIM.GroupMemberInfoProvider() {
            @Override
            public GroupUserInfo getGroupMemberInfo(String groupId, String userId) {
                // Answers synchronously from the local database. getGroupMemberFromDb never
                // returns null, so with no matching row the name comes from an empty object's
                // member id field.
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
                    DebugLog.logVerbose(tag, "groupId or userId can't be null");
                    return null;
                }

                DebugLog.logInfo(tag, "getGroupUserInfo: " + groupId + ", user = " + userId);

                GroupMemberInfo groupMemberInfo = getGroupMemberFromDb(groupId, userId);

                // Priority here is the group nickname, then the staff name, then the member id;
                // the staff alias is not consulted, unlike the other two providers.
                String memberName = groupMemberInfo.getMemberId();

                if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                    memberName = groupMemberInfo.getNickName();
                } else if (!TextUtils.isEmpty(groupMemberInfo.getName())) {
                    memberName = groupMemberInfo.getName();
                }

                return new GroupUserInfo(groupId, userId, memberName);
            }
        }, true);
    }

    /**
     * 更新本地数据库中的群头像
     *
     * @param groupId 群组id
     * @param portraitUrl 群组头像
     */
    public void updateLocalGroupPortrait(String groupId, String portraitUrl) {
        // Writes only portrait_url and leaves version alone. Empty or null URLs return before any
        // write, and an SQLException is caught and printed rather than thrown to the caller.
        try {
            DatabaseHelper db = getTaskDispatcher().getDbHelper();
            if (db == null) {
                DebugLog.logVerbose(tag, "updateLocalGroupPortrait db is not init");
                return;
            }
            if (TextUtils.isEmpty(portraitUrl)) {
                DebugLog.logDebug(tag, "updateLocalGroupPortrait null");
                return;
            }
            DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
            String sql = "UPDATE t_group SET portrait_url = ? where uid = ? ";
            database.beginTransaction();
            StatementWrapper statement = database.compileStatement(sql);
            statement.bindString(1, portraitUrl);
            statement.bindString(2, groupId);
            statement.executeUpdateDelete();
            statement.close();
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the keyword as a one-element list under keywords. An empty or null result is reported
     * as onSuccess(null); otherwise buildSearchResults fetches each hit before answering.
     */
    public void searchGroupsByKeyword(final String keyword, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        Map<String, Object> parmas = new HashMap<>();

        List<String> keywords = new ArrayList<>();
        keywords.add(keyword);

        parmas.put("keywords", keywords);
        getTaskDispatcher().getHttpClient().post(SEARCH_PATH, parmas, new HttpClientHelper.Callback<List<SearchGroupKeywordRepo>>() {

            @Override
            public void onSuccess(List<SearchGroupKeywordRepo> searchGroupInfoList) {
                if (callback != null) {
                    if (searchGroupInfoList != null && searchGroupInfoList.size() > 0) {
                        buildSearchResults(searchGroupInfoList, callback);
                    } else {
                        callback.onSuccess(null);
                    }

                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void getGroupInfoAsync(final String groupId, final ResultCallback<GroupInfo> callback) {
        // Runs on the dispatcher's UI handler: a local row is returned with its members when
        // present; otherwise the server fetch answers the callback, which may be null.
        this.getTaskDispatcher().getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                GroupInfo groupInfo = GroupTask.this.getGroupInfoFromDb(groupId);

                DebugLog.logInfo(tag, "groupInfoProvider: getGroupInfo:" + groupId + ", dbIsNull " + (groupInfo == null));

                if (groupInfo == null) {
                    fetchGroupInfo(groupId, (Map<String, String>) null, callback);
                } else if (callback != null) {
                    callback.onSuccess(groupInfo);
                    DebugLog.logInfo(tag, "groupInfoProvider: getGroupInfo:" + groupId + ", data:" + groupInfo.toString());
                }
            }
        });
    }

    /**
     * Resets notifications to NOTIFY; with isDelete true also clears messages, removes the
     * conversation and deletes the t_group row. Called after the 200 ms delay in the kick and quit
     * handlers.
     */
    private void setConversationNotificationStatus(boolean isDelete, Conversation.ConversationType conType, String groupId) {

        RongCloudManager.rongIm.setConversationNotificationStatus(conType, groupId, Conversation.ConversationNotificationStatus.NOTIFY, null);
        if (isDelete) {
            RongCloudManager.rongIm.clearMessages(conType, groupId, null);
            RongCloudManager.rongIm.removeConversation(conType, groupId, null);
            removeGroupFromDb(groupId);
        }
    }

    /**
     * Reads the groups with their members on the UI handler; with a null callback nothing is
     * posted. Ids without a local row are simply absent, and order follows the query rather than
     * the given list.
     */
    public void getGroupInfosAsync(final List<String> groupIds, final ResultCallback<List<GroupInfo>> callback) {

        if (callback != null) {
            getTaskDispatcher().getUiHandler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onSuccess(getGroupInfosFromDb(groupIds, true));
                }
            });
        }
    }

    /**
     * Local value only; null means the group is not stored locally, which is distinct from
     * MUTE_OFF.
     */
    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            return groupInfo.getGroupMuteStatus();
        }
        return null;
    }

    /**
     * 更新群信息和群头像
     *
     * @param groupId 群组Id
     */
    void postGroupInfoUpdate(String groupId, GroupInfo info) {
        // Passes a null message to updateAndPostGroupInfo; with null info a server fetch follows,
        // with given info only the portrait check runs.
        updateAndPostGroupInfo(groupId, null ,info);
    }

    /**
     * 群名称变更后更新本地数据、缓存并发送改名事件
     *
     * @param groupId 群组id
     * @param name 新的群名称
     */
    private void applyGroupRename(String groupId, String name) {
        // The old row is read before the new name is written. If its portrait URL is valid, only
        // the IM cache gets the new name; otherwise the name is set on the loaded info and the
        // portrait path runs, or a server fetch when the group is not local. GroupUpdateNameEvent
        // is posted in every case.
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        updateGroupNameToDb(groupId, name);
        if (groupInfo != null && isValidPortraitUrl(groupInfo.getPortraitUrl())) {
            Group group = new Group(groupId, name, Uri.parse(groupInfo.getPortraitUrl()));
            RongCloudManager.rongIm.refreshGroupInfoCache(group);
        } else {
            if (groupInfo != null) {
                groupInfo.setName(name);
            }
            postGroupInfoUpdate(groupId, groupInfo);
        }
        DebugLog.logInfo(tag, "GroupTask-updateAndPostGroupName-postNameChangeEvent:" + name);
        EventBus.getDefault().post(new Event.GroupUpdateNameEvent(name, groupId));
    }

    /**
     * 挂断指定群组的通话
     */
    private void hangUpGroupCall(String groupId) {
        // Hangs up only when the current call's target is this group; calls with other targets, or
        // no call at all, are left alone.
        RongCallSession callSession = RongCallClient.getInstance().getCallSession();
        if (callSession != null && groupId != null && groupId.equals(callSession.getTargetId())) {
            RongCallClient.getInstance().hangUpCall(callSession.getCallId());
        }
    }

    /**
     * 头像地址是否可用：本地文件需存在，网络地址需以http开头
     *
     * @param url 头像地址
     * @return 是否可用
     */
    public boolean isValidPortraitUrl(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
            if (url.toLowerCase().startsWith("file://")) {
                return new File(url.substring(7)).exists();
            }
            return url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https");
        }
        return false;
    }

    /**
     * 更新群组名称
     *
     * @param groupId 群组id
     * @param name 群组名称
     * @param callback 异步回调
     */
    public void updateGroupName(final String groupId, final String name, final BooleanCallback callback) {
        // On success the caller is told, then t_group.name is updated. The pinyin columns keep the
        // old name's values until the next full save of the group, so pinyin search still matches
        // the old name meanwhile.
        String path = String.format(NAME_PATH, groupId);
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        getTaskDispatcher().getHttpClient().put(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                updateGroupNameToDb(groupId, name);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 更新群详细信息和群头像
     *
     * @param groupId 群信息Id
     * @param msg 收到的消息
     * @param info 群组信息，可能为空
     */
    private void  updateAndPostGroupInfo(final String groupId, final Message msg, final GroupInfo info) {
        // v2 is the version of the supplied info, or -1 when none is supplied.
        int v2 = -1;
        if (info != null) {
            v2 = info.getVersion();
        }

        // v1 is the in-flight marker for this group; the request is skipped when a marker exists
        // and is not lower than v2.
        String v1 = keyCache.get(UPDATE_INFO_KEY_PREFIX + groupId);

        DebugLog.logInfo(tag, "updateAndPostGroupInfo : groupId = " + groupId + ", groupInfo = " + info + ", v1 = " + v1 + ", v2 = " + v2);

        // Trace: a first call with null info finds no marker, stores "-1" and fetches. A second
        // null-info call meanwhile sees -1 >= -1 and returns. A call with info of version 5 sees
        // -1 >= 5 false and proceeds, storing "-1" again because it copies the old marker.
        if (v1 != null && Integer.parseInt(v1) >= v2) {
            DebugLog.logDebug(tag, "ignore updateAndPostGroupInfo request : " + groupId + ", v1 = " + v1 + ", v2 = " + v2);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("version", v2 + "");
        // The stored marker is the previous value or "-1", never v2, so concurrent callers with
        // supplied info are compared against -1.
        keyCache.put(UPDATE_INFO_KEY_PREFIX + groupId, v1 == null ? "-1" : v1);

        // With no info, fetch the group with members, then use the server portrait when valid or
        // rebuild it, and clear the marker on success or failure so later updates are not blocked.
        if (info == null) {
            fetchGroupInfo(groupId, params, new ResultCallback<GroupInfo>() {

                @Override
                public void onSuccess(GroupInfo info) {
                    boolean exist = isValidPortraitUrl(info.getPortraitUrl());

                    if (!exist) {
                        regenerateGroupPortrait(info);
                    } else {
                        Group group = new Group(groupId, info.getName(), Uri.parse(info.getPortraitUrl()));
                        RongCloudManager.rongIm.refreshGroupInfoCache(group);
                    }

                    keyCache.remove(UPDATE_INFO_KEY_PREFIX + groupId);
                }

                @Override
                public void onFail(RceErrorCode rceErrorCode) {
                    keyCache.remove(UPDATE_INFO_KEY_PREFIX + groupId);
                }
            });
        } else {
            // With info in hand no fetch is made; only an invalid portrait triggers a rebuild, and
            // the marker is cleared at once.
            boolean exist = isValidPortraitUrl(info.getPortraitUrl());
            if (!exist) {
                regenerateGroupPortrait(info);
            }
            keyCache.remove(UPDATE_INFO_KEY_PREFIX + groupId);
        }
    }

    /**
     * 重新创建群头像
     *
     * @param info 群信息
     */
    private synchronized void regenerateGroupPortrait(final GroupInfo info) {
        // synchronized, with a per-group marker holding the group version: a second call for the
        // same group while generation runs returns immediately, whatever version it carries. The
        // avatar cache for the group is cleared so the generator draws the image anew.
        String v = keyCache.get(PORTRAIT_KEY_PREFIX + info.getId());

        DebugLog.logError(tag, "replaceGroupPortrait :" + info.getId() + ", v = " + v + ", groupVersion = " + info.getVersion());

        if (v == null) {
            keyCache.put(PORTRAIT_KEY_PREFIX + info.getId(), info.getVersion() + "");
        } else {
            return;
        }

        AvatarGenerator.clearAvatarCache(info.getId());
        // On success the file URI is set on the info and a GroupInfoUpdateEvent is posted; both
        // callbacks remove the marker so later changes can rebuild again.
        generateAndRefreshGroupPortrait(info, new SimpleResultCallback<Uri>() {
            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                super.onFailOnUiThread(rceErrorCode);
                keyCache.remove(PORTRAIT_KEY_PREFIX + info.getId());
            }

            @Override
            public void onSuccessOnUiThread(Uri uri) {
                info.setPortraitUrl(uri.toString());
                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(info));
                keyCache.remove(PORTRAIT_KEY_PREFIX + info.getId());
            }
        });
    }

    /**
     * 同步用户的常用群组数据
     */
    @Override
    public void onUserTypeAction(UserType userType, final ITask.TaskCallback callback) {
        // Without a database the sync is reported as failed with UNKNOWN and version 0, and no
        // request is sent.
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.logVerbose(tag, "onPrepareSyncData db is not init");
            getTaskDispatcher().onSyncResult(callback, GroupTask.this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        this.userType = userType;

        // Fetches favourites since the stored version, then starts a fetch of each favourite group
        // with no callback, and reports success with favGroupVersion. The sync result does not
        // wait for those group fetches.
        favGroupVersion = VersionHelper.getVersion(this.getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FAV_GROUP);
        fetchFavGroupsFromServer(favGroupVersion, new ResultCallback<List<FavGroupInfo>>() {

            @Override
            public void onSuccess(List<FavGroupInfo> list) {
                if (list != null) {
                    DebugLog.logError(tag, "getFavGroups : favGroupSize = " + list.size());
                    for (FavGroupInfo groupInfo : list) {
                        GroupTask.this.fetchGroupInfo(groupInfo.getId(), (Map<String, String>) null, null);
                    }
                }

                getTaskDispatcher().onSyncResult(callback, GroupTask.this, favGroupVersion, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                DebugLog.logDebug(tag, "FavGroups : " + rceErrorCode);

                getTaskDispatcher().onSyncResult(callback, GroupTask.this, favGroupVersion, rceErrorCode);
            }
        });

        // Runs right after the favourites request is started, not after it completes, refreshing
        // every group already stored locally.
        syncLocalGroups();
    }

    /**
     * 获取群用户昵称
     *
     * @param groupId 群id
     * @param staffId 员工id
     * @param callback 本地没有昵称时，返回服务器获取的用户基本信息
     * @return 用户别名
     */
    public String getGroupUserNickName(String groupId, String staffId, final SimpleResultCallback<UserBasicInfo> callback) {
        // Empty ids give an empty string and no lookup.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(staffId)) {
            return "";
        }

        String userName;
        // Returns synchronously a cached IM nickname, else the staff alias or group nickname from
        // resolveMemberNickName with "" as fallback. Only when that is empty does it also fetch
        // the user's basic info and hand it to callback, which must then be non-null; the return
        // value stays "".
        GroupUserInfo groupUserInfo = RongContext.getInstance().getGroupUserInfoFromCache(groupId, staffId);
        // 获取缓存的群用户信息
        if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {
            userName = groupUserInfo.getNickname();
        } else {
            // 获取群用户信息
            userName = resolveMemberNickName(groupId, staffId, "");
            if (TextUtils.isEmpty(userName)) {
                StaffManager.getInstance().fetchUserBasicInfo(staffId, new SimpleResultCallback<UserBasicInfo>() {
                    @Override
                    public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                        callback.onSuccess(userBasicInfo);
                    }
                });
            }
        }
        return userName;
    }

    /**
     * 根据群id查找所有的群成员
     *
     * @param groupId 群id
     */
    public List<GroupMemberInfo> getGroupMembersFromDb(String groupId) {
        // Returns null, not an empty list, when the group has no rows or there is no database.
        // Rows come newest create_dt first, ties broken by insertion id ascending.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupMembersFromDb db is not init");
            return null;
        }
        DatabaseWrapper sqLiteDatabase = getTaskDispatcher().getDbHelper().getWritableDatabase();
        List<GroupMemberInfo> groupMemberInfos = null;
        String sql = "SELECT staff_id,\n       gorder,\n       galias,\n       mute_status,\n       t_staff.portrait_url AS portrait_url,\n       t_staff.name AS name,\n       t_staff.alias AS salias,\n       t_depart.depart_path,\n       t_depart.name as dname,\n       t_staff.executive_level as executive_level\nFROM t_group_member\nLEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\nLEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\nWHERE t_group_member.group_id = ?\nORDER BY t_group_member.create_dt DESC, t_group_member._id ASC";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});

        if (cursor.moveToFirst()) {
            groupMemberInfos = new ArrayList<>();
            do {
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
                groupMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
                groupMemberInfo.setName(cursor.getString(cursor.getColumnIndex("name")));

                // A non-empty staff alias can be pushed into the IM group-user cache while the
                // rows are read.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias"))) && !(cursor.getString(cursor.getColumnIndex("salias"))).equals(groupMemberInfo.getAlias())) {
                    GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, cursor.getString(cursor.getColumnIndex("staff_id")),
                            (cursor.getString(cursor.getColumnIndex("salias"))));
                    RongCloudManager.rongIm.refreshGroupUserInfoCache(groupUserInfo);
                }
                groupMemberInfo.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("galias")));

                // A group nickname is pushed only when the staff alias is empty, so the alias
                // keeps priority in the IM cache.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("galias"))) && TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))) {
                    GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, cursor.getString(cursor.getColumnIndex("staff_id")),
                            (cursor.getString(cursor.getColumnIndex("galias"))));
                    RongCloudManager.rongIm.refreshGroupUserInfoCache(groupUserInfo);
                }

                // Unknown mute values read as NORMAL; executive is true only when executive_level
                // is exactly 1.
                groupMemberInfo.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
                groupMemberInfo.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));

                groupMemberInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
                groupMemberInfo.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
                groupMemberInfo.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);

                groupMemberInfos.add(groupMemberInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupMemberInfos;
    }

    /**
     * 从本地数据库查找单个群成员
     *
     * @param groupId 群id
     * @param staffId 成员id
     * @return 群成员信息，找不到时各字段为空
     */
    public GroupMemberInfo getGroupMemberFromDb(String groupId, String staffId) {
        // Never returns null: with no database or no row, the fresh object comes back with unset
        // fields. Unlike getGroupMembersFromDb it does not read executive_level and leaves the IM
        // cache alone.
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupMemberFromDb db is not init");
            return groupMemberInfo;
        }
        String sql = "SELECT staff_id,\n       gorder,\n       galias,\n       mute_status,\n       t_staff.portrait_url AS portrait_url,\n       t_staff.name AS name,\n       t_staff.alias AS salias,\n       t_depart.depart_path,\n       t_depart.name as dname\nFROM t_group_member\nLEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\nLEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\nWHERE t_group_member.group_id = ? AND t_group_member.staff_id = ?\nORDER BY t_group_member.create_dt DESC, t_group_member._id ASC";
        Cursor cursor = getTaskDispatcher().getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{groupId, staffId});
        if (cursor.moveToFirst()) {
            groupMemberInfo.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
            groupMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            groupMemberInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            groupMemberInfo.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
            groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
            groupMemberInfo.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
            groupMemberInfo.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
            groupMemberInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            groupMemberInfo.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
        }
        cursor.close();
        return groupMemberInfo;
    }

    /**
     * 根据群id查找所有的群成员
     *
     * @param groupId  群组id
     */
    public void getGroupMembersFromServer(final String groupId, final ResultCallback<List<GroupMemberInfo>> callback) {
        // The data list is reversed before saving. Members are first inserted into t_staff, where
        // existing rows are ignored, then the group's member rows are replaced as a whole.
        String path = String.format(MEMBERS_PATH, groupId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<InternalGroupMemberListInfo>() {

            @Override
            public void onSuccess(InternalGroupMemberListInfo groupMembersGsonInfo) {
                if (groupMembersGsonInfo.getData() != null) {
                    Collections.reverse(groupMembersGsonInfo.getData());
                    saveMembersToDb(groupMembersGsonInfo.getData());
                    saveGroupMembersToDb(groupId, groupMembersGsonInfo.getData());
                }

                // For visitors the t_staff insert runs a second time; with INSERT OR IGNORE that
                // pass adds nothing the first did not.
                if (UserType.VISITOR.equals(userType) && groupMembersGsonInfo.getData() != null) {
                    saveMembersToDb(groupMembersGsonInfo.getData());
                }

                // A null data field reaches the callback as null, and nothing is saved in that
                // case.
                if (callback != null) {
                    callback.onSuccess(groupMembersGsonInfo.getData());
                }

            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });

    }

    /**
     * 异步从服务器获取群成员
     *
     * @param groupId  群组id
     * @param callback 回调
     */
    public void getGroupMembersAsync(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback) {
        // With a null callback no request is made at all.
        getTaskDispatcher().getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    getGroupMembersFromServer(groupId, callback);
                }
            }
        });
    }

    /**
     * 获取入群申请状态
     *
     * @param groupId  群组id
     * @param callback 回调
     */
    public void getGroupJoinStatus(String groupId, final ResultCallback<List<GroupJoinStatusInfo>> callback) {
        // Passes the server list through unchanged; nothing is stored locally.
        String path = String.format(RECEIVER_JOIN_PATH, groupId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<List<GroupJoinStatusInfo>>() {

            @Override
            public void onSuccess(List<GroupJoinStatusInfo> joinStatusInfos) {
                if (callback != null) {
                    callback.onSuccess(joinStatusInfos);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 重新生成群组头像
     *
     * @param info     群组信息
     * @param callback 回调接口
     */
    public void generateAndRefreshGroupPortrait(final GroupInfo info, final SimpleResultCallback<Uri> callback) {
        DebugLog.logInfo(tag, "generateAndRefreshGroupPortrait :" + info.getId());
        // Fails with GROUP_MEMBER_NOT_FOUND when there are no members, without touching the avatar
        // cache or database.
        if (info.getMembers() == null || info.getMembers().size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
            }

            DebugLog.logVerbose(tag, "group member empty : " + info.getId());
            return;
        }

        // Reverses the list returned by info.getMembers(), then takes up to nine. With twelve
        // members m1..m12 in that list, the avatar is built from m12 down to m4.
        List<UserInfo> users = new ArrayList<>();
        int index = 0;
        Collections.reverse(info.getMembers());
        for (GroupMemberInfo member : info.getMembers()) {
            // Members without a portrait URL pass a null Uri to the generator.
            users.add(new UserInfo(member.getMemberId(), member.getName(), TextUtils.isEmpty(member.getPortraitUrl()) ? null : Uri.parse(member.getPortraitUrl())));

            index++;

            if (index >= AVATAR_MEMBER_COUNT) {
                break;
            }
        }

        // On success the file URI is written to t_group.portrait_url, reported to callback, and
        // put into the IM cache under the group's name; generator errors are reported as
        // NETWORK_ERROR.
        AvatarGenerator.getInstance().generateAvatar(info.getId(), AvatarGenerator.toPixelSize(context, AVATAR_SIZE), new AvatarGenerator.AvatarCallback() {

            @Override
            public void onAvatarGenerated(Bitmap bitmap, File file) {
                Uri uri = Uri.fromFile(file);

                updateLocalGroupPortrait(info.getId(), uri.toString());

                if (callback != null) {
                    callback.onSuccess(uri);
                }

                Group group = new Group(info.getId(), info.getName(), uri);
                RongCloudManager.rongIm.refreshGroupInfoCache(group);
                DebugLog.logError(tag, "assembleAvatar : " + file);
            }

            @Override
            public void onError() {
                DebugLog.logVerbose(tag, "assembleAvatar error");

                if (callback != null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }
        }, users);
    }

    /**
     * 刷新群组头像
     *
     * @param groupId  群组id
     * @param callback 回调接口
     */
    public void refreshGroupPortrait(String groupId, final SimpleResultCallback<Uri> callback) {
        // Refetches the group; an invalid portrait URL leads to avatar generation, a valid one is
        // reported and cached directly. In the valid branch callback is used without a null check,
        // so it must be supplied.
        refreshGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }

            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                if (!isValidPortraitUrl(groupInfo.getPortraitUrl())) {
                    generateAndRefreshGroupPortrait(groupInfo, callback);
                } else {
                    callback.onSuccessOnUiThread(Uri.parse(groupInfo.getPortraitUrl()));

                    Group group = new Group(groupInfo.getId(), groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                    RongCloudManager.rongIm.refreshGroupInfoCache(group);
                }
            }
        });
    }

    /**
     * 是否常用群组
     *
     * @param groupId  群组Id
     * @param callback 回调
     */
    public void isFavGroup(final String groupId, final SimpleResultCallback<Boolean> callback) {
        // Passes -1 instead of the stored version, then scans the returned list for the id. The
        // fetch also saves the returned favourites and version locally as a side effect.
        this.fetchFavGroupsFromServer(-1L, new SimpleResultCallback<List<FavGroupInfo>>() {

            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> favGroupInfos) {
                boolean ret = false;
                // 查询是否为常用群组
                if (favGroupInfos != null) {
                    for (FavGroupInfo friendInfo : favGroupInfos) {
                        if (friendInfo.getId().equals(groupId)) {
                            ret = true;
                            break;
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccessOnUiThread(ret);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFailOnUiThread(rceErrorCode);
                }
            }
        });
    }

    /**
     * 获取本地常用群组列表
     *
     * @param callback 回调，返回常用群组列表
     */
    public void getFavGroups(final SimpleResultCallback<List<FavGroupInfo>> callback) {
        // Local list only, read on the UI handler; no server call.
        getTaskDispatcher().getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                List<FavGroupInfo> groupInfoList = getFavGroupsFromDb();
                if (callback != null) {
                    callback.onSuccess(groupInfoList);
                }
            }
        });
    }

    private void fetchFavGroupsFromServer(long version, final ResultCallback<List<FavGroupInfo>> callback) {

        final DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        // Without a database it returns without calling the callback at all.
        if (dbHelper == null) {
            DebugLog.logVerbose(tag, "getFavGroupsFromServer db is not init");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("version", version + "");

        getTaskDispatcher().getHttpClient().get(FAV_GROUPS_LIST_PATH, params, new HttpClientHelper.Callback<InternalFavGroupListInfo>() {

            @Override
            public void onSuccess(InternalFavGroupListInfo response) {
                // Returned favourites are upserted and the server version stored; rows the server
                // no longer lists are not deleted here. A null response is reported as null.
                if (response != null) {
                    if (response.getData() != null) {
                        saveFavGroupsToDb(response.getData());
                        VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FAV_GROUP, response.getVersion());
                    }

                    if (callback != null) {
                        callback.onSuccess(response.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 添加到常用群组
     *
     * @param ids 群组Id
     * @param callback 回调
     */
    public void addFavGroups(final List<String> ids, final BooleanCallback callback) {
        // On success the ids are stored locally before the caller is told; this insert writes only
        // group_id.
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        getTaskDispatcher().getHttpClient().post(FAV_GROUPS_ITEM_PATH, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo baseInfo) {
                saveFavGroupIdsToDb(ids);

                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 创建群组
     *
     * @param name 群组名
     * @param portraitUrl 群头像地址
     * @param memberIds 群成员id列表
     * @param callback 成功时返回新群组id
     */
    public void createGroup(String name, String portraitUrl, List<String> memberIds, final SimpleResultCallback<String> callback) {
        // Sends the CUSTOM type as its ordinal. The success handler starts a background fetch of
        // the new group and reports the id at once, so the group may not yet be stored locally
        // when the caller receives it.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("portrait_url", portraitUrl);
        params.put("member_ids", memberIds);
        params.put("type", GroupInfo.GroupType.CUSTOM.ordinal());
        getTaskDispatcher().getHttpClient().post(GROUPS_PATH, params, new HttpClientHelper.Callback<CreateGroupResultInfo>() {

            @Override
            public void onSuccess(CreateGroupResultInfo resultInfo) {
                String groupId = resultInfo.getId();
                fetchGroupInfo(groupId, (Map<String, String>) null, null);
                if (callback != null) {
                    callback.onSuccess(groupId);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 邀请成员入群
     *
     * @param groupId 群组id
     * @param memberIds 成员id列表
     * @param callback 回调
     */
    public void addGroupMembers(final String groupId, final List<String> memberIds, final SimpleResultCallback<GroupInviteInfo> callback) {
        // Returns the server's invite result without touching local tables; member rows change
        // when the join or invite notification arrives and its handler refetches.
        String path = String.format(INVITE_PATH, groupId);
        Map<String, Object> params = new HashMap<>();
        params.put("ids", memberIds);
        DebugLog.logError(tag, "addMemberToGroup groupId = " + groupId);
        getTaskDispatcher().getHttpClient().post(path, params, new HttpClientHelper.Callback<GroupInviteInfo>() {

            @Override
            public void onSuccess(GroupInviteInfo inviteInfo) {
                if (callback != null) {
                    callback.onSuccess(inviteInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 移除群成员
     *
     * @param groupId 群组id
     * @param memberIds 成员id列表
     * @param callback 回调
     */
    public void removeGroupMembers(final String groupId, final List<String> memberIds, final BooleanCallback callback) {
        // On success the members' rows for this group are deleted locally after the caller is
        // told.
        Map<String, Object> params = new HashMap<>();
        params.put("ids", memberIds);
        String path = String.format(REMOVE_MEMBER_PATH, groupId);
        getTaskDispatcher().getHttpClient().post(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeGroupMembersFromDb(groupId, memberIds);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 发布群公告
     *
     * @param groupId 群组id
     * @param title 群公告标题
     * @param content 群公告内容
     * @param callback 发布结果回调
     */
    public void publishGroupNotice(String groupId, String title, String content, final BooleanCallback callback) {
        // Nothing is stored here; the local notice is updated by the ACTION_PUBLISH message
        // handler through getGroupNotice.
        String path = String.format(NOTICE_PUBLISH_PATH, groupId);
        Map<String, String> datas = new HashMap<>();
        datas.put("title", title);
        datas.put("content", content);

        getTaskDispatcher().getHttpClient().post(path, datas, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 获取群公告
     *
     * @param groupId 群组id
     * @param callback 查询结果回调
     */
    public void getGroupNotice(final String groupId, final SimpleResultCallback<GroupNoticeInfo> callback) {
        String path = String.format(NOTICE_PATH, groupId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<GroupNoticeInfo>() {
            @Override
            public void onSuccess(GroupNoticeInfo groupNoticeInfo) {
                if (callback != null) {
                    callback.onSuccess(groupNoticeInfo);
                }
                // The callback runs before the notice JSON is written, so it must not expect
                // getGroupNoticeFromDb to reflect the new notice yet.
                saveGroupNoticeToDb(groupId, groupNoticeInfo);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     *  删除群公告
     *
     * @param groupId  群组id
     * @param callback 删除结果回调
     */
    public void deleteGroupNotice(final String groupId, final BooleanCallback callback) {
        // Clears the local notice before reporting success, so the callback already sees no notice
        // in the database.
        String path = String.format(NOTICE_DELETE_PATH, groupId);

        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                clearGroupNotice(groupId);

                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 加群请求
     *
     * @param groupId  群组id
     * @param callback 请求结果异步回调
     * @param joinInfo 入群信息
     */
    public void joinGroup(final String groupId, String joinInfo, final BooleanCallback callback) {
        // On success the group is fetched in the background so its row and members are saved; the
        // callback does not wait for that fetch.
        String path = String.format(JOIN_PATH, groupId);
        Map<String, String> datas = new HashMap<>();
        datas.put("join_info", joinInfo);
        getTaskDispatcher().getHttpClient().post(path, datas, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                DebugLog.logError(tag, "join success");

                if (callback != null) {
                    callback.onSuccess(true);
                }

                fetchGroupInfo(groupId, (Map<String, String>) null, null);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                DebugLog.logError(tag, "join fail errorCode :" + rceErrorCode + "---" + rceErrorCode.getMessage());
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });

    }

    /**
     * 获取群成员信息并保存到本地
     *
     * @param groupId  群组Id
     * @param memberId 成员Id
     * @param callback 获取结果异步回调
     */
    public void getGroupMember(final String groupId, final String memberId, final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        // Saves the member row, keyed by the member's mid. For visitors the mid is also copied
        // into id and a t_staff row inserted, so the member can be found as staff.
        fetchGroupMemberFromServer(groupId, memberId, new ResultCallback<GroupSingleMemberInfo>() {

            @Override
            public void onSuccess(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (groupSingleMemberInfo != null) {
                    saveGroupMemberToDb(groupId, groupSingleMemberInfo);
                }

                if (UserType.VISITOR.equals(userType)) {
                    if (groupSingleMemberInfo != null) {
                        groupSingleMemberInfo.setId(groupSingleMemberInfo.getMid());
                    }

                    saveMemberToDb(groupSingleMemberInfo);
                }

                if (callback != null) {
                    callback.onSuccess(groupSingleMemberInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 获取群成员入群信息
     *
     * @param groupId  群组Id
     * @param memberId 成员Id
     * @param callback 获取结果异步回调
     */
    public void fetchGroupMemberInfo(final String groupId, final String memberId, final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        // Stores only the nickname, and only when it is non-empty; otherwise the callback receives
        // null even if the server returned a member.
        fetchGroupMemberFromServer(groupId, memberId, new ResultCallback<GroupSingleMemberInfo>() {

            @Override
            public void onSuccess(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (groupSingleMemberInfo != null && !TextUtils.isEmpty(groupSingleMemberInfo.getNickName())) {
                    saveGroupMemberNickNameToDb(groupId, memberId, groupSingleMemberInfo.getNickName());

                    if (callback != null) {
                        callback.onSuccess(groupSingleMemberInfo);
                    }
                    if (UserType.VISITOR.equals(userType)) {
                        groupSingleMemberInfo.setId(groupSingleMemberInfo.getMid());
                        saveMemberToDb(groupSingleMemberInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 从服务器获取单个群成员信息
     *
     * @param groupId  群组Id
     * @param memberId 成员Id
     * @param callback 获取结果回调
     */
    private void fetchGroupMemberFromServer(String groupId, String memberId, final ResultCallback<GroupSingleMemberInfo> callback) {
        String path = String.format(MEMBER_PATH, groupId, memberId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<GroupSingleMemberInfo>() {

            @Override
            public void onSuccess(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (callback != null) {
                    callback.onSuccess(groupSingleMemberInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 根据群组ID获取群组和群成员信息
     *
     * @param groupId  群信息Id
     * @param params   参数
     * @param callback 回调结果
     */
    public void fetchGroupInfo(final String groupId, final Map<String, String> params, final ResultCallback<GroupInfo> callback) {
        // The short form always loads members as well.
        fetchGroupInfo(groupId, params, true, callback);
    }

    /**
     * 根据群组ID异步获取群组信息
     *
     * @param groupId  群组id
     * @param callback 回调结果
     */
    public void refreshGroupInfo(final String groupId, final ResultCallback<GroupInfo> callback) {
        // Queues the fetch on the dispatcher's UI handler instead of starting it in the caller's
        // current step.
        getTaskDispatcher().getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                fetchGroupInfo(groupId, (Map<String, String>) null, callback);
            }
        });
    }

    /**
     * 根据群组ID获取群组信息
     *
     * @param groupId      群组ID
     * @param params       参数
     * @param fetchMembers 是否获取群成员信息
     * @param callback     回调结果
     */
    public void fetchGroupInfo(final String groupId, final Map<String, String> params, final boolean fetchMembers, final ResultCallback<GroupInfo> callback) {
        String path = String.format(GROUP_PATH, groupId);
        getTaskDispatcher().getHttpClient().get(path, params, new HttpClientHelper.Callback<GroupInfo>() {

            @Override
            public void onSuccess(final GroupInfo groupInfo) {
                DebugLog.logInfo(tag, "groupInfoProvider: getGroupInfoFromServer:" + groupId + ", data:" + groupInfo.toString());

                // Groups in dismissedGroupIds are not saved, keeping a dismissed group's row
                // deleted; members are still fetched.
                if (!dismissedGroupIds.contains(groupInfo.getId())) {
                    saveGroupInfoToDb(groupInfo);
                }

                // Members are loaded and saved, and each one's nickname, or name when the nickname
                // is empty, is pushed into the IM group-user cache before the callback receives
                // the group with members attached.
                if (fetchMembers) {
                    getGroupMembersFromServer(groupId, new ResultCallback<List<GroupMemberInfo>>() {

                        @Override
                        public void onSuccess(List<GroupMemberInfo> members) {
                            groupInfo.setMembers(members);
                            if (groupInfo != null && groupInfo.getMembers() != null) {
                                List<GroupMemberInfo> infos = groupInfo.getMembers();
                                for (int i = 0; i < infos.size(); i++) {
                                    GroupMemberInfo item = infos.get(i);
                                    String name = item.getNickName() != null && !item.getNickName().isEmpty() ? item.getNickName() : item.getName();
                                    GroupUserInfo gInfo = new GroupUserInfo(groupId, item.getMemberId(), name);
                                    RongCloudManager.rongIm.refreshGroupUserInfoCache(gInfo);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(groupInfo);
                            }
                        }

                        @Override
                        public void onFail(RceErrorCode rceErrorCode) {
                            if (callback != null) {
                                callback.onFail(rceErrorCode);
                            }
                            // 不在群内时，发送被踢出群的事件
                            if (rceErrorCode.getValue() == 10655) {
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.setDepartId(groupId);
                                groupInfo.setId(BE_KICKED_GROUP_ID);
                                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                            }
                        }
                    });
                } else {
                    // Without member loading, the saved group is returned with whatever members
                    // the server response held.
                    if (callback != null) {
                        callback.onSuccess(groupInfo);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                // Group request failures are logged and forwarded; nothing local changes.
                DebugLog.logInfo(tag, "groupInfoProvider: getGroupInfoFromServer onFail:" + groupId + ", error:" + rceErrorCode);

                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 获取群管理员ID
     *
     * @param groupId 群id
     * @return 返回群管理员ID
     */
    public String getGroupManagerId(String groupId) {
        // Local only; null when the group is not stored.
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            return groupInfo.getManagerId();
        }
        return null;
    }

    /**
     * 加载群组信息
     *
     * @param groupIds 群组ID列表
     * @param callback 获取结果异步回调
     */
    public void loadGroupInfos(final List<String> groupIds, final ResultCallback<List<GroupInfo>> callback) {
        // Same as getGroupInfosAsync but without members, skipping one member query per group.
        if (callback != null) {
            getTaskDispatcher().getUiHandler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onSuccess(getGroupInfosFromDb(groupIds, false));
                }
            });
        }
    }

    /**
     * 获取群组成员昵称，按职员别名-群内昵称的优先级返回
     */
    private String resolveMemberNickName(final String groupId, String memberId, String memberName) {
        // Staff alias first, then the local group nickname, otherwise memberName.
        // getGroupMemberFromDb never returns null, and a NullPointerException from either lookup
        // is swallowed so the given memberName is returned.
        try {
            StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(memberId);
            if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                return staffInfo.getAlias();
            }
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupId, memberId);
            if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                return groupMemberInfo.getNickName();
            }
        } catch (NullPointerException ignored) {
        }
        return memberName;
    }

    /**
     * 获取群组成员名称，按职员别名-群内昵称-职员姓名的优先级返回
     */
    public String resolveMemberName(String groupId, String memberId, String memberName) {
        // Both lookups run before any test; priority is alias, group nickname, staff name, then
        // the given memberName. A NullPointerException is swallowed and leaves memberName as it
        // stood.
        try {
            StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(memberId);
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupId, memberId);
            if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                memberName = staffInfo.getAlias();
            } else if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                memberName = groupMemberInfo.getNickName();
            } else if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getName())) {
                memberName = staffInfo.getName();
            }
        } catch (NullPointerException ignored) {
        }
        return memberName;
    }

    @Override
    public int getUserTypeCode(UserType userType) {
        // Returns 1 whatever user type is passed.
        return 1;
    }

    @Override
    public void onSessionStart(String userId) {
        // Stamps the session start that the mute handlers use to drop older notifications.
        lastNotifyTime = System.currentTimeMillis();
    }

    /**
     * 获取群组信息
     *
     * @param groupId 群组ID
     * @return 群组信息，包含群成员
     */
    public GroupInfo getGroupInfoFromDb(String groupId) {
        // Single-id wrapper over getGroupInfosFromDb with members; null when the group is not
        // stored.
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        List<GroupInfo> groupInfoList = getGroupInfosFromDb(groupIds, true);
        return (groupInfoList != null && !groupInfoList.isEmpty()) ? groupInfoList.get(0) : null;
    }

    /**
     * 获取所有群信息
     *
     * @return 群组信息
     */
    public List<GroupInfo> getAllGroupsFromDb() {
        // Loads every t_group row and runs a separate member query for each, so N groups cost N+1
        // queries. Unlike getGroupInfosFromDb this selects all columns and returns an empty list,
        // not null, without a database.
        List<GroupInfo> groupInfos = new ArrayList<>();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getAllGroupInfosFromDb db is not init");
            return groupInfos;
        }
        DatabaseWrapper sqLiteDatabase = getTaskDispatcher().getDbHelper().getWritableDatabase();
        GroupInfo gi;
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM t_group", null);
        while (cursor.moveToNext()) {
            gi = new GroupInfo();
            gi.setId(cursor.getString(cursor.getColumnIndex("uid")));
            gi.setName(cursor.getString(cursor.getColumnIndex("name")));
            gi.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            gi.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            gi.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            gi.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            gi.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            gi.setOrganizationId(cursor.getString(cursor.getColumnIndex("company_id")));
            gi.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            gi.setMemberCnt(cursor.getInt(cursor.getColumnIndex("member_count")));
            gi.setMaxCnt(cursor.getInt(cursor.getColumnIndex("max_count")));
            gi.setGroupMuteStatus(GroupMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("is_mute"))));
            gi.setJoinVerify(GroupJoinVerify.valueOf(cursor.getInt(cursor.getColumnIndex("is_verify"))));
            gi.setGroupStatus(GroupStatus.valueOf(cursor.getInt(cursor.getColumnIndex("group_status"))));
            gi.setPermissionLevelForInviteMember(cursor.getInt(cursor.getColumnIndex("permission_invite_member")));
            gi.setPermissionLevelForPublishNotice(cursor.getInt(cursor.getColumnIndex("permission_publish_notice")));
            gi.setMembers(getGroupMembersFromDb(gi.getId()));
            groupInfos.add(gi);
        }
        cursor.close();
        return groupInfos;
    }

    /**
     * 获取常用群组列表
     *
     * @return 常用群组列表
     */
    private List<FavGroupInfo> getFavGroupsFromDb() {
        List<FavGroupInfo> groupInfoList = new ArrayList<>();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getFavGroupListFromDb db is not init");
            return groupInfoList;
        }
        DatabaseWrapper sqLiteDatabase = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // LEFT JOIN from favourites to groups: a favourite with no t_group row yields null name
        // and portrait, and GROUP BY t_group.uid folds all such rows into one. Results are sorted
        // by group type descending, then create_dt descending.
        String sql = "SELECT t_fav_group.group_id,\n       t_group.portrait_url,\n       t_group.name,\n       t_group.member_count,\n       t_group.type,\n       t_group.version\nFROM t_fav_group\nLEFT JOIN t_group ON t_group.uid = t_fav_group.group_id\nGROUP BY t_group.uid\nORDER BY type DESC,create_dt DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            FavGroupInfo groupInfo = new FavGroupInfo();
            groupInfo.setId(cursor.getString(cursor.getColumnIndex("group_id")));
            groupInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            groupInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            groupInfo.setCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            groupInfo.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            groupInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            groupInfoList.add(groupInfo);
        }
        cursor.close();
        return groupInfoList;
    }

    /**
     * 获取群组信息
     *
     * @param groupIds     群组ID列表
     * @param fetchMembers 是否获取群成员信息
     * @return 群组信息列表
     */
    private List<GroupInfo> getGroupInfosFromDb(List<String> groupIds, boolean fetchMembers) {
        List<GroupInfo> groupInfos = new ArrayList<>();
        // Empty or null id lists return an empty list without touching the database.
        if (groupIds == null || groupIds.isEmpty()) {
            return groupInfos;
        }
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "getGroupInfosFromDb db is not init");
            return groupInfos;
        }
        DatabaseWrapper sqLiteDatabase = getTaskDispatcher().getDbHelper().getWritableDatabase();
        //构造sql查询语句
        String placeHolder = buildPlaceholders(groupIds.size());

        // One placeholder per id, e.g. three ids give uid in (?,?,?). version is not selected, so
        // infos from here do not carry t_group.version, and ids without a row are missing from the
        // result.
        String sql = "SELECT `uid`, `name`, `portrait_url`, `type`, `depart_id`, `manager_id`, `creator_id`,`company_id`, `notice`, `member_count`, `max_count`, `is_mute`, `is_verify`, `group_status`, `permission_invite_member`, `permission_publish_notice` FROM t_group WHERE `uid` in "
                + placeHolder;

        GroupInfo gi;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, groupIds.toArray(new String[0]));
        while (cursor.moveToNext()) {
            gi = new GroupInfo();
            gi.setId(cursor.getString(cursor.getColumnIndex("uid")));
            gi.setName(cursor.getString(cursor.getColumnIndex("name")));
            gi.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            gi.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            gi.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            gi.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));

            gi.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            gi.setOrganizationId(cursor.getString(cursor.getColumnIndex("company_id")));
            gi.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            gi.setMemberCnt(cursor.getInt(cursor.getColumnIndex("member_count")));
            gi.setMaxCnt(cursor.getInt(cursor.getColumnIndex("max_count")));
            gi.setGroupMuteStatus(GroupMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("is_mute"))));
            gi.setJoinVerify(GroupJoinVerify.valueOf(cursor.getInt(cursor.getColumnIndex("is_verify"))));
            gi.setGroupStatus(GroupStatus.valueOf(cursor.getInt(cursor.getColumnIndex("group_status"))));
            gi.setPermissionLevelForInviteMember(cursor.getInt(cursor.getColumnIndex("permission_invite_member")));
            gi.setPermissionLevelForPublishNotice(cursor.getInt(cursor.getColumnIndex("permission_publish_notice")));

            if (fetchMembers) {
                gi.setMembers(getGroupMembersFromDb(gi.getId()));
            }
            groupInfos.add(gi);
        }
        cursor.close();
        return groupInfos;

    }

    /**
     * 本地最近的9个群成员（用于生成群头像）中是否包含指定成员
     *
     * @param groupId 群组ID
     * @param memberIds 成员ID列表
     * @return 是否包含
     */
    private boolean containsInRecentMembers(String groupId, List<String> memberIds) {
        // Without a database the answer is false, so callers take the refetch path instead of
        // deleting rows.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "containsIn9GroupMemberIds db is not init");
            return false;
        }
        boolean contains = false;
        // Takes the nine rows with the highest _id, the last inserted, and checks whether any of
        // them is in memberIds. With rows of _id 1 to 12, rows 12 down to 4 are checked, and a
        // member stored at _id 2 does not count.
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase()
                .rawQuery("select staff_id from t_group_member where group_id = ? order by _id desc limit 9", new String[]{groupId});
        List<String> recentIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            recentIds.add(cursor.getString(cursor.getColumnIndex("staff_id")));
        }
        for (String id : recentIds) {
            if (memberIds.contains(id)) {
                contains = true;
                break;
            }
        }
        cursor.close();
        return contains;
    }

    /**
     * 保存群组信息到本地数据库
     *
     * @param info 群组信息
     */
    private void saveGroupInfoToDb(GroupInfo info) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveGroupInfoToDb db is not init");
            return;
        }
        // INSERT OR REPLACE rewrites the whole row, so every column, notice included, takes the
        // server's value. Pinyin initials and the full pinyin key are derived from the name for
        // the local search queries.
        String sql = "INSERT OR REPLACE INTO t_group(uid, name, portrait_url, type, depart_id, manager_id, creator_id, notice, notice_update_dt, member_count, max_count, company_id, version, pinyin_initial, pinyin_full, is_mute, is_verify, group_status, permission_invite_member, permission_publish_notice) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? , ?, ?, ?)";

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, info.getId());
        statement.bindString(2, info.getName());
        statement.bindString(3, info.getPortraitUrl());
        statement.bindLong(4, info.getType().ordinal());
        statement.bindString(5, info.getDepartId());
        statement.bindString(6, info.getManagerId());
        statement.bindString(7, info.getCreatorId());
        statement.bindString(8, info.getNotice());
        statement.bindLong(9, info.getNoticeUpdateDt());
        statement.bindLong(10, info.getMemberCnt());
        statement.bindLong(11, info.getMaxCnt());
        statement.bindString(12, info.getOrganizationId());
        statement.bindLong(13, info.getVersion());
        statement.bindString(14, PinyinUtils.getAbbreviations(info.getName()));
        statement.bindString(15, PinyinUtils.toPinyinIndexKey(info.getName()));
        statement.bindLong(16, info.getGroupMuteStatus().getValue());
        statement.bindLong(17, info.getJoinVerify().getValue());
        statement.bindLong(18, info.getGroupStatus().getValue());
        statement.bindLong(19, info.getPermissionLevelForInviteMember());
        statement.bindLong(20, info.getPermissionLevelForPublishNotice());

        statement.executeInsert();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存群组成员信息到本地数据库
     *
     * @param groupId 群信息Id
     * @param memberInfos 群成员信息
     */
    void saveGroupMembersToDb(String groupId, List<GroupMemberInfo> memberInfos) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveGroupMemberListToDb db is not init");
            return;
        }
        // A null list leaves the existing member rows untouched.
        if (memberInfos == null) {
            return;
        }

        DatabaseWrapper database;

        database = getTaskDispatcher().getDbHelper().getWritableDatabase();

        // Existing rows are deleted in their own transaction before the inserts begin, so between
        // the two a reader can see the group with no members.
        deleteGroupMembersFromDb(groupId);
        StatementWrapper statement = database.compileStatement("INSERT OR REPLACE INTO t_group_member(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) VALUES(?, ?, ?, ?, ?, ?, ?)");

        database.beginTransaction();
        for (GroupMemberInfo info : memberInfos) {
            // Bindings are cleared per row because one compiled statement is reused for the whole
            // list inside a single transaction.
            statement.clearBindings();
            statement.bindString(1, groupId);
            statement.bindString(2, info.getMemberId());
            statement.bindLong(3, info.getOrder());
            statement.bindString(4, info.getNickName());
            statement.bindLong(5, info.getCreateDt());
            statement.bindLong(6, info.getUpdateDt());
            statement.bindLong(7, info.getMemberMuteStatus().getValue());
            statement.executeInsert();
        }
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存常用群组信息到本地数据库
     *
     * @param groupInfos 常用群组信息
     */
    private void saveFavGroupsToDb(List<FavGroupInfo> groupInfos) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveFavGroupToDb db is not init");
            return;
        }
        DatabaseWrapper dbWrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Each favourite is upserted by group id with its create and update times, all in one
        // transaction.
        StatementWrapper statementWrapper = dbWrapper.compileStatement("INSERT OR REPLACE INTO t_fav_group(group_id, create_dt, update_dt) VALUES(?,?,?)");
        dbWrapper.beginTransaction();
        for (FavGroupInfo info : groupInfos) {
            statementWrapper.clearBindings();
            statementWrapper.bindString(1, info.getId());
            statementWrapper.bindLong(2, info.getCreateDt());
            statementWrapper.bindLong(3, info.getUpdateDt());
            statementWrapper.executeInsert();
        }
        statementWrapper.close();
        dbWrapper.setTransactionSuccessful();
        dbWrapper.endTransaction();
    }

    /**
     * 保存常用群组信息到本地数据库
     *
     * @param groupIds 群组ID列表
     */
    private void saveFavGroupIdsToDb(List<String> groupIds) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "addFavGroupToDb db is not init");
            return;
        }
        DatabaseWrapper dbWrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Only group_id is written; other columns of a new row are not set by this insert.
        StatementWrapper statementWrapper = dbWrapper.compileStatement("INSERT OR REPLACE INTO t_fav_group(group_id) VALUES(?)");
        dbWrapper.beginTransaction();
        for (String gid : groupIds) {
            statementWrapper.clearBindings();
            statementWrapper.bindString(1,gid);
            statementWrapper.executeInsert();
        }
        statementWrapper.close();
        dbWrapper.setTransactionSuccessful();
        dbWrapper.endTransaction();
    }

    /**
     * 更新群组管理员
     *
     * @param groupId 群组ID
     * @param managerId 管理员ID
     */
    private void updateGroupManagerToDb(String groupId, String managerId) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupManagerToDb db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "UPDATE t_group SET manager_id = ?  where uid = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, managerId);
        statement.bindString(2, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群成员别名
     *
     * @param alias 成员别名
     * @param groupId 群组ID
     * @param memberId 成员ID
     */
    private void updateGroupAliasInDb(String alias, String groupId, String memberId) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupAlias db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Used both for setting and for clearing the current user's alias; an empty string marks
        // no alias.
        String sql = "UPDATE t_group_member SET galias = ?  where group_id = ? and staff_id = ?";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, alias);
        statement.bindString(2, groupId);
        statement.bindString(3, memberId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存群成员的群内昵称
     *
     * @param groupId 群组ID
     * @param staffId 成员ID
     * @param nickName 群内昵称
     */
    public void saveGroupMemberNickNameToDb(String groupId, String staffId, String nickName) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveGroupMemberNickName2DB db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Same update as updateGroupAliasInDb but for any staff member; fetchGroupMemberInfo calls
        // it with a server nickname.
        String sql = "UPDATE t_group_member SET galias = ?  where group_id = ? AND staff_id = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, nickName);
        statement.bindString(2, groupId);
        statement.bindString(3, staffId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群禁言状态
     *
     * @param groupId 群组ID
     * @param groupMuteStatus 群禁言状态
     */
    public void saveGroupMuteStatus(String groupId, GroupMuteStatus groupMuteStatus) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupMuteStatus db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Written after setAllMute succeeds; only is_mute changes, so other columns keep their
        // last fetched values.
        String sql = "UPDATE t_group SET is_mute = ?  where uid = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindLong(1, groupMuteStatus.getValue());
        statement.bindString(2, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群验证状态
     *
     * @param groupId 群组ID
     * @param groupJoinVerify 群验证状态
     */
    private void saveGroupJoinVerify(String groupId, GroupJoinVerify groupJoinVerify) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupJoinValidation db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Writes is_verify only, with the enum's int value.
        String sql = "UPDATE t_group SET is_verify = ?  where uid = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindLong(1, groupJoinVerify.getValue());
        statement.bindString(2, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存成员信息到本地数据库
     *
     * @param infos 群成员信息
     */
    private void saveMembersToDb(List<GroupMemberInfo> infos) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveMemberListToDb db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();
        // INSERT OR IGNORE keeps existing staff rows untouched, so only unknown members are added,
        // and a changed name or portrait of a known staff member is not refreshed here. A null
        // mobile is stored as an empty string.
        StatementWrapper staffInfoStatement = database.compileStatement(
                "INSERT OR IGNORE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) VALUES (?, ?, ?, ?, ?, ?, ?)");
        for (GroupMemberInfo info : infos) {
            staffInfoStatement.bindString(1, info.getMemberId());
            staffInfoStatement.bindString(2, info.getName());
            staffInfoStatement.bindString(3, info.getMobile() == null ? "" : info.getMobile());
            staffInfoStatement.bindString(4, info.getPortraitUrl());
            staffInfoStatement.bindString(5, PinyinUtils.getAbbreviations(info.getName()));
            staffInfoStatement.bindString(6, PinyinUtils.toPinyinIndexKey(info.getName()));
            staffInfoStatement.bindLong(7, info.getUserType().getValue());
            staffInfoStatement.executeInsert();
        }
        staffInfoStatement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存成员信息到本地数据库
     *
     * @param info 群成员信息
     */
    private void saveMemberToDb(GroupMemberInfo info) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveMemberToDb db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();
        // Single-member form of saveMembersToDb with the same ignore rule and the same binding
        // order.
        StatementWrapper staffInfoStatement = database.compileStatement(
                "INSERT OR IGNORE INTO t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) VALUES (?, ?, ?, ?, ?, ?, ?)");
        if (info != null) {
            staffInfoStatement.bindString(1, info.getMemberId());
            staffInfoStatement.bindString(2, info.getName());
            staffInfoStatement.bindString(3, info.getMobile() == null ? "" : info.getMobile());
            staffInfoStatement.bindString(4, info.getPortraitUrl());
            staffInfoStatement.bindString(5, PinyinUtils.getAbbreviations(info.getName()));
            staffInfoStatement.bindString(6, PinyinUtils.toPinyinIndexKey(info.getName()));
            staffInfoStatement.bindLong(7, info.getUserType().getValue());
        }

        staffInfoStatement.executeInsert();
        staffInfoStatement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 群成员入群信息
     *
     * @param groupId    群组Id
     * @param memberInfo 群成员信息
     */
    private void saveGroupMemberToDb(String groupId, GroupSingleMemberInfo memberInfo) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "saveGroupMemberToDb db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Upserts one member row keyed by the member's mid in this group.
        StatementWrapper statement = database.compileStatement("INSERT OR REPLACE INTO t_group_member(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) VALUES(?, ?, ?, ?, ?, ?, ?)");

        database.beginTransaction();
        statement.clearBindings();
        statement.bindString(1, groupId);
        statement.bindString(2, memberInfo.getMid());
        statement.bindLong(3, memberInfo.getOrder());
        statement.bindString(4, memberInfo.getNickName());
        statement.bindLong(5, memberInfo.getCreateDt());
        statement.bindLong(6, memberInfo.getUpdateDt());
        statement.bindLong(7, memberInfo.getMemberMuteStatus().getValue());
        statement.executeInsert();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群名称
     *
     * @param groupId 群组ID
     * @param name 群名称
     */
    private void updateGroupNameToDb(String groupId, String name) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupName db is not init");
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Only the name column changes; the pinyin columns keep their previous values.
        String sql = "UPDATE t_group SET name = ?  where uid = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, name);
        statement.bindString(2, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群公告
     *
     * @param groupId 群组ID
     * @param noticeInfo 群公告，以json保存
     */
    private void saveGroupNoticeToDb(String groupId, GroupNoticeInfo noticeInfo) {

        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupNoticeToDb db is not init");
            return;
        }
        // The notice is stored as Gson JSON text; a null notice is stored as the text null and
        // read back as null.
        String gson = new Gson().toJson(noticeInfo);
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        String sql = "UPDATE t_group SET notice = ?  where uid = ? ";
        database.beginTransaction();
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, gson);
        statement.bindString(2, groupId);
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新群组头像
     *
     * @param groupId 群组ID
     * @param portraitUrl 群头像
     * @param groupVersion 群版本号
     */
    private void saveGroupPortraitAndVersion(String groupId, String portraitUrl, int groupVersion) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "updateGroupPortrait db is not init");
            return;
        }

        DatabaseWrapper dbWrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // Writes the URL and the server version together in one statement.
        String sql = "UPDATE t_group SET portrait_url = ?, version = ?  where uid = ? ";
        dbWrapper.beginTransaction();
        StatementWrapper statement = dbWrapper.compileStatement(sql);
        statement.bindString(1, portraitUrl);
        statement.bindLong(2, groupVersion);
        statement.bindString(3, groupId);
        statement.executeUpdateDelete();
        statement.close();
        dbWrapper.setTransactionSuccessful();
        dbWrapper.endTransaction();
    }

    /**
     * 删除群组成员
     *
     * @param groupId 群组ID
     * @param memberIds 群成员ID列表
     */
    boolean removeGroupMembersFromDb(String groupId, List<String> memberIds) {
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "removeGroupMemberFromDb db is not init");
            return false;
        }

        // Returns false only without a database. The group id fills the first placeholder and the
        // member ids the rest: for ids [a, b] the SQL ends staff_id in (?,?), with a bound at
        // index 2 and b at index 3.
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();

        //构造sql查询语句
        String placeHolder = buildPlaceholders(memberIds.size());

        String sql = "DELETE FROM t_group_member where group_id = ? and staff_id in " + placeHolder;
        StatementWrapper statement = database.compileStatement(sql);
        statement.bindString(1, groupId);
        for (int i = 0; i < memberIds.size(); i++) {
            statement.bindString(i + 2, memberIds.get(i));
        }
        statement.executeUpdateDelete();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * count 3 gives (?,?,?); count 0 gives ().
     */
    private static String buildPlaceholders(int count) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.append(")").toString();
    }

    /**
     * 构造SearchGroupInfo的数据
     */
    private void buildSearchResults(final List<SearchGroupKeywordRepo> searchGroupKeywordRepoList, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        final List<SearchGroupInfo> searchGroupInfoList = new ArrayList<>();
        // Used only as a counter; nothing waits on it. The callback is called from the result
        // that brings the count to zero. Results are in completion order, and failed groups are
        // left out.
        final CountDownLatch cdl = new CountDownLatch(searchGroupKeywordRepoList.size());

        for (final SearchGroupKeywordRepo searchGroupKeywordRepo : searchGroupKeywordRepoList) {
            final SearchGroupInfo searchGroupInfo = new SearchGroupInfo();
            searchGroupInfo.setId(searchGroupKeywordRepo.getId());
            searchGroupInfo.setGroupName(searchGroupKeywordRepo.getName());
            searchGroupInfo.setGroupPortraitUrl(searchGroupKeywordRepo.getPortraitUrl());

            // The match end is stored one past the last matching index: a range 2..3 becomes start
            // 2, end 4.
            PinyinUtils.MatchRange nameRange = PinyinUtils.indexOfPinyinMatch(searchGroupKeywordRepo.getName(), searchGroupKeywordRepo.getKeyword());
            if (nameRange != null) {
                searchGroupInfo.setGroupNameMatchStart(nameRange.getStart());
                searchGroupInfo.setGroupNameMatchEnd(nameRange.getEnd() + 1);
            }

            // Each hit is refetched with members to fill its type and member count; the fetches
            // run independently through refreshGroupInfo.
            refreshGroupInfo(searchGroupKeywordRepo.getId(), new ResultCallback<GroupInfo>() {

                @Override
                public void onSuccess(GroupInfo groupInfo) {
                    // The latch also serves as the lock, so counting down and the zero check
                    // happen together and only one result calls the callback.
                    synchronized (cdl) {
                        searchGroupInfo.setType(groupInfo.getType().ordinal());
                        List<GroupMemberInfo> users = groupInfo.getMembers();
                        searchGroupInfo.setMemberCnt(users == null ? 0 : users.size());

                        searchGroupInfoList.add(searchGroupInfo);
                        cdl.countDown();

                        if (cdl.getCount() == 0) {
                            callback.onSuccess(searchGroupInfoList);
                        }
                    }
                }

                @Override
                public void onFail(RceErrorCode rceErrorCode) {
                    synchronized (cdl) {
                        cdl.countDown();

                        if (cdl.getCount() == 0) {
                            callback.onSuccess(searchGroupInfoList);
                        }
                    }
                }
            });
        }
    }

    /**
     * 搜索全部群组
     *
     * @param keyword 搜索关键词
     * @param callback 搜索结果异步回调
     */
    public void searchGroups(String keyword, SimpleResultCallback<List<SearchGroupInfo>> callback) {
        // Searches every local group, favourites or not.
        searchGroupsWithMode(keyword, false, callback);
    }

    /**
     * 搜索群信息
     *
     * @param keyword 搜索关键词
     * @param favOnly 是否只搜索常用群
     * @param callback 搜索结果异步回调
     */
    public void searchGroupsWithMode(final String keyword, final boolean favOnly, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        // No id restriction is applied.
        searchGroupsAsync(keyword, null, favOnly, callback);
    }

    /**
     * 异步搜索群信息
     *
     * @param keyword 搜索关键词
     * @param groupIds 搜索的群组范围
     * @param favOnly 是否为常用群
     * @param callback 搜索结果异步回调
     */
    public void searchGroupsAsync(final String keyword, final List<String> groupIds, final boolean favOnly, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        // Runs the local search on the UI handler; with a null callback the search is skipped.
        this.getTaskDispatcher().getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    List<SearchGroupInfo> searchGroupInfoList = searchAllGroups(keyword, groupIds, favOnly);
                    callback.onSuccess(searchGroupInfoList);
                }
            }
        });
    }

    /**
     * 搜索群组
     *
     * @param keyword 搜索关键词
     * @param groupIds 群id列表
     * @param favOnly 是否常用群
     * @return 群组信息
     */
    private List<SearchGroupInfo> searchAllGroups(String keyword, List<String> groupIds, boolean favOnly) {
        // Groups matched by name come first; member-name matches are appended unless equal to one
        // already present, as judged by SearchGroupInfo's equals.
        List<SearchGroupInfo> searchedGroups = searchGroupByNameFromDb(keyword, groupIds, favOnly);
        List<SearchGroupInfo> groupsByMemberName = searchGroupByGroupMemberNameFromDb(keyword, groupIds, favOnly);

        for (SearchGroupInfo searchedInfo : groupsByMemberName) {
            if (!searchedGroups.contains(searchedInfo)) {
                searchedGroups.add(searchedInfo);
            }
        }

        return searchedGroups;
    }

    /**
     * 从本地数据库获取群组信息
     *
     * @param keyword 搜索关键词
     * @param groupIds 群组Id列表
     * @param favOnly 是否只搜索常用群
     * @return 群组信息
     */
    private List<SearchGroupInfo> searchGroupByNameFromDb(String keyword, List<String> groupIds, boolean favOnly) {
        List<SearchGroupInfo> searchGroupInfoList = new ArrayList<>();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "searchGroupByGroupNameFromDb db is not init");
            return searchGroupInfoList;
        }
        if (TextUtils.isEmpty(keyword)) {
            return searchGroupInfoList;
        }

        // The keyword is escaped for LIKE with / as escape character; if escaping leaves it empty,
        // nothing is searched.
        String keywords = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(keywords)) {
            return searchGroupInfoList;
        }

        String sql = "SELECT t_group.uid,\n       t_group.portrait_url, \n       t_group.name,\n       t_group.type,\n       t_group.member_count, \n       REPLACE(t_group.pinyin_full,'|','') as full \nFROM t_group\nWHERE ( t_group.name LIKE ? ESCAPE '/'\n  OR t_group.pinyin_initial LIKE ? ESCAPE '/'\n  OR t_group.pinyin_full LIKE ? ESCAPE '/'\n   )\n";
        // Name and initials use %kw%; the full pinyin pattern needs the keyword to follow a $ in
        // the stored key. For kw ab the patterns are %ab% and %$ab%.
        String pattern = "%" + keywords + "%";
        String pinyinPattern = "%$" + keywords + "%";
        List<String> args = new ArrayList<>();
        args.add(pattern);
        args.add(pattern);
        args.add(pinyinPattern);

        // Optional filters are appended to the WHERE clause; their ids follow the three LIKE
        // arguments in args, matching placeholder order.
        if (favOnly) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }

        if (groupIds != null && groupIds.size() > 0) {
            sql += " AND t_group.uid IN " + buildPlaceholders(groupIds.size()) + " ";
            args.addAll(groupIds);
        }

        // Sorted by full pinyin with its | separators removed, then by uid.
        sql += " GROUP BY t_group.uid ORDER BY full asc, t_group.uid asc";

        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            SearchGroupInfo info = new SearchGroupInfo();
            info.setId(cursor.getString(0));
            info.setGroupPortraitUrl(cursor.getString(1));
            info.setGroupName(cursor.getString(2));

            // The match range is computed against the original keyword, not the escaped one.
            PinyinUtils.MatchRange nameRange = PinyinUtils.indexOfPinyinMatch((cursor.getString(2)), keyword);
            if (nameRange != null) {
                info.setGroupNameMatchStart(nameRange.getStart());
                info.setGroupNameMatchEnd(nameRange.getEnd() + 1);
            }

            info.setType(cursor.getInt(3));
            info.setMemberCnt(cursor.getInt(4));
            searchGroupInfoList.add(info);

            // Groups matched by name carry an empty member-match list.
            info.setMatchMemberList(new ArrayList<SearchStaffInfo>());
        }
        cursor.close();
        return searchGroupInfoList;
    }

    /**
     * 按群成员名称搜索群组
     *
     * @param keyword 搜索关键字
     * @param groupIds 群组Id列表
     * @param favOnly 是否搜索范围是常用群
     * @return 群组信息
     */
    private List<SearchGroupInfo> searchGroupByGroupMemberNameFromDb(String keyword, List<String> groupIds, boolean favOnly) {
        List<SearchGroupInfo> searchGroupInfoList = new ArrayList<>();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "searchGroupByGroupMemberNameFromDb db is not init");
            return searchGroupInfoList;
        }
        if (TextUtils.isEmpty(keyword)) {
            return searchGroupInfoList;
        }
        String keywords = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(keywords)) {
            return searchGroupInfoList;
        }
        // Joins groups with members and staff, so each matching member yields one row. Rows for
        // one group stay together because sorting is by the group's full pinyin, then its uid.
        String sql = "SELECT t_group.uid,\n       t_group.portrait_url, \n       t_group.name,\n       t_group.type,\n       t_group.member_count,\n       t_staff.name,\n       t_staff.alias,\n       t_staff.uid, \n       REPLACE(t_group.pinyin_full,'|','') as full, \n       t_staff.mobile, \n       t_staff.email \nFROM t_group\nLEFT JOIN t_group_member ON t_group.uid = t_group_member.group_id\nLEFT JOIN t_staff ON t_group_member.staff_id = t_staff.uid\nWHERE (\n  t_group_member.staff_id IN \n    (SELECT t_staff.uid\n     FROM t_staff\n     WHERE t_staff.name LIKE ? ESCAPE '/'\n       OR t_staff.name_pinyin_initial LIKE ? ESCAPE '/'\n       OR t_staff.name_pinyin_full LIKE ? ESCAPE '/'\n       OR t_staff.alias LIKE ? ESCAPE '/'\n       OR t_staff.alias_pinyin_initial LIKE ? ESCAPE '/'\n       OR t_staff.alias_pinyin_full LIKE ? ESCAPE '/'       )\n   )\n";
        String pattern = "%" + keywords + "%";
        String pinyinPattern = "%$" + keywords + "%";
        // Six arguments in the order of the LIKE clauses: name, initials and full pinyin, first
        // for the staff name, then for the alias.
        List<String> args = new ArrayList<>();
        args.add(pattern);
        args.add(pattern);
        args.add(pinyinPattern);
        args.add(pattern);
        args.add(pattern);
        args.add(pinyinPattern);
        if (favOnly) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }
        if (groupIds != null && groupIds.size() > 0) {
            sql += " AND t_group.uid IN " + buildPlaceholders(groupIds.size()) + " ";
            args.addAll(groupIds);
        }
        sql += " ORDER BY full asc, t_group.uid asc";
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        String gid;
        HashSet<String> gidSet = new HashSet<>();
        SearchGroupInfo sg = null;
        SearchStaffInfo ss;
        while (cursor.moveToNext()) {
            gid = cursor.getString(0);
            ss = new SearchStaffInfo();
            String staffName = cursor.getString(5);
            ss.setName(staffName);
            PinyinUtils.MatchRange nameRange = PinyinUtils.indexOfPinyinMatch((staffName), keyword);
            if (nameRange != null) {
                ss.setNameMatchStart(nameRange.getStart());
                ss.setNameMatchEnd(nameRange.getEnd() + 1);
            }
            String staffAlias = cursor.getString(6);
            ss.setAlias(staffAlias);
            PinyinUtils.MatchRange aliasRange = PinyinUtils.indexOfPinyinMatch((staffAlias), keyword);
            if (aliasRange != null) {
                ss.setAliasMatchStart(aliasRange.getStart());
                ss.setAliasMatchEnd(aliasRange.getEnd() + 1);
            }
            // A start still at -1 after matching is rewritten to -2, for the name and the alias
            // alike.
            if (ss.getNameMatchStart() == -1) {
                ss.setNameMatchStart(-2);
            }

            if (ss.getAliasMatchStart() == -1) {
                ss.setAliasMatchStart(-2);
            }


            // A group already seen gets this staff added to its list; a new group gets a fresh
            // list with this staff as its first entry.
            if (gidSet.contains(gid)) {
                if (sg != null) {
                    sg.getMatchMemberList().add(ss);
                }
                continue;
            } else {
                sg = new SearchGroupInfo();
                sg.setId(cursor.getString(0));
                sg.setGroupPortraitUrl(cursor.getString(1));
                sg.setGroupName(cursor.getString(2));

                PinyinUtils.MatchRange nameRange1 = PinyinUtils.indexOfPinyinMatch((cursor.getString(2)), keyword);
                if (nameRange1 != null) {
                    sg.setGroupNameMatchStart(nameRange1.getStart());
                    sg.setGroupNameMatchEnd(nameRange1.getEnd() + 1);
                }

                sg.setType(cursor.getInt(3));
                sg.setMemberCnt(cursor.getInt(4));

                gidSet.add(gid);
                searchGroupInfoList.add(sg);
            }
            List<SearchStaffInfo> staffMatchList = new ArrayList<>();
            staffMatchList.add(ss);
            sg.setMatchMemberList(staffMatchList);
        }
        cursor.close();
        return searchGroupInfoList;
    }

    /**
     * 统计在群内的成员数量
     *
     * @param groupId 群组id
     * @param members 群组成员列表
     * @param callback 回调函数
     */
    public void countMembersInGroup(final String groupId, final List<String> members, final SimpleResultCallback<Integer> callback) {
        // Without a database no callback fires. An empty list answers 0 at once; otherwise the
        // count of matching rows is returned from the UI handler, so duplicate ids in members
        // count once.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "membersCountInGroup db is not init");
            return;
        }

        // members must be non-null; its size is read before anything else.
        if (members.size() == 0) {
            if (callback != null) {
                callback.onSuccess(members.size());
            }
            return;
        }

        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int count = 0;

                // 查找返回结果不为空的，即为群成员
                String placeHolder = buildPlaceholders(members.size());
                String[] args = new String[members.size() + 1];
                args[0] = groupId;
                for (int i = 0; i < members.size(); i++) {
                    args[i + 1] = members.get(i);
                }

                String sql = "select * from t_group_member where group_id = ? and staff_id in " + placeHolder;
                Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, args);
                if (cursor != null) {
                    count = cursor.getCount();
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (callback != null) {
                    callback.onSuccess(count);
                }
            }
        });
    }

    /**
     * 查询成员是否在群内
     *
     * @param groupId 群组id
     * @param staffId 成员id
     * @param callback 回调函数
     */
    public void isMemberInGroup(final String groupId, final String staffId, final BooleanCallback callback) {
        // An empty staff id answers false at once; otherwise one row lookup runs on the UI
        // handler. Without a database no callback fires.
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "isMemberInGroup db is not init");
            return;
        }

        if (TextUtils.isEmpty(staffId)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }

        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase()
                        .rawQuery("select * from t_group_member where group_id = ? and staff_id = ?", new String[]{groupId, staffId});
                boolean exist = cursor.moveToFirst();
                cursor.close();
                if (callback != null) {
                    callback.onSuccess(exist);
                }
            }
        });
    }

    /**
     * 取消常用群组
     *
     * @param groupId 群组id
     * @param callback 回调函数
     */
    public void removeFavGroup(final String groupId, final BooleanCallback callback) {
        // The path is /favgroups/ followed by the id; the local row is removed after the caller is
        // told.
        String path = FAV_GROUPS_ITEM_PATH + "/" + groupId;
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo baseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 添加群组通知
     * @param listener 群组通知接口
     */
    public void addGroupNotifyListener(GroupNotifyListener listener) {
        List<GroupNotifyListener> listeners = this.groupNotifyListeners;
        if (listeners != null) {
            // Duplicates are not checked, so a listener added twice hears each dismiss twice.
            listeners.add(listener);
        }
    }

    /**
     * 移除群组通知
     * @param listener 群组通知接口
     */
    public void removeGroupNotifyListener(GroupNotifyListener listener) {
        // Removes one occurrence of the listener.
        groupNotifyListeners.remove(listener);
    }

    /**
     * 根据id查找群成员
     *
     * @param memberId 成员id
     * @param memberInfos 群成员信息
     * @return 找到的群成员，找不到时返回null
     */
    private GroupMemberInfo findMemberById(String memberId, List<GroupMemberInfo> memberInfos) {
        // Linear scan; null for an empty id or when no member matches.
        if (TextUtils.isEmpty(memberId)) {
            return null;
        }

        for (GroupMemberInfo member : memberInfos) {
            if (memberId.equals(member.getMemberId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * 移交群管理
     *
     * @param groupId 群组id
     * @param managerId 管理id
     * @param callback 回调
     */
    public void transferManager(final String groupId, String managerId, final BooleanCallback callback) {
        // Nothing changes locally; manager_id updates when the ACTION_UPDATE_GROUP_MANAGER message
        // triggers refreshGroupManagerFromServer.
        String path = String.format(TRANSFER_MANAGER_PATH, groupId);
        Map<String, String> params = new HashMap<>();
        params.put("id", managerId);
        getTaskDispatcher().getHttpClient().put(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 查找群待审批
     *
     * @param callback 回调
     */
    public void getJoinApprovals(final SimpleResultCallback<List<GroupJoinApprovalInfo>> callback) {
        // Passes the server's pending approvals through; nothing is stored.
        getTaskDispatcher().getHttpClient().get(RECEIVERS_PATH, new HttpClientHelper.Callback<List<GroupJoinApprovalInfo>>() {

            @Override
            public void onSuccess(List<GroupJoinApprovalInfo> groupJoinApprovalInfos) {
                if (callback != null) {
                    callback.onSuccess(groupJoinApprovalInfos);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void clearReceiverUnread(final BooleanCallback callback) {
        // Server-side only; the local side is the ClearApprovalUnreadCount event posted when the
        // CLEAR_UNREAD message arrives.
        getTaskDispatcher().getHttpClient().post(CLEAR_RECEIVER_UNREAD_PATH, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 从缓存获取群用户昵称
     *
     * @param groupId 群id
     * @param userId 用户id
     * @param defaultName 缓存中没有昵称时返回的名称
     * @return 群用户名称
     */
    public String getGroupNickNameFromCache(String groupId, String userId, String defaultName) {
        // Reads only the IM cache, returning defaultName when no non-empty nickname is cached.
        GroupUserInfo info = RongContext.getInstance().getGroupUserInfoFromCache(groupId, userId);
        if (info != null && !TextUtils.isEmpty(info.getNickname())) {
            return info.getNickname();
        } else {
            return defaultName;
        }
    }

    /**
     * 构造群用户信息
     *
     * @param staffInfo 职员信息
     * @param groupMemberInfo 群用户信息
     * @return 群成员信息
     */
    public GroupUserInfo buildGroupUserInfo(StaffInfo staffInfo, GroupSingleMemberInfo groupMemberInfo) {
        GroupUserInfo groupUserInfo;

        // Returns null when the staff has an alias, so the alias wins over any group nickname;
        // otherwise a GroupUserInfo with the group nickname, or null when there is none.
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            groupUserInfo = null;
        } else if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            groupUserInfo = new GroupUserInfo(groupMemberInfo.getGroupId(), groupMemberInfo.getMemberId(), groupMemberInfo.getNickName());
        } else {
            groupUserInfo = null;
        }

        return groupUserInfo;
    }

    public void getUnreadReceiverCount(final SimpleResultCallback<Integer> callback) {
        // Hands only the unread-count field of the response to the callback.
        getTaskDispatcher().getHttpClient().get(RECEIVER_UNREAD_PATH, new HttpClientHelper.Callback<InternalGroupUnreadCountInfo>() {

            @Override
            public void onSuccess(InternalGroupUnreadCountInfo response) {
                if (callback != null) {
                    callback.onSuccess(response.getUnreadCount());
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public GroupJoinVerify getJoinVerify(String groupId) {
        // Local value; null when the group is not stored.
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            return groupInfo.getJoinVerify();
        }
        return null;
    }

    public void setAllMute(final String groupId, final GroupMuteStatus groupMuteStatus, final BooleanCallback callback) {
        // The path has one slot, so String.format fills only the group id and the extra user id
        // argument has no slot. On success is_mute is saved before the caller is told.
        String path = String.format(SET_ALL_MUTE_PATH, groupId, RongIM.getInstance().getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("mute_status", groupMuteStatus.getValue());
        getTaskDispatcher().getHttpClient().post(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                saveGroupMuteStatus(groupId, groupMuteStatus);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * 设置群成员禁言状态
     *
     * @param groupId 群id
     * @param statusGsonInfos 成员禁言状态列表
     * @param callback 回调
     */
    public void setMemberMute(final String groupId, final ArrayList<GroupMemberMuteInfo> statusGsonInfos, final BooleanCallback callback) {
        String path = String.format(SET_MEMBER_MUTE_PATH, groupId);

        // Builds {"data":[{"member_id":...,"mute_status":...}]} from the list; a null or empty
        // list sends {}.
        JSONArray jsonArray = new JSONArray();
        JSONObject muteJson = new JSONObject();
        if (statusGsonInfos != null) {
            if (statusGsonInfos.size() > 0) {
                try {
                    for (int i = 0; i < statusGsonInfos.size(); i++) {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("member_id", statusGsonInfos.get(i).getMemberId());
                        jsonObject.put("mute_status", statusGsonInfos.get(i).getMemberMuteStatus().getValue());

                        jsonArray.put(jsonObject);
                    }
                    muteJson.put("data", jsonArray);
                } catch (JSONException e) {
                    Log.e(GroupTask.class.getSimpleName(), e.toString());
                }
            }
        }

        // After the server accepts, the group and its members are refetched so local mute_status
        // rows are current before the caller hears of success; a failed refetch is reported as
        // failure.
        getTaskDispatcher().getHttpClient().post(path, muteJson.toString(), new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                fetchGroupInfo(groupId, (Map<String, String>) null, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        super.onFailOnUiThread(rceErrorCode);
                        if (callback != null) {
                            callback.onFail(rceErrorCode);
                        }
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void setMemberInvitePermission(String groupId, boolean allow, BooleanCallback callback) {
        // Invite and notice-publish levels move together: 1 when allowed, 7 otherwise.
        // canPublishAndInvite reads them back as allowed only when both are 1.
        int inviteLevel = allow ? 1 : 7;
        int publishLevel = allow ? 1 : 7;
        updatePermission(groupId, new GroupRequestParams.ParamsBuilder().setInviteMember(inviteLevel).setPublishNotice(publishLevel).build(), callback);
    }

    public void setJoinVerify(String groupId, GroupJoinVerify status, BooleanCallback callback) {
        // Only need_join_permit is sent; the local is_verify changes when the join-permit
        // notification triggers a refetch.
        updatePermission(groupId, new GroupRequestParams.ParamsBuilder().setJoinVerify(status).build(), callback);
    }

    public void approveJoin(String groupId, String staffId, GroupApproveOperation groupApproveValidationStatus,
                            final BooleanCallback callback) {
        // approve_status carries PASS (1) or REMOVE (5) as text.
        String path = String.format(APPROVE_RECEIVER_PATH, groupId, staffId);

        Map<String, String> params = new HashMap<>();
        params.put("approve_status", "" + groupApproveValidationStatus.getValue());

        getTaskDispatcher().getHttpClient().post(path, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void clearReceiver(final BooleanCallback callback) {
        getTaskDispatcher().getHttpClient().post(CLEAR_RECEIVER_PATH, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    private void updatePermission(String groupId, final GroupRequestParams params, final BooleanCallback callback) {
        String path = String.format(PERMISSION_PATH, groupId);
        // callback is used without a null check and receives onTrueOnUiThread or
        // onFalseOnUiThread; no local state changes here.
        getTaskDispatcher().getHttpClient().put(path, params.getParams(), new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                callback.onTrueOnUiThread();
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                callback.onFalseOnUiThread(rceErrorCode);
            }
        });
    }

    /**
     * Holds the map built by ParamsBuilder. build hands over the builder's own map, so setter
     * calls on the same builder after build also change the built params.
     */
    private static class GroupRequestParams {

        private Map<String, Object> params;

        public Map<String, Object> getParams() {
            return params;
        }

        public static class ParamsBuilder {

            private static final String INVITE_MEMBER_KEY = "invite_member";
            private static final String PUBLISH_NOTICE_KEY = "publish_group_notice";
            private static final String NEED_JOIN_PERMIT_KEY = "need_join_permit";

            /**
             * Keys set more than once keep the last value.
             */
            private Map<String, Object> params = new HashMap<>();

            public ParamsBuilder setInviteMember(int value) {
                params.put(INVITE_MEMBER_KEY, value);
                return this;
            }

            public ParamsBuilder setPublishNotice(int value) {
                params.put(PUBLISH_NOTICE_KEY, value);
                return this;
            }

            public ParamsBuilder setJoinVerify(GroupJoinVerify status) {
                // Stores the enum's int value, 0 or 1.
                params.put(NEED_JOIN_PERMIT_KEY, status.getValue());
                return this;
            }

            public GroupRequestParams build() {
                GroupRequestParams requestParams = new GroupRequestParams();
                requestParams.params = this.params;
                return requestParams;
            }
        }
    }

    /**
     * Per-member mute state stored in t_group_member.mute_status and used as a filter by
     * searchMuteListStaff.
     */
    public enum GroupMemberMuteStatus {

        /** 默认状态，不禁言 */
        NORMAL(0),

        /** 禁言 */
        MUTE_BLACKLIST(1),

        /** 聊天白名单 */
        MUTE_WHITELIST(2);

        private int value;

        GroupMemberMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values, including a null-read 0 column, map to NORMAL.
         */
        public static GroupMemberMuteStatus valueOf(int value) {
            for (GroupMemberMuteStatus iterator : GroupMemberMuteStatus.values()) {
                if (value == iterator.getValue()) {
                    return iterator;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Approval actions sent to the server as approve_status; unknown ints map to PASS.
     */
    public enum GroupApproveOperation {

        /** 同意加入 */
        PASS(1),

        /** 删除 */
        REMOVE(5);

        private int value;

        GroupApproveOperation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GroupApproveOperation valueOf(int value) {
            for (GroupApproveOperation iterator : GroupApproveOperation.values()) {
                if (value == iterator.getValue()) {
                    return iterator;
                }
            }
            return PASS;
        }
    }

    /**
     * Lets EventBus subscribers tell the member-load failure event from a real group update.
     */
    public String getBeKickedGroupId() {
        return BE_KICKED_GROUP_ID;
    }

    /***
     * 获取群组成员名称
     * @param staffInfo 员工信息
     * @param groupMemberInfo 群组成员信息
     * @return 职员别名或群内昵称，都没有时返回null
     */
    public String resolveNickName(StaffInfo staffInfo, GroupSingleMemberInfo groupMemberInfo) {
        // Alias first, then group nickname; null when neither is set.
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return staffInfo.getAlias();
        } else if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            return groupMemberInfo.getNickName();
        }

        return null;
    }

    /**
     * 获取群组成员在群组显示的名称，按职员别名-群内昵称-职员姓名-成员姓名的优先级返回，都没有时返回空字符串
     */
    public String resolveDisplayName(StaffInfo staffInfo, GroupMemberInfo groupMemberInfo) {
        // Never returns null; the last fallback is an empty string.
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return staffInfo.getAlias();
        } else if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            return groupMemberInfo.getNickName();
        } else if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getName())) {
            return staffInfo.getName();
        } else if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getName())) {
            return groupMemberInfo.getName();
        }

        return "";
    }

    public boolean canPublishAndInvite(GroupInfo groupInfo) {
        // True only when both levels equal 1, the value setMemberInvitePermission sends when
        // allowing; groupInfo must be non-null.
        return groupInfo.getPermissionLevelForPublishNotice() == 1 && groupInfo.getPermissionLevelForInviteMember() == 1;
    }

    /**
     * 异步搜索职员，指定群组时只搜索该群内指定禁言状态的成员
     *
     * @param keyword 搜索关键词
     * @param groupId 群组id
     * @param muteStatus 成员禁言状态
     * @param callback 搜索结果回调
     */
    public void searchMuteListStaff(final String keyword, final String groupId, final GroupMemberMuteStatus muteStatus, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Both keyword and group id must be non-empty, otherwise ARGUMENT_ERROR is reported
        // synchronously; the search itself runs on the UI handler.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(keyword)) {
            getTaskDispatcher().getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        List<SearchStaffInfo> staffInfoList = searchMuteListStaffFromDb(keyword, groupId, muteStatus);
                        callback.onSuccess(staffInfoList);
                    }
                }
            });
            return;
        }

        if (callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
        }
    }

    private List<SearchStaffInfo> searchMuteListStaffFromDb(String keyword, String groupId, GroupMemberMuteStatus muteStatus) {
        List<SearchStaffInfo> staffInfoList = new ArrayList<>();
        DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            DebugLog.logVerbose(tag, "searchMuteListStaffFromDb db is not init");
            return staffInfoList;
        }
        if (TextUtils.isEmpty(keyword)) {
            return staffInfoList;
        }
        String keywords = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(keywords)) {
            return staffInfoList;
        }
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getReadableDatabase();
        // Matches name and alias with the same six LIKE patterns as the group member search.
        String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level FROM t_staff LEFT JOIN t_depart ON depart_id = t_depart.uid WHERE ( t_staff.name LIKE ? ESCAPE '/' OR t_staff.name_pinyin_initial LIKE ? ESCAPE '/' OR t_staff.name_pinyin_full LIKE ? ESCAPE '/' OR t_staff.alias LIKE ? ESCAPE '/' OR t_staff.alias_pinyin_initial LIKE ? ESCAPE '/' OR t_staff.alias_pinyin_full LIKE ? ESCAPE '/') ";
        String pattern = "%" + keywords + "%";
        String pinyinPattern = "%$" + keywords + "%";
        List<String> args = new ArrayList<>();
        args.add(pattern);
        args.add(pattern);
        args.add(pinyinPattern);
        args.add(pattern);
        args.add(pattern);
        args.add(pinyinPattern);
        // The mute status int is concatenated into the SQL while the group id is bound; only
        // members of that group with that status remain.
        if (!TextUtils.isEmpty(groupId)) {
            sql += "AND t_staff.uid IN (SELECT staff_id FROM t_group_member WHERE group_id = ? AND mute_status = "
                    + muteStatus.getValue() + ")";
            args.add(groupId);
        }
        // When no group id is given, results are limited by the current user's type: non-visitors
        // see user types 0 and 2 plus type-1 users listed in t_friends, visitors only users in
        // t_friends.
        if (TextUtils.isEmpty(groupId)) {
            StaffInfo currentStaff = AppSession.getInstance().getCurrentStaffInfo();
            if (currentStaff != null) {
                if (!UserType.VISITOR.equals(currentStaff.getUserType())) {
                    sql += "AND ((t_staff.user_type = 0 OR t_staff.user_type = 2) OR (t_staff.user_type = 1  AND t_staff.uid IN (SELECT uid FROM t_friends))) ORDER BY t_staff.name_pinyin_full";
                } else {
                    sql += "AND t_staff.uid IN (SELECT uid FROM t_friends) ORDER BY t_staff.name_pinyin_full";
                }
            }
        }
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            SearchStaffInfo staffInfo = new SearchStaffInfo();
            staffInfo.setId(cursor.getString(0));
            String staffName = cursor.getString(1);
            staffInfo.setName(staffName);
            // Null names and aliases skip match ranges, and the alias is set only when present.
            if (staffName != null) {
                PinyinUtils.MatchRange nameRange = PinyinUtils.indexOfPinyinMatch(staffName, keyword);
                if (nameRange != null) {
                    staffInfo.setNameMatchStart(nameRange.getStart());
                    staffInfo.setNameMatchEnd(nameRange.getEnd() + 1);
                }
            }
            String staffAlias = cursor.getString(2);
            if (staffAlias != null) {
                staffInfo.setAlias(staffAlias);
                PinyinUtils.MatchRange aliasRange = PinyinUtils.indexOfPinyinMatch(staffAlias, keyword);
                if (aliasRange != null) {
                    staffInfo.setAliasMatchStart(aliasRange.getStart());
                    staffInfo.setAliasMatchEnd(aliasRange.getEnd() + 1);
                }
            }
            staffInfo.setDepartName(cursor.getString(3));
            staffInfo.setPortraitUrl(cursor.getString(4));
            staffInfo.setExecutive(cursor.getInt(5) == 1);
            staffInfoList.add(staffInfo);
        }
        cursor.close();
        return staffInfoList;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static GroupTask INSTANCE = new GroupTask();
    }

    // ---- the same operations under the names the screens call them by ----

    public void deleteGroupAlias(String groupId, BooleanCallback callback) {
        // The methods from here on expose the same operations under other names; each one only
        // delegates.
        removeGroupAlias(groupId, callback);
    }

    public void fetchGroupInfoFromServer(String groupId, Map<String, String> params, boolean fetchMembers, ResultCallback<GroupInfo> callback) {
        // Unlike the short fetchGroupInfo form, callers choose whether members are loaded.
        fetchGroupInfo(groupId, params, fetchMembers, callback);
    }

    public void getGroupInfo(String groupId, ResultCallback<GroupInfo> callback) {
        // Database first, then server when the group is not stored.
        getGroupInfoAsync(groupId, callback);
    }

    public void getGroupInfos(List<String> groupIds, ResultCallback<List<GroupInfo>> callback) {
        getGroupInfosAsync(groupIds, callback);
    }

    public void getGroupJoinStatuses(String groupId, ResultCallback<List<GroupJoinStatusInfo>> callback) {
        getGroupJoinStatus(groupId, callback);
    }

    public void getGroupMembers(String groupId, SimpleResultCallback<List<GroupMemberInfo>> callback) {
        getGroupMembersAsync(groupId, callback);
    }

    public String getGroupOwnerId(String groupId) {
        // The owner is read from the locally stored manager_id.
        return getGroupManagerId(groupId);
    }

    public void getGroupSingleMemberInfo(String groupId, String memberId, SimpleResultCallback<GroupSingleMemberInfo> callback) {
        getGroupMember(groupId, memberId, callback);
    }

    public String getMemberDisplayName(String groupId, String memberId, String memberName) {
        return resolveMemberName(groupId, memberId, memberName);
    }

    public String resolveGroupNickName(String groupId, String memberId, String memberName) {
        return resolveMemberNickName(groupId, memberId, memberName);
    }

    public void removeMembers(String groupId, List<String> memberIds, BooleanCallback callback) {
        removeGroupMembers(groupId, memberIds, callback);
    }

    public void updateGroupMemberNickNameInDb(String groupId, String staffId, String nickName) {
        saveGroupMemberNickNameToDb(groupId, staffId, nickName);
    }

    public void updateGroupPortraitRemote(String groupId, String portraitUrl, BooleanCallback callback) {
        updateGroupPortrait(groupId, portraitUrl, callback);
    }

    public void searchGroupsByName(String keyword, SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroups(keyword, callback);
    }
}
