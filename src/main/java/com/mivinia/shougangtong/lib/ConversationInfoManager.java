/*
 * Keeps per-conversation settings (pin, do-not-disturb, background) in a local table
 * t_conversation, an in-memory map and a version number, and syncs them with a server over HTTP.
 * The pin and do-not-disturb setters send a PUT and, once it succeeds, write that one column to
 * the table; reads go to the table, except pin checks, which use a lazily loaded cache. A full
 * fetch loads the local rows and compares them with the server data to build a change list for the
 * caller, then replaces the table and cache contents with the server data and stores the new
 * version. initialize registers an IM message listener that runs this fetch when a
 * settings-updated command arrives and hands the changes to the ConversationListeners, so
 * listeners must be added after initialize. onUserTypeAction loads the stored version, which
 * GetConversationInfoTask reads.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.database.Cursor;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.model.ConversationInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalConversationInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话设置管理器
 */
public class ConversationInfoManager extends ITask {
    /**
     * Base path for the full settings GET; the pin and do-not-disturb PUT paths are built by
     * appending to it.
     */
    private static final String CONVERSATION_PATH = "/conversation";
    private static final String TOP_PATH = CONVERSATION_PATH + "/top";
    private static final String BACKGROUND_PATH = CONVERSATION_PATH + "/background";
    private static final String NOT_DISTURB_PATH = CONVERSATION_PATH + "/notdisturb";
    /**
     * Target id to settings map. It stays null until isConversationTop loads it from the table or
     * a fetch fills it, and it is set back to null on logout and destroy. It is keyed by target id
     * alone, so entries with the same id but different conversation types share one slot and the
     * last one put wins.
     */
    private Map<String, ConversationInfo> conversationCache;
    /**
     * Listeners told of changed settings after a fetch started by a message. initialize replaces
     * this list, so any listener added before initialize is dropped.
     */
    private List<ConversationListener> listeners;
    /**
     * Local settings version. onUserTypeAction reads it from VersionHelper, each fetch overwrites
     * it with the server version, and GetConversationInfoTask checks it and treats -1 as having no
     * local settings.
     */
    long version;

    /**
     * @hide
     */
    @Override
    public void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);
        this.context = context;
        listeners = new ArrayList<>();
        // Registers for incoming IM messages; only UpdateStatusMessage content is handled here.
        ImManager.getInstance().addMessageListener(new ImManager.ReceivedListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // Other content returns false; every UpdateStatusMessage returns true below,
                // whether or not it starts a fetch.
                if (!(message.getContent() instanceof UpdateStatusMessage)) {
                    return false;
                }
                // A fetch starts only when left is 0 and the command is
                // Conversation_Setting_Updated; any other combination does nothing.
                if (left == 0) {
                    if (((UpdateStatusMessage) message.getContent()).getCommandType() == UpdateStatusMessage.CommandType.Conversation_Setting_Updated) {
                        // Every registered listener gets the computed change list, not the full
                        // set of settings.
                        fetchConversationInfoListFromServer(version, new SimpleResultCallback<List<ConversationInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<ConversationInfo> list) {
                                for (ConversationListener listener : listeners)
                                    listener.onConversationInfosChanged(list);
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    /**
     * 当前状态切换为该状态牵涉到的用户行为，独立于登录状态
     *
     * @param userType
     * @param callback
     * @hide
     */
    @Override
    public void onUserTypeAction(UserType userType, final TaskCallback callback) {
        // Without a database the sync is reported as failed with RceErrorCode.UNKNOWN, and version
        // keeps its previous value.
        DatabaseHelper dbHelper = getTaskDispatcher().getDbHelper();
        if (dbHelper == null) {
            LogHelper.logVerbose(tag, "getZeroMemberCompanySet db is not init");
            getTaskDispatcher().onSyncResult(callback, this, 0L, RceErrorCode.UNKNOWN);
            return;
        }
        // The stored version later decides whether GetConversationInfoTask reads the table
        // directly or fetches from the server first.
        version = VersionHelper.getVersion(dbHelper, VersionHelper.ServiceType.CONVERSATION);
    }

    /**
     * 加载会话列表
     *
     * @param callback 结果回调函数
     */
    public void loadConversationInfoListAsync(final SimpleResultCallback<ArrayList<ConversationInfo>> callback) {
        // The table read runs inside a Runnable on the UI handler. The callback gets null when the
        // database is not set up, or an empty list when the table has no rows.
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ConversationInfo> conversationInfos = getConversationInfoListFromDb();
                if (callback != null)
                    callback.onSuccess(conversationInfos);
            }
        });
    }

    /**
     * 异步获取某会话的设置
     *
     * @param type     会话类型
     * @param targetId 会话对象id
     * @param callback 结果回调函数
     */
    public void getConversationInfo(Conversation.ConversationType type, String targetId, SimpleResultCallback<ConversationInfo> callback) {
        // The lookup is deferred to the UI handler, where the task chooses between reading the
        // table and fetching from the server.
        getTaskDispatcher().getUiHandler().post(new GetConversationInfoTask(this, type, targetId, callback));
    }

    /**
     * @hide
     */
    final ConversationInfo getConversationInfoFromDb(int conversationType, String targetId) {
        // Returns null when the database is missing or when no row matches the type and target id.
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getConversationInfoFromDb db is not init");
            return null;
        }
        ConversationInfo conversationInfo = null;
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        // The type is an int written into the SQL text; the target id is bound as a parameter.
        String sql = "SELECT * from t_conversation WHERE cid = ? and type = " + conversationType;
        Cursor cursor = db.rawQuery(sql, new String[]{targetId});
        // Only the first matching row is read. top and dnd count as true only when stored as 1.
        if (cursor.moveToFirst()) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(targetId);
            conversationInfo.setConversationType(conversationType);
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
        }
        cursor.close();
        return conversationInfo;
    }

    /**
     * @hide
     */
    @Override
    protected void onLogout() {
        // The cache is dropped before the base logout handling, so the next pin check rebuilds it
        // from the table.
        clearCache();
        super.onLogout();
    }

    /**
     * @hide
     */
    @Override
    protected void onDestroy() {
        // Dropping the cache here also forces a rebuild from the table if a pin check runs later.
        clearCache();
        super.onDestroy();
    }

    /**
     * Clears the map and sets it to null, so isConversationTop treats its next call as a cold
     * start and reloads every row.
     */
    private synchronized void clearCache() {
        if (conversationCache != null) {
            conversationCache.clear();
            conversationCache = null;
        }
    }

    /**
     * Creates the list if it is absent. Duplicates are allowed, so a listener added twice is
     * notified twice.
     */
    public void addConversationListener(ConversationListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    /**
     * Removes one occurrence of the listener; does nothing when the list is null or does not hold
     * it.
     */
    public void removeConversationListener(ConversationListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once.
     */
    public static ConversationInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static ConversationInfoManager INSTANCE = new ConversationInfoManager();
    }

    /**
     * Private, so only InstanceHolder creates the instance.
     */
    private ConversationInfoManager() {
    }

    /**
     * Writes all entries in one transaction; a null list commits an empty transaction. Under
     * SQLite INSERT OR REPLACE, a row that conflicts on a unique key is replaced.
     */
    private void saveConversationInfosToDb(List<ConversationInfo> conversationInfoList) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "updateConversationInfoToDB db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        StatementWrapper statement = db.compileStatement(
                "INSERT OR REPLACE INTO t_conversation (cid, type, top, dnd, bg) "
                        + " VALUES(?, ?, ?, ?, ?)");
        db.beginTransaction();
        if (conversationInfoList != null) {
            for (ConversationInfo conversationInfo : conversationInfoList) {
                statement.clearBindings();
                statement.bindString(1, conversationInfo.getTargetId());
                statement.bindLong(2, conversationInfo.getConversationType());
                statement.bindLong(3, conversationInfo.isTop() ? 1 : 0);
                statement.bindLong(4, conversationInfo.isMute() ? 1 : 0);
                // A null background is stored as an empty string.
                statement.bindString(5, conversationInfo.getBackground() == null ? "" : conversationInfo.getBackground());
                statement.executeInsert();
            }
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every row and then inserts the list, in two separate transactions; a null or empty
     * list leaves the table empty.
     */
    private void replaceConversationInfosInDb(List<ConversationInfo> conversationInfoList) {
        clearConversationInfosFromDB();
        saveConversationInfosToDb(conversationInfoList);
    }

    /**
     * Removes all rows of t_conversation in one transaction.
     */
    private void clearConversationInfosFromDB() {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "clearConversationInfosFromDB db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        StatementWrapper statement = db.compileStatement(
                "DELETE FROM t_conversation");
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Matches by target id only and ignores conversation type. Returns false for a null or empty
     * list, a null entry or an entry without a target id. List items with a null target id are
     * skipped.
     */
    private boolean containsConversation(List<ConversationInfo> list, ConversationInfo conversationInfo) {
        if (list == null || list.size() <= 0 ||
                conversationInfo == null || conversationInfo.getTargetId() == null) {
            return false;
        }
        for (ConversationInfo info : list) {
            if (info.getTargetId() != null) {
                if (info.getTargetId().equals(conversationInfo.getTargetId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets pin and do-not-disturb to false and blanks a non-empty background, changing the passed
     * object in place; a null background stays null.
     */
    private void resetConversationFlags(ConversationInfo conversationInfo) {
        if (conversationInfo.isMute())
            conversationInfo.setMute(false);
        if (conversationInfo.isTop())
            conversationInfo.setTop(false);
        if (conversationInfo.getBackground() != null && !conversationInfo.getBackground().isEmpty())
            conversationInfo.setBackground("");
    }

    /**
     * Compares pin, do-not-disturb, target id and type but not background, so a change to the
     * background alone counts as the same state. oldInfo must have a non-null target id; callers
     * reach this only after containsConversation has checked that.
     */
    private boolean isSameConversationState(ConversationInfo oldInfo, ConversationInfo newInfo) {
        return oldInfo != null && newInfo != null &&
                oldInfo.isTop() == newInfo.isTop() &&
                oldInfo.isMute() == newInfo.isMute() &&
                oldInfo.getTargetId().equals(newInfo.getTargetId()) &&
                oldInfo.getConversationType() == newInfo.getConversationType();
    }

    /**
     * Returns the first entry whose target id equals targetId, or null if none does; like
     * containsConversation, it ignores type.
     */
    private ConversationInfo findConversationInfo(List<ConversationInfo> list, String targetId) {
        if (list != null && list.size() > 0 && targetId != null) {
            for (ConversationInfo info : list) {
                if (info.getTargetId() != null) {
                    if (info.getTargetId().equals(targetId))
                        return info;
                }
            }
        }
        return null;
    }

    /**
     * @param version  本地会话设置版本号
     * @param callback 结果回调函数
     * @hide
     */
    public void fetchConversationInfoListFromServer(final Long version, final ResultCallback<List<ConversationInfo>> callback) {
        // Returns without calling the callback when the dispatcher or the database is not set up.
        if (getTaskDispatcher() == null) {
            LogHelper.logVerbose(tag, "getConversationInfoListFromServer taskDispatcher is not init");
            return;
        }
        final DatabaseHelper db = getTaskDispatcher().getDbHelper();
        if (db == null) {
            LogHelper.logVerbose(tag, "getConversationInfoListFromServer db is not init");
            return;
        }
        // The GET carries no extra parameters; the whole settings list comes back together with
        // its version.
        Map<String, String> extras = new HashMap<>();
        getTaskDispatcher().getHttpClient().get(CONVERSATION_PATH, extras, new HttpClientHelper.Callback<InternalConversationInfo>() {
            @Override
            public void onSuccess(final InternalConversationInfo internalConversationInfo) {
                // A null response is passed on as a null list, and nothing local changes.
                if (internalConversationInfo == null) {
                    callback.onSuccess(null);
                    return;
                }
                final List<ConversationInfo> data = internalConversationInfo.getData();
                // Local rows are loaded on the UI handler first, so the server data can be
                // compared against them.
                loadConversationInfoListAsync(new SimpleResultCallback<ArrayList<ConversationInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(ArrayList<ConversationInfo> list) {
                        // With no server data, every local entry is reported with its flags
                        // cleared. The table is then emptied, cacheConversationInfos adds nothing,
                        // and the server version is stored.
                        if (data == null || data.size() == 0) {
                            for (ConversationInfo conversationInfo : list) {
                                resetConversationFlags(conversationInfo);
                            }
                            if (callback != null)
                                callback.onSuccess(list);

                            cacheConversationInfos(data);
                            replaceConversationInfosInDb(data);
                            VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.CONVERSATION, internalConversationInfo.getVersion());
                            ConversationInfoManager.this.version = internalConversationInfo.getVersion();
                            return;
                        }
                        // newList collects only differences: server entries that are new or
                        // changed, plus local entries missing from the server with their flags
                        // cleared. Entries whose state is equal on both sides are left out.
                        List<ConversationInfo> newList = new ArrayList<>();
                        List<ConversationInfo> bigList = new ArrayList<>();
                        List<ConversationInfo> smallList = new ArrayList<>();
                        boolean reverse = false;
                        // Server data and the local list are matched by target id, and whichever
                        // list is longer is walked, then unmatched entries of the shorter list
                        // are reported too. Example: local A(top), B(mute) against
                        // server A(mute) walks the local list and yields [A(mute) from the server,
                        // B with all flags cleared].
                        if (data.size() > list.size()) {
                            // Example of this branch: local A(top) against server A(top) and
                            // C(mute). Since 2 > 1, the server list is walked; A has the same
                            // state and is skipped, C is new and added, giving [C(mute)].
                            reverse = true;
                            bigList.addAll(data);
                            smallList.addAll(list);
                        } else {
                            // Equal sizes also take this branch and walk the local list.
                            bigList.addAll(list);
                            smallList.addAll(data);
                        }
                        // The walked entries are server data when reverse is true and local rows
                        // otherwise. In both cases a changed match adds the server's entry.
                        for (ConversationInfo oldInfo : bigList) {
                            if (reverse) {
                                if (containsConversation(smallList, oldInfo)) {
                                    ConversationInfo newInfo = findConversationInfo(smallList, oldInfo.getTargetId());
                                    if (newInfo != null && !isSameConversationState(oldInfo, newInfo))
                                        newList.add(oldInfo);
                                } else {
                                    // A server entry with no local row is new and is added
                                    // unchanged.
                                    newList.add(oldInfo);
                                }
                            } else {
                                if (containsConversation(smallList, oldInfo)) {
                                    ConversationInfo newInfo = findConversationInfo(smallList, oldInfo.getTargetId());

                                    if (newInfo != null && !isSameConversationState(oldInfo, newInfo))
                                        newList.add(newInfo);
                                } else {
                                    // A local row with no server entry is reported with its flags
                                    // cleared.
                                    resetConversationFlags(oldInfo);
                                    newList.add(oldInfo);
                                }
                            }
                        }
                        // Leftovers of the shorter list are added too: local rows are reset first
                        // when reverse is true, and server entries are added unchanged otherwise.
                        for (ConversationInfo info : smallList) {
                            if (!containsConversation(bigList, info)) {
                                if (reverse)
                                    resetConversationFlags(info);
                                newList.add(info);
                            }
                        }
                        // callback.onSuccess is called with the difference list before the table
                        // and cache are rewritten with the full server data.
                        if (callback != null)
                            callback.onSuccess(newList);
                        // The cache gets the server entries put by target id; entries absent from
                        // data stay in the map.
                        cacheConversationInfos(data);
                        replaceConversationInfosInDb(data);
                        // The server version is saved and copied into the field, where
                        // GetConversationInfoTask reads it.
                        VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.CONVERSATION, internalConversationInfo.getVersion());
                        ConversationInfoManager.this.version = internalConversationInfo.getVersion();
                    }
                });


            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                // Failures are forwarded, and local data and version stay unchanged.
                if (callback != null)
                    callback.onFail(rceErrorCode);
            }
        });

    }

    /**
     * Creates the map if needed and puts each entry by target id, overwriting any entry with the
     * same id; a null list only creates the map.
     */
    private void cacheConversationInfos(List<ConversationInfo> list) {
        if (conversationCache == null) {
            conversationCache = new HashMap<>();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                conversationCache.put(list.get(i).getTargetId(), list.get(i));
            }
        }
    }

    /**
     * 异步获取某会话是否为置顶会话
     *
     * @param targetId 会话对象id
     * @param type     会话类型
     * @param callback 结果回调函数
     */
    public void isConversationTopAsync(final String targetId, final Conversation.ConversationType type, final SimpleResultCallback<Boolean> callback) {
        // Runs isConversationTop on the UI handler, which may load the whole table into the cache.
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean isTop = isConversationTop(targetId, type);
                if (callback != null)
                    callback.onSuccess(isTop);
            }
        });
    }

    /**
     * 获取某会话是否为置顶会话
     *
     * @param targetId 会话对象id
     * @param type     会话类型
     */
    public boolean isConversationTop(String targetId, Conversation.ConversationType type) {
        // Returns false when the database is not set up.
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "isTop db is not init");
            return false;
        }
        // The first call after creation or clearCache loads every row into the cache; later calls
        // use only the map.
        if (conversationCache == null) {
            conversationCache = new HashMap<>();
            DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * from t_conversation", null);
            while (cursor.moveToNext()) {
                ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
                conversationInfo.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
                conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
                conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
                conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
                // Keyed by cid, so when two rows share a cid with different types, the row read
                // later replaces the earlier one.
                conversationCache.put(cursor.getString(cursor.getColumnIndex("cid")), conversationInfo);
            }
            cursor.close();
        }
        // True only for a pinned entry whose key equals targetId and whose type matches; a same-id
        // entry stored under another type gives false.
        for (Map.Entry<String, ConversationInfo> entry : conversationCache.entrySet()) {
            if (entry.getValue().isTop() && targetId.equals(entry.getKey()) && type.getValue() ==  entry.getValue().getConversationType())
                return true;
        }
        return false;
    }

    /**
     * 设置某会话是否为置顶会话
     *
     * @param type     会话类型
     * @param targetId 会话对象id
     * @param isTop    是否为置顶会话
     * @param callback 结果回调函数
     */
    public void setConversationTop(final Conversation.ConversationType type, final String targetId, final boolean isTop, final BooleanCallback callback) {
        // A null targetId throws before any request is sent.
        if (targetId == null) {
            throw new IllegalArgumentException("targetId : " + targetId);
        }
        // The PUT body carries type, target id and the flag as 1 or 0.
        Map<String, Object> extras = new HashMap<>();
        extras.put("conversation_type", type.getValue());
        extras.put("target_id", targetId);
        extras.put("top", isTop ? 1 : 0);
        getTaskDispatcher().getHttpClient().put(TOP_PATH, extras, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonResponseInfo) {
                // The pin flag reaches the table only after the server accepts the change.
                updateTopStateInDb(type.getValue(), targetId, isTop ? 1 : 0);
                // A pinned target is put in the cache, replacing any earlier entry, and an
                // unpinned one is removed.
                if (conversationCache != null && isTop) {
                    // The new cache entry carries only id, type and pin, so its mute flag is false
                    // and its background unset.
                    ConversationInfo info = new ConversationInfo();
                    info.setTargetId(targetId);
                    info.setConversationType(type.getValue());
                    info.setTop(isTop);
                    conversationCache.put(targetId, info);
                }else if(conversationCache != null && !isTop && conversationCache.containsKey(targetId)){
                    conversationCache.remove(targetId);
                }
                callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                callback.onFail(rceErrorCode);
            }
        });
    }

    /**
     * 设置某会话是否为免打扰会话
     *
     * @param type        会话类型
     * @param targetId    会话对象id
     * @param isNotDistrb 是否免打扰
     * @param callback    结果回调函数
     */
    public void setConversationNotDisturb(final Conversation.ConversationType type, final String targetId, final boolean isNotDistrb, final BooleanCallback callback) {
        // On success only the dnd column changes; the cache, which isConversationTop reads for the
        // pin state only, is left as it is.
        Map<String, Object> extras = new HashMap<>();
        extras.put("conversation_type", type.getValue());
        extras.put("target_id", targetId);
        extras.put("not_disturb", isNotDistrb ? 1 : 0);
        getTaskDispatcher().getHttpClient().put(NOT_DISTURB_PATH, extras, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonResponseInfo) {
                updateDisturbStateInDb(type.getValue(), targetId, isNotDistrb ? 1 : 0);
                callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                callback.onFail(rceErrorCode);
            }
        });
    }

    /**
     * 设置某会话的聊天背景（当前为空实现）
     *
     * @param type     会话类型
     * @param targetId 会话对象id
     * @param imgUrl   聊天背景图片的url
     * @param callback 结果回调函数
     */
    public void setConversationBackground(final Conversation.ConversationType type, final String targetId, final String imgUrl, final BooleanCallback callback) {

    }


    /**
     * Inside one transaction, looks for a row with this type and target id. If it exists only top
     * is updated; otherwise cid, type and top are inserted, so the other columns of the new row
     * take the table's defaults.
     */
    private void updateTopStateInDb(int conversationType, String targetId, int topState) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "insertOrUpdateTopState db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "select * from t_conversation where type = " + conversationType + " and cid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{targetId});
        if (cursor.moveToFirst()) {
            StatementWrapper statement = db.compileStatement(
                    "update t_conversation set top = ? where type = ? and cid = ?");
            statement.bindLong(1, topState);
            statement.bindLong(2, conversationType);
            statement.bindString(3, targetId);
            statement.executeUpdateDelete();
            statement.close();
        } else {
            StatementWrapper statement = db.compileStatement(
                    "INSERT OR REPLACE INTO t_conversation (cid, type, top) " +
                            " VALUES(?, ?, ?)");
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindLong(3, topState);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same pattern as updateTopStateInDb, applied to the dnd column.
     */
    private void updateDisturbStateInDb(int conversationType, String targetId, int disturbState) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "insertOrUpdateDisturbState db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "select * from t_conversation where type = " + conversationType + " and cid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{targetId});
        if (cursor.moveToFirst()) {
            StatementWrapper statement = db.compileStatement(
                    "update t_conversation set dnd = ? where type = ? and cid = ?");
            statement.bindLong(1, disturbState);
            statement.bindLong(2, conversationType);
            statement.bindString(3, targetId);
            statement.executeUpdateDelete();
            statement.close();
        } else {
            StatementWrapper statement = db.compileStatement(
                    "INSERT OR REPLACE INTO t_conversation (cid, type, dnd) " +
                            " VALUES(?, ?, ?)");
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindLong(3, disturbState);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same pattern for the bg column, with the background bound as a string.
     */
    private void updateBackgroundInDb(int conversationType, String targetId, String background) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "insertOrUpdateBackground db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "select * from t_conversation where type = " + conversationType + " and cid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{targetId});
        if (cursor.moveToFirst()) {
            StatementWrapper statement = db.compileStatement(
                    "update t_conversation set bg = ? where type = ? and cid = ?");
            statement.bindString(1, background);
            statement.bindLong(2, conversationType);
            statement.bindString(3, targetId);
            statement.executeUpdateDelete();
            statement.close();
        } else {
            StatementWrapper statement = db.compileStatement(
                    "INSERT OR REPLACE INTO t_conversation (cid, type, bg) " +
                            " VALUES(?, ?, ?)");
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindString(3, background);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * @hide
     */
    @Override
    public int getUserTypeCode(UserType userType) {
        // Returns 0 for every user type.
        return 0;
    }

    /**
     * Reads every row into new objects. Returns null without a database and an empty list when the
     * table is empty. Row order is whatever the query yields, since it has no ORDER BY.
     */
    public ArrayList<ConversationInfo> getConversationInfoListFromDb() {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getConversationInfoListFromDb db is not init");
            return null;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from t_conversation", new String[]{});
        ArrayList<ConversationInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
            conversationInfo.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
            list.add(conversationInfo);
        }
        cursor.close();
        return list;
    }


    /**
     * Deletes the row that matches both type and target id in one transaction; the cache is not
     * updated here.
     */
    public void removeConversationInfoFromDb(int type, String targetId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "removeConversationInfoFromDb db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        StatementWrapper statement = db.compileStatement(
                "DELETE FROM t_conversation where type = ? and cid = ?");
        statement.bindLong(1, type);
        statement.bindString(2, targetId);

        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 会话设置变更监听器
     */
    public interface ConversationListener extends BaseListener {
        /**
         * Called from the settings-update message handler with only the changed entries, not the
         * full list.
         */
        void onConversationInfosChanged(List<ConversationInfo> conversationInfoList);
    }
}
