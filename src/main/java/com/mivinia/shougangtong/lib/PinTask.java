/*
 * Keeps pins, which are notices sent to chosen receivers, in step between the server's /pins
 * endpoints and local SQLite tables, and passes incoming pin messages from the IM library to
 * registered listeners. Each network call goes through the dispatcher's HTTP client and hands its
 * result to an optional callback; list, comment, receiver and attachment results are also written
 * to local tables so later reads or failed fetches can fall back on them. The int box type (ALL,
 * INBOX, OUTBOX) picks both the endpoint and one of three tables: t_pin_message, t_pin_inbox and
 * t_pin_outbox. initialize must run first, because it registers the pin message classes and
 * creates the listener list, and database methods return early with a log line while the
 * dispatcher has no database helper. Per-box sync times and enabled flags live only in memory on
 * the single instance, and the second half of the class adds alternate names that forward to the
 * core methods.
 */
package com.mivinia.shougangtong.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.PinCommentMessage;
import com.mivinia.shougangtong.lib.message.PinCommentReadMessage;
import com.mivinia.shougangtong.lib.message.PinConfirmMessage;
import com.mivinia.shougangtong.lib.message.PinDeletedMessage;
import com.mivinia.shougangtong.lib.message.PinMessage;
import com.mivinia.shougangtong.lib.message.PinNewReceiverMessage;
import com.mivinia.shougangtong.lib.model.PinAttachmentInfo;
import com.mivinia.shougangtong.lib.model.PinCommentInfo;
import com.mivinia.shougangtong.lib.model.PinCountInfo;
import com.mivinia.shougangtong.lib.model.PinMessageBoxInfo;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.PinReceiverInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalPinMessageListInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only instance comes from getInstance. Each network call and database step reaches its HTTP
 * client, database helper and handlers through getTaskDispatcher(), which the superclass supplies.
 */
public class PinTask extends ITask {
    /**
     * Templates whose %s is filled with a pin id by String.format, so "/pins/%s/receivers" with
     * "p1" becomes "/pins/p1/receivers"; the paths without %s are used as they are.
     */
    private static final String PIN_RECEIVERS_PATH = "/pins/%s/receivers";
    private static final String PIN_CANCEL_PATH = "/pins/%s/cancel";
    private static final String PIN_DETAIL_PATH = "/pins/%s";
    private static final String PIN_ATTACHMENTS_PATH = "/pins/%s/attachments";
    private static final String PIN_RECEIVERS_PATH_ALT = "/pins/%s/receivers";
    private static final String INBOX_UNCONFIRM_PATH = "/pins/inbox/unconfirm";
    private static final String PIN_SEARCH_PATH = "/pins/search";
    private static final String INBOX_PATH = "/pins/inbox";
    private static final String OUTBOX_PATH = "/pins/outbox";
    private static final String PINS_PATH = "/pins";
    private static final String PINS_PATH_ALT = "/pins";
    private static final String PIN_CONFIRM_FORMAT_PATH = "/pins/%s/confirm";
    private static final String CONFIRM_PATH = "/pins/confirm";
    private static final String PIN_DETAIL_PATH_ALT = "/pins/%s";
    private static final String PIN_COMMENTS_PATH = "/pins/%s/comments";
    private static final String UNCONFIRMED_COUNT_PATH = "/pins/unconfirmedcount";
    private static final String UNREAD_COMMENT_COUNT_PATH = "/pins/unreadcommentcount";
    private static final String INBOX_UNREAD_COMMENT_COUNT_PATH = "/pins/inbox/unreadcommentcount";
    private static final String OUTBOX_UNREAD_COMMENT_COUNT_PATH = "/pins/outbox/unreadcommentcount";
    private static final String INBOX_UNREAD_PATH = "/pins/inbox/unread";
    private static final String OUTBOX_UNREAD_PATH = "/pins/outbox/unread";
    private static final String UNREAD_PATH = "/pins/unread";
    private static final String PIN_COMMENTS_PATH_ALT = "/pins/%s/comments";
    /**
     * Null until initialize creates it, so addListener and removeListener do nothing before then.
     * The copy-on-write list lets notifyListeners iterate while other threads add or remove
     * listeners.
     */
    private List<PinListener> listeners;
    /**
     * Last sync time for each box, starting at 0. fetchPinListFromServer sets it from the first
     * item of a non-empty page, and updateSyncTime or setSyncTime can also set it; nothing in this
     * class persists it.
     */
    private long inboxTime = 0;
    private long allTime = 0;
    private long outboxTime = 0;

    /**
     * The holder class is loaded the first time this runs, and the JVM's class initialization
     * creates the single instance exactly once, even when several threads call at the same moment.
     */
    public static PinTask getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so getInstance is the only way in; setup waits for initialize.
     */
    private PinTask() {

    }

    /**
     * Removes every cached attachment row for the pin in one transaction. An id with no rows
     * deletes nothing, and a missing database helper skips the work after a verbose log.
     */
    public void deleteAttachmentsFromDb(String pinId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "deletePinAttachmentByUidFromDb db is not init");
            return;
        }
        // Changes are committed only because setTransactionSuccessful is called before
        // endTransaction; without it, endTransaction rolls the delete back.
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("DELETE FROM t_pin_attachment where pin_uid = ?");
        statementWrapper.bindString(1, pinId);
        statementWrapper.executeUpdateDelete();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Reads straight from the server and caches nothing, so the detail is never available offline.
     * A null callback is allowed; the result is then dropped.
     */
    public void getPinDetail(String pinId, final ResultCallback<PinMessageInfo> callback) {
        final String path = String.format(PIN_DETAIL_PATH, pinId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper
                .Callback<PinMessageInfo>() {
            @Override
            public void onSuccess(PinMessageInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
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
     * Clears every local trace of a pin: its row in each of the three box tables, then its
     * comments, receivers and attachments. Each step runs in its own transaction, and the server
     * is not contacted; deletePin handles the server side.
     */
    public void deleteLocalPin(String pinId) {
        deletePinFromBoxes(pinId);
        deleteCommentsFromDb(pinId);
        deleteReceiversFromDb(pinId);
        deleteAttachmentsFromDb(pinId);
    }

    /**
     * A pin may be cached in any box, so all three box tables are tried; deleting a row that is
     * absent is harmless.
     */
    public void deletePinFromBoxes(String pinId) {
        deletePinFromDb(PinBoxType.ALL.getValue(), pinId);
        deletePinFromDb(PinBoxType.INBOX.getValue(), pinId);
        deletePinFromDb(PinBoxType.OUTBOX.getValue(), pinId);
    }

    /**
     * Same shape as deleteAttachmentsFromDb, applied to t_pin_receiver.
     */
    public void deleteReceiversFromDb(String pinId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "deletePinReceiverByUidFromDb db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("DELETE FROM t_pin_receiver where pin_uid = ?");
        statementWrapper.bindString(1, pinId);
        statementWrapper.executeUpdateDelete();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Returns the cached attachments newest first, by create_dt. The result is an empty list,
     * never null, when there are no rows or no database. Columns are looked up by name, so their
     * order in the SELECT does not matter.
     */
    public List<PinAttachmentInfo> getAttachmentsFromDb(String pinId) {
        List<PinAttachmentInfo> pinAttachmentInfos = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getPinAttachListFromDb db is not init");
            return pinAttachmentInfos;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // String.valueOf turns a null pinId into the text "null" instead of throwing.
        final Cursor cursor =
                wrapper.rawQuery("select uid,pin_uid,name,saved_name,mime_type,size,url,create_dt from " +
                        "t_pin_attachment where pin_uid = ? order by create_dt desc",
                        new String[]{String.valueOf(pinId)});
        // Builds one PinAttachmentInfo per row; saved_name may hold what updateAttachmentSavedName
        // last wrote there.
        while (cursor.moveToNext()) {
            PinAttachmentInfo pinAttachmentInfo = new PinAttachmentInfo();
            pinAttachmentInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            pinAttachmentInfo.setPinUid(cursor.getString(cursor.getColumnIndex("pin_uid")));
            pinAttachmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            pinAttachmentInfo.setSavedName(cursor.getString(cursor.getColumnIndex("saved_name")));
            pinAttachmentInfo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
            pinAttachmentInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            pinAttachmentInfo.setAttachUrl(cursor.getString(cursor.getColumnIndex("url")));
            pinAttachmentInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
            pinAttachmentInfos.add(pinAttachmentInfo);
        }
        cursor.close();
        return pinAttachmentInfos;
    }

    /**
     * Returns null both when there is no database and when the pin has no cached comments, and a
     * non-empty list otherwise. fetchComments' failure path depends on that null to tell "nothing
     * cached" apart from a usable result.
     */
    private List<PinCommentInfo> getCommentsFromDb(String pinId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinReceiverToDB db is not init");
            return null;
        }
        List<PinCommentInfo> pinCommentInfos = null;
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // SELECT * is safe here because every column is read by name further down.
        final Cursor cursor = wrapper.rawQuery("SELECT * \n" +
                "FROM t_pin_comment\n" +
                "WHERE pin_uid = ?\n" +
                "ORDER BY create_dt desc", new String[]{pinId});
        // The list is created only once a first row exists, which is why no comments gives null
        // and not an empty list.
        if (cursor.moveToFirst()) {
            pinCommentInfos = new ArrayList<>();
            do {
                PinCommentInfo pinCommentInfo = new PinCommentInfo();
                pinCommentInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                pinCommentInfo.setPinUid(cursor.getString(cursor.getColumnIndex("pin_uid")));
                pinCommentInfo.setPublisherUid(cursor.getString(cursor.getColumnIndex("user_id")));
                pinCommentInfo.setParentUid(cursor.getString(cursor.getColumnIndex(
                        "parent_comment_id")));
                pinCommentInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                pinCommentInfo.setCommentTime(cursor.getLong(cursor.getColumnIndex(
                        "create_dt")));
                pinCommentInfos.add(pinCommentInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pinCommentInfos;
    }

    /**
     * Same transaction pattern as the other deletes, applied to t_pin_comment.
     */
    public void deleteCommentsFromDb(String pinId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "deletePinCommentByUidFromDb db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("DELETE FROM t_pin_comment where pin_uid = ?");
        statementWrapper.bindString(1, pinId);
        statementWrapper.executeUpdateDelete();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Fetches the pin's receivers and writes them to t_pin_receiver in one batch before the caller
     * hears of them, so a later local read already sees this result.
     */
    public void getReceivers(String pinId, final ResultCallback<PinReceiverInfo[]> callback) {
        final String path = String.format(PIN_RECEIVERS_PATH_ALT, pinId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper
                .Callback<List<PinReceiverInfo>>() {
            @Override
            public void onSuccess(List<PinReceiverInfo> result) {
                // Each toArray call builds a new array, so what is saved and what the caller
                // receives are separate arrays holding the same receiver objects.
                saveReceivers(result.toArray(new PinReceiverInfo[]{}));
                if (callback != null) {
                    callback.onSuccess(result.toArray(new PinReceiverInfo[]{}));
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
     * Posts to the dispatcher's UI handler and always asks the server, using the range 0 to
     * Long.MAX_VALUE so every comment is requested. Cached comments are used only if that request
     * fails.
     */
    public void getCommentsAsync(final String pinId, final ResultCallback<List<PinCommentInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fetchComments(pinId, 0, Long.MAX_VALUE, callback);
            }
        });
    }

    /**
     * Adds nothing to the superclass handling; staff changes do not touch any pin data here.
     */
    @Override
    public void onStaffUpdate(String name, StaffInfo staffInfo) {
        super.onStaffUpdate(name, staffInfo);
    }

    /**
     * True until a fetch of the ALL box fails, and set back to true by the next fetch that
     * succeeds.
     */
    public boolean isAllEnabled() {
        return allEnabled;
    }

    /**
     * Registers the six pin content classes with RongIM so incoming messages are parsed into them,
     * then creates the listener list and hooks into ImManager. Each call registers another IM
     * listener and replaces the listener list.
     */
    @Override
    public void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        // Register pin message types
        RongIM.registerMessageType(PinMessage.class);
        RongIM.registerMessageType(PinCommentMessage.class);
        RongIM.registerMessageType(PinNewReceiverMessage.class);
        RongIM.registerMessageType(PinConfirmMessage.class);
        RongIM.registerMessageType(PinDeletedMessage.class);
        RongIM.registerMessageType(PinCommentReadMessage.class);
        // Stored in the field the superclass declares.
        this.context = context;
        // Replacing the list on each call means listeners added before a second initialize are
        // forgotten.
        this.listeners = new CopyOnWriteArrayList<>();
        // Returns true for the six pin content types and false for everything else. What ImManager
        // does with that answer is decided in ImManager.
        ImManager.getInstance().addMessageListener(new ImManager.ReceivedListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                if (message.getContent() instanceof PinMessage ||
                        message.getContent() instanceof PinCommentMessage ||
                        message.getContent() instanceof PinNewReceiverMessage ||
                        message.getContent() instanceof PinConfirmMessage ||
                        message.getContent() instanceof PinDeletedMessage ||
                        message.getContent() instanceof PinCommentReadMessage) {
                    // Hands the whole IM message on; listeners check the content type themselves.
                    notifyListeners(message);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The ALL box's last sync time; getSyncedSortTime returns the same value.
     */
    public long getAllTime() {
        return allTime;
    }

    /**
     * The three enabled flags start as true, so each box counts as usable until a fetch for it
     * fails.
     */
    private boolean allEnabled = true;

    public void setAllTime(long allTime) {
        this.allTime = allTime;
    }

    private boolean inboxEnabled = true;

    public boolean isInboxEnabled() {
        return inboxEnabled;
    }

    /**
     * Deletes the pin on the server only; local rows stay until deleteLocalPin or one of its
     * aliases runs. Any successful response is reported as true, whatever its body.
     */
    public void deletePin(String pinId, final BooleanCallback callback) {
        // Joins the path and then formats it, so "p1" gives "/pins/p1".
        final String path = String.format(PINS_PATH + "/%s", pinId);
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper
                .Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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

    private boolean outboxEnabled = true;

    public boolean isOutboxEnabled() {
        return outboxEnabled;
    }

    /**
     * The box picks the endpoint: INBOX and OUTBOX get their own, and ALL or any other value falls
     * through to /pins/unread. The result is not cached.
     */
    public void getUnreadPins(int boxType, final ResultCallback<PinMessageInfo[]> callback) {
        String path = UNREAD_PATH;
        if (boxType == PinBoxType.INBOX.getValue()) {
            path = INBOX_UNREAD_PATH;
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            path = OUTBOX_UNREAD_PATH;
        }
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper
                .Callback<List<PinMessageInfo>>() {
            @Override
            public void onSuccess(List<PinMessageInfo> result) {
                if (callback != null) {
                    callback.onSuccess(result.toArray(new PinMessageInfo[]{}));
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
     * Posts with no body to /pins/{id}/confirm. The local confirmed column is not updated here.
     */
    public void confirmPin(String pinId, final BooleanCallback callback) {
        final String path = String.format(PINS_PATH + "/%s/confirm", pinId);
        getTaskDispatcher().getHttpClient().post(path, new HttpClientHelper
                .Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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

    public void setAllEnabled(boolean allEnabled) {
        this.allEnabled = allEnabled;
    }

    /**
     * Each listener gets its own Runnable on the background handler, so the IM callback returns
     * without waiting on any listener. Iteration uses the list as it stood when the loop began.
     */
    private void notifyListeners(final Message message) {
        for (final PinListener listener : listeners) {
            getTaskDispatcher().getBgHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPinMessage(message);
                }
            });
        }
    }

    /**
     * Writes all receivers in one transaction and reuses one compiled statement, unlike
     * saveReceiverToDb, which opens a transaction for each row. INSERT OR REPLACE replaces a row
     * only where the table's own unique key matches.
     */
    private void saveReceiversToDb(PinReceiverInfo[] pinReceiverInfos) {
        if (pinReceiverInfos == null || pinReceiverInfos.length == 0) {
            return;
        }
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinReceiversToDB db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("INSERT OR REPLACE INTO t_pin_receiver(user_id, " +
                        "pin_uid, confirmed, confirm_dt) VALUES (?, ?, ?, ?)"
                );
        // The statement is compiled before the transaction starts, and every insert below then
        // runs inside it.
        wrapper.beginTransaction();
        for (final PinReceiverInfo pinReceiverInfo : pinReceiverInfos) {
            // Clears the bindings so no value from the previous receiver stays on the statement.
            statementWrapper.clearBindings();
            statementWrapper.bindString(1, pinReceiverInfo.getReceiverUid());
            statementWrapper.bindString(2, pinReceiverInfo.getPinUid());
            // Booleans are stored as 1 or 0.
            statementWrapper.bindLong(3, pinReceiverInfo.getConfirmed() ? 1 : 0);
            statementWrapper.bindLong(4, pinReceiverInfo.getConfirmTime());
            statementWrapper.executeInsert();
        }
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Always asks the inbox endpoint, since only received pins are confirmed by this user.
     */
    public void getUnconfirmedPins(final ResultCallback<PinMessageInfo[]> callback) {
        getTaskDispatcher().getHttpClient().get(INBOX_UNCONFIRM_PATH, new HttpClientHelper
                .Callback<List<PinMessageInfo>>() {
            @Override
            public void onSuccess(List<PinMessageInfo> result) {
                if (callback != null) {
                    callback.onSuccess(result.toArray(new PinMessageInfo[]{}));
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
     * Sends {"ids": [...]} to the receivers path; HttpClientHelper decides how the map is encoded.
     * The local receiver table changes only when getReceivers runs again.
     */
    public void addReceivers(String pinId, List<String> receiverIds, final BooleanCallback callback) {
        final String path = String.format(PIN_RECEIVERS_PATH, pinId);
        final Map<String, Object> map = new HashMap<>();
        map.put("ids", receiverIds);
        getTaskDispatcher().getHttpClient().post(path, map, new HttpClientHelper
                .Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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
     * A fetch's outcome for its box; any box type other than INBOX or OUTBOX sets ALL.
     */
    private void setBoxEnabled(int boxType, boolean enabled) {
        // isBoxEnabled reads ALL only for the exact ALL value, so an unknown box type here writes
        // allEnabled but reads back false.
        if (boxType == PinBoxType.INBOX.getValue()) {
            setInboxEnabled(enabled);
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            setOutboxEnabled(enabled);
        } else {
            setAllEnabled(enabled);
        }
    }

    /**
     * Reports how the latest fetchPinListFromServer call for that box ended, true if none has
     * failed yet. It is false for any value that is not a PinBoxType.
     */
    public boolean isBoxEnabled(int boxType) {
        if (boxType == PinBoxType.INBOX.getValue()) {
            return isInboxEnabled();
        }
        if (boxType == PinBoxType.OUTBOX.getValue()) {
            return isOutboxEnabled();
        } else if (boxType == PinBoxType.ALL.getValue()) {
            return isAllEnabled();
        }
        return false;
    }

    /**
     * Saves each attachment, one transaction per row, before passing the result on. A null
     * callback still leaves the cache filled.
     */
    public void fetchAttachments(String pinId, final ResultCallback<PinAttachmentInfo[]> callback) {
        final String path = String.format(PIN_ATTACHMENTS_PATH, pinId);
        getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper
                .Callback<List<PinAttachmentInfo>>() {
            @Override
            public void onSuccess(List<PinAttachmentInfo> result) {
                saveAttachments(result.toArray(new PinAttachmentInfo[]{}));
                if (callback != null) {
                    callback.onSuccess(result.toArray(new PinAttachmentInfo[]{}));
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
     * Each box takes its time from a different field: ALL uses sort time, INBOX send time and
     * OUTBOX create time. setSyncTime, used after a server fetch, takes one value for every box,
     * and unknown box types change nothing.
     */
    public void updateSyncTime(int boxType, PinMessageInfo messageInfo) {
        if (boxType == PinBoxType.ALL.getValue()) {
            setAllTime(messageInfo.getSortTime());
        } else if (boxType == PinBoxType.INBOX.getValue()) {
            setInboxTime(messageInfo.getSendTime());
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            setOutboxTime(messageInfo.getCreateTime());
        }
    }

    /**
     * Removal uses the listener's equals; null listeners and calls made before initialize are
     * ignored.
     */
    public void removeListener(PinListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    public void setInboxTime(long inboxTime) {
        this.inboxTime = inboxTime;
    }

    /**
     * Always starts at offset 0 and always caches the page; loadPinMessages exposes offset and
     * caching.
     */
    public void fetchPinList(
            final int boxType,
            final long start, final long end, final int limit,
            final ResultCallback<PinMessageBoxInfo> callback) {
        fetchPinListFromServer(boxType, start, end, limit, 0, true, callback);
    }

    /**
     * ALL maps to t_pin_message and INBOX to t_pin_inbox. Every other value, including unknown
     * ones, clears t_pin_outbox, while getPinsFromDb sends unknown values to t_pin_message.
     */
    public void clearPinsFromDb(int boxType) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "clearPinMessagesFromDb db is not init");
            return;
        }
        String tableName = "t_pin_outbox";
        if (boxType == PinBoxType.ALL.getValue()) {
            tableName = "t_pin_message";
        } else if (boxType == PinBoxType.INBOX.getValue()) {
            tableName = "t_pin_inbox";
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // The table name is joined in because SQL parameters cannot name a table; it can only be
        // one of the three literals above.
        final String deleteSql = "DELETE FROM " + tableName;
        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement(deleteSql);
        statementWrapper.executeUpdateDelete();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Reads the whole box table, with no ORDER BY, so rows come back in whatever order SQLite
     * gives. The result is an empty list, never null, when there are no rows or no database;
     * unknown box types read t_pin_message.
     */
    public List<PinMessageInfo> getPinsFromDb(int boxType) {
        List<PinMessageInfo> pinMessageInfos = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getPinMessagesFromDb db is not init");
            return pinMessageInfos;
        }
        String tableName = "t_pin_message";
        if (boxType == PinBoxType.INBOX.getValue()) {
            tableName = "t_pin_inbox";
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            tableName = "t_pin_outbox";
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        // The empty array supplies no arguments, matching a query with no placeholders.
        final Cursor cursor = wrapper.rawQuery("SELECT * FROM " + tableName, new String[0]);
        if (cursor.moveToFirst()) {
            do {
                PinMessageInfo pinMessageInfo = new PinMessageInfo();
                pinMessageInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
                pinMessageInfo.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_uid")));
                pinMessageInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                pinMessageInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                pinMessageInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                pinMessageInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
                pinMessageInfo.setSendTime(cursor.getLong(cursor.getColumnIndex("send_dt")));
                pinMessageInfo.setConfirmTime(cursor.getLong(cursor.getColumnIndex("confirm_dt")));
                // The flags were written as 1 or 0, and any stored value other than 1 reads as
                // false.
                pinMessageInfo.setDelayed(cursor.getLong(cursor.getColumnIndex("delayed")) == 1);
                pinMessageInfo.setConfirmed(cursor.getLong(cursor.getColumnIndex("confirmed")) == 1);
                pinMessageInfo.setDelaySendTime(cursor.getLong(cursor.getColumnIndex(
                        "delayed_send_dt")));
                pinMessageInfo.setNeedSendSms(cursor.getLong(cursor.getColumnIndex("send_sms")) ==
                        1);
                pinMessageInfo.setUnreadCommentCount(cursor.getInt(cursor.getColumnIndex(
                        "un_read_comment_count")));
                pinMessageInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex(
                        "comment_count")));
                pinMessageInfo.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(
                        "attachment_count")));
                pinMessageInfo.setUnconfirmCount(cursor.getInt(cursor.getColumnIndex(
                        "un_confirm_count")));
                pinMessageInfos.add(pinMessageInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pinMessageInfos;
    }

    public void setInboxEnabled(boolean inboxEnabled) {
        this.inboxEnabled = inboxEnabled;
    }

    /**
     * Uses the same table mapping as clearPinsFromDb, so an unknown box type deletes from
     * t_pin_outbox. Only the row whose uid matches is removed.
     */
    public void deletePinFromDb(int boxType, String pinId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "deletePinByUidFromDb db is not init");
            return;
        }
        String tableName = "t_pin_outbox";
        if (boxType == PinBoxType.ALL.getValue()) {
            tableName = "t_pin_message";
        } else if (boxType == PinBoxType.INBOX.getValue()) {
            tableName = "t_pin_inbox";
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        final String deleteSql = "DELETE FROM " + tableName + " where uid = ?";
        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement(deleteSql);
        statementWrapper.bindString(1, pinId);
        statementWrapper.executeUpdateDelete();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Confirms several pins in one POST with body {"ids": [...]}. Local rows are unchanged.
     */
    public void confirmPins(List<String> pinIds, final BooleanCallback callback) {
        final Map<String, Object> map = new HashMap<>();
        map.put("ids", pinIds);
        getTaskDispatcher().getHttpClient().post(CONFIRM_PATH, map, new HttpClientHelper
                .Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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
     * Posts to the UI handler and then fetches the first page, with start and end set to 0.
     */
    public void fetchPinListAsync(final int boxType, final int limit, final
    ResultCallback<PinMessageBoxInfo> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fetchPinList(boxType, 0, 0, limit, callback);
            }
        });
    }

    /**
     * Requests one page with limit, offset and the session's target ids as query strings, choosing
     * the endpoint by box type in the same way getUnreadPins does. On success it moves the sync
     * time, may queue the page for caching, marks the box enabled and returns the server counts
     * with fromServer true. On failure it marks the box disabled and returns the cached table.
     */
    public void fetchPinListFromServer(
            final int boxType, final long start, final long end, final int limit, final int offset,
            final boolean saveToDB,
            final ResultCallback<PinMessageBoxInfo> callback) {
        final Map<String, String> map = new HashMap<>();
        // The map holds only strings, so a limit of 20 and an offset of 40 are sent as "20" and
        // "40".
        map.put("limit", limit + "");
        map.put("offset", offset + "");
        map.put("target_ids", SessionStore.getInstance().getTargetIds());
        String path = PINS_PATH;
        if (boxType == PinBoxType.INBOX.getValue()) {
            path = INBOX_PATH;
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            path = OUTBOX_PATH;
        }
        getTaskDispatcher().getHttpClient().get(path, map, new HttpClientHelper
                .Callback<InternalPinMessageListInfo>() {
            @Override
            public void onSuccess(InternalPinMessageListInfo result) {
                final List<PinMessageInfo> pinMessageInfoList = result.getData();
                // A null or empty page leaves the sync time and the cache unchanged, but the
                // caller still gets a box info holding that null or empty list.
                if (pinMessageInfoList != null) {
                    if (pinMessageInfoList.size() > 0) {
                        // 使用第一条的 sendtime 作为同步时间
                        final long syncTime = pinMessageInfoList.get(0).getSendTime();
                        setSyncTime(boxType, syncTime);
                        if (saveToDB) {
                            // saveMessages only queues the writes on the UI handler, so the
                            // callback below can run before the page reaches the table.
                            saveMessages(boxType, pinMessageInfoList);
                        }
                    }
                }
                final PinMessageBoxInfo pinMessageBoxInfo = new PinMessageBoxInfo();
                pinMessageBoxInfo.setPinMessageInfos(pinMessageInfoList);
                pinMessageBoxInfo.setCount(result.getCount());
                pinMessageBoxInfo.setTotalCount(result.getTotalCount());
                pinMessageBoxInfo.setOffset(result.getOffset());
                pinMessageBoxInfo.setFromServer(true);
                // A successful response re-enables a box that an earlier failure disabled.
                setBoxEnabled(boxType, true);
                if (callback != null) {
                    callback.onSuccess(pinMessageBoxInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                // A failed fetch marks that box as disabled, which isBoxEnabled then reports.
                setBoxEnabled(boxType, false);
                // 从db中取，有结果则以本地数据返回，否则通知错误
                final List<PinMessageInfo> pinMessageInfoList = getPinsFromDb(boxType);
                // The cached result carries only the list and fromServer false; count, total count
                // and offset stay unset.
                if (callback != null) {
                    if (pinMessageInfoList != null) {
                        final PinMessageBoxInfo pinMessageBoxInfo = new
                                PinMessageBoxInfo();
                        pinMessageBoxInfo.setPinMessageInfos(pinMessageInfoList);
                        pinMessageBoxInfo.setFromServer(false);
                        callback.onSuccess(pinMessageBoxInfo);
                    } else {
                        callback.onFail(RceErrorCode.PIN_GET_LIST_FROM_DB_ERROR);
                    }
                }
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void setOutboxEnabled(boolean outboxEnabled) {
        this.outboxEnabled = outboxEnabled;
    }

    public void setOutboxTime(long outboxTime) {
        this.outboxTime = outboxTime;
    }

    /**
     * Stores one timestamp in the box's field; unknown box types are ignored.
     */
    public void setSyncTime(int boxType, long syncTime) {
        if (boxType == PinBoxType.ALL.getValue()) {
            setAllTime(syncTime);
        } else if (boxType == PinBoxType.INBOX.getValue()) {
            setInboxTime(syncTime);
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            setOutboxTime(syncTime);
        }
    }

    /**
     * A listener added before initialize is dropped, because the list does not exist yet.
     */
    public void addListener(PinListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * Posts {"comment": content}. The new comment is returned but not written locally; the next
     * fetchComments caches it along with the rest.
     */
    public void addComment(
            String pinId, String content, final ResultCallback<PinCommentInfo> callback) {
        final String path = String.format(PIN_COMMENTS_PATH_ALT, pinId);

        final Map<String, Object> map = new HashMap<>();
        map.put("comment", content);
        getTaskDispatcher().getHttpClient().post(path, map, new HttpClientHelper
                .Callback<PinCommentInfo>() {
            @Override
            public void onSuccess(PinCommentInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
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
     * Returns without ever calling the callback when there is no dispatcher.
     */
    public void fetchUnconfirmedCount(final ResultCallback<Integer> callback) {
        if (getTaskDispatcher() == null) {
            return;
        }
        getTaskDispatcher().getHttpClient().get(UNCONFIRMED_COUNT_PATH, new HttpClientHelper
                .Callback<PinCountInfo>() {
            @Override
            public void onSuccess(PinCountInfo result) {
                if (callback != null) {
                    callback.onSuccess(result.getCount());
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
     * ALL, INBOX and OUTBOX each have their own count endpoint. An unknown box type leaves the
     * path empty, and the request is still sent.
     */
    public void fetchUnreadCommentCount(int boxType, final ResultCallback<Integer> callback) {
        String path = "";
        if (boxType == PinBoxType.ALL.getValue()) {
            path = UNREAD_COMMENT_COUNT_PATH;
        } else if (boxType == PinBoxType.INBOX.getValue()) {
            path = INBOX_UNREAD_COMMENT_COUNT_PATH;
        } else if (boxType == PinBoxType.OUTBOX.getValue()) {
            path = OUTBOX_UNREAD_COMMENT_COUNT_PATH;
        }
        getTaskDispatcher().getHttpClient().get(path, null, new HttpClientHelper
                .Callback<PinCountInfo>() {
            @Override
            public void onSuccess(PinCountInfo result) {
                if (callback != null) {
                    callback.onSuccess(result.getCount());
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
     * Serves cached attachments first and goes to the server only when there are none;
     * fetchAttachments then caches what it gets. The callback is called without a null check, so
     * it must not be null.
     */
    public void getAttachmentsAsync(
            final String pinId, final ResultCallback<List<PinAttachmentInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<PinAttachmentInfo> pinAttachmentInfos = getAttachmentsFromDb(pinId);
                // A non-empty cache answers at once, and that cache is not refreshed from the
                // server here.
                if (pinAttachmentInfos != null && pinAttachmentInfos.size() > 0) {
                    callback.onSuccess(pinAttachmentInfos);
                } else {
                    // A server result that is null or empty calls neither onSuccess nor onFail on
                    // the caller's callback.
                    fetchAttachments(pinId,
                            new SimpleResultCallback<PinAttachmentInfo[]>() {
                                @Override
                                public void onSuccessOnUiThread(PinAttachmentInfo[] result) {
                                    if (result != null && result.length > 0) {
                                        final List<PinAttachmentInfo> attachmentInfos =
                                                new ArrayList<>();
                                        for (final PinAttachmentInfo attachmentInfo : result) {
                                            attachmentInfos.add(attachmentInfo);
                                        }
                                        callback.onSuccess(attachmentInfos);
                                    }
                                }

                                @Override
                                public void onFailOnUiThread(RceErrorCode errorCode) {
                                    // The error reaches the caller before the base class's own
                                    // failure handling runs.
                                    callback.onFail(errorCode);
                                    super.onFailOnUiThread(errorCode);
                                }
                            });
                }
            }
        });
    }

    /**
     * Sends start and end as query strings. On success every returned comment is cached before a
     * copy of the list goes to the caller. On failure the caller gets every cached comment for the
     * pin, not only those in the range, or the original error when none is cached.
     */
    public void fetchComments(
            final String pinId, long start, long end, final ResultCallback<List<PinCommentInfo>> callback) {
        final String path = String.format(PIN_COMMENTS_PATH_ALT, pinId);
        final Map<String, String> map = new HashMap<>();
        map.put("start", start + "");
        map.put("end", end + "");
        getTaskDispatcher().getHttpClient().get(path, map, new HttpClientHelper
                .Callback<List<PinCommentInfo>>() {
            @Override
            public void onSuccess(List<PinCommentInfo> result) {
                // Saving first means a later failure can fall back on these rows.
                saveComments(result.toArray(new PinCommentInfo[]{}));
                final List<PinCommentInfo> pinCommentInfos = new ArrayList<>();
                for (PinCommentInfo commentInfo : result) {
                    pinCommentInfos.add(commentInfo);
                }
                if (callback != null) {
                    callback.onSuccess(pinCommentInfos);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                final List<PinCommentInfo> dbPinCommentInfos = getCommentsFromDb(pinId);
                if (callback != null) {
                    if (dbPinCommentInfos != null) {
                        callback.onSuccess(dbPinCommentInfos);
                    } else {
                        if (callback != null) {
                            callback.onFail(rceErrorCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE to /pins/{id}/cancel. Local rows are not changed.
     */
    public void cancelPin(final String pinId, final BooleanCallback callback) {
        final String path = String.format(PIN_CANCEL_PATH, pinId);
        getTaskDispatcher().getHttpClient().delete(path, new HttpClientHelper
                .Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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
     * Each comment is written in its own transaction by saveCommentToDb; a null or empty array
     * writes nothing.
     */
    public void saveComments(PinCommentInfo[] pinCommentInfos) {
        if (pinCommentInfos != null && pinCommentInfos.length > 0) {
            for (final PinCommentInfo pinCommentInfo : pinCommentInfos) {
                saveCommentToDb(pinCommentInfo);
            }
        }
    }

    /**
     * Upserts one comment. A null content is stored as an empty string, and the other fields are
     * bound as they come.
     */
    private void saveCommentToDb(PinCommentInfo pinCommentInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinCommentToDB db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        //INSERT OR REPLACE ，相当于 update and insert
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("INSERT OR REPLACE INTO t_pin_comment(uid, pin_uid, " +
                        "user_id, parent_comment_id, content, create_dt) VALUES (?, ?, ?, ?, ?, ?)"
                );
        statementWrapper.bindString(1, pinCommentInfo.getUid());
        statementWrapper.bindString(2, pinCommentInfo.getPinUid());
        statementWrapper.bindString(3, pinCommentInfo.getPublisherUid());
        statementWrapper.bindString(4, pinCommentInfo.getParentUid());
        statementWrapper.bindString(5, pinCommentInfo.getContent() == null ? "" :
                pinCommentInfo.getContent());
        statementWrapper.bindLong(6, pinCommentInfo.getCommentTime());
        statementWrapper.executeInsert();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Writes each attachment in its own transaction; a null or empty array writes nothing.
     */
    public void saveAttachments(PinAttachmentInfo[] pinAttachmentInfos) {
        if (pinAttachmentInfos != null && pinAttachmentInfos.length > 0) {
            for (final PinAttachmentInfo pinAttachmentInfo : pinAttachmentInfos) {
                saveAttachmentToDb(pinAttachmentInfo);
            }
        }
    }

    /**
     * saved_name is left out of the column list. If the table's key turns this into a replacement,
     * SQLite deletes the old row and the saved_name stored there is lost.
     */
    private void saveAttachmentToDb(final PinAttachmentInfo pinAttachmentInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinAttachmentToDB db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        //INSERT OR REPLACE ，相当于 update and insert
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("INSERT OR REPLACE INTO t_pin_attachment(uid, pin_uid, " +
                        "name, mime_type, size, url, create_dt" +
                        ") VALUES (?, ?, ?, ?, ?, ?, ?)"
                );
        statementWrapper.bindString(1, pinAttachmentInfo.getUid());
        statementWrapper.bindString(2, pinAttachmentInfo.getPinUid());
        statementWrapper.bindString(3, pinAttachmentInfo.getName());
        statementWrapper.bindString(4, pinAttachmentInfo.getMimeType());
        statementWrapper.bindLong(5, pinAttachmentInfo.getSize());
        statementWrapper.bindString(6, pinAttachmentInfo.getAttachUrl());
        statementWrapper.bindLong(7, pinAttachmentInfo.getCreateTime());
        statementWrapper.executeInsert();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Builds a time-stamped file name, stores it as the attachment's saved_name, tells the
     * listener, and then starts the IM library download under that name. Each later rename
     * reported by the download updates saved_name again before it is forwarded.
     */
    public void downloadAttachment(
            final String uid, final String targetId, String fileName,
            final String url, String mime, final IRongCallback.IDownloadMediaFileCallback listener) {
        String fileNameTime = "";
        // The pattern starts with a space, so the stamp does too, separating it from the base
        // name.
        final String nowTime = DateUtils.formatMillis(System.currentTimeMillis(), " yyyy-MM-dd-HH-mm-ss");
        try {
            if (fileName.contains(".")) {
                // Scanning from the end finds the last dot, so "a.b.txt" becomes "a.b", then the
                // stamp, then ".txt", and only the final extension stays after the stamp.
                for (int i = fileName.length() - 1; i >= 0; i--) {
                    if (String.valueOf(fileName.charAt(i)).equals(".")) {
                        fileName = fileName.substring(0, i) + nowTime + fileName.substring
                                (i);
                        fileNameTime = fileName;
                        break;
                    }
                }
            } else {
                // A name with no dot gets the stamp in front, so "README" becomes the stamp
                // followed by "README".
                fileName = nowTime + fileName;
                fileNameTime = fileName;
            }
        } catch (Exception e) {
            // A null fileName fails at contains, and the concatenation below then gives the stamp
            // followed by the text "null".
            Log.e(PinTask.class.getSimpleName(), e.toString());
            fileNameTime = nowTime + fileName;
        } finally {
            // The file goes under the time-stamped name, so saved_name and the caller learn it as
            // they learn a rename.
            updateAttachmentSavedName(uid, fileNameTime);
            // The listener hears the stamped name before the download starts, so it knows the file
            // name even if the download fails.
            if (listener != null) {
                listener.onFileNameChanged(fileNameTime);
            }
            // Each download event is forwarded only when a listener was given; saved_name is
            // updated whether or not one was.
            ImManager.rongIm.downloadMediaFile(uid, targetId, fileNameTime,
                    url, new IRongCallback.IDownloadMediaFileCallback() {
                        @Override
                        public void onSuccess() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onProgress(int i) {
                            if (listener != null) {
                                listener.onProgress(i);
                            }
                        }

                        @Override
                        public void onFileNameChanged(String s) {
                            // 修改db中的savename
                            updateAttachmentSavedName(uid, s);
                            if (listener != null) {
                                listener.onFileNameChanged(s);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        }

                        @Override
                        public void onCanceled() {
                            if (listener != null) {
                                listener.onCanceled();
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when either value is empty or null. This is one UPDATE with no explicit
     * transaction, and it matches the row by attachment uid.
     */
    private void updateAttachmentSavedName(String uid, String savedName) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "updatePinAttachmentToDB db is not init");
            return;
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(savedName)) {
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("saved_name", savedName);
        wrapper.update("t_pin_attachment", contentValues, "uid = ?", new String[]{uid});
    }

    /**
     * Passes a null or empty array through no further; saveReceiversToDb checks the same again.
     */
    public void saveReceivers(PinReceiverInfo[] pinReceiverInfos) {
        if (pinReceiverInfos != null && pinReceiverInfos.length > 0) {
            saveReceiversToDb(pinReceiverInfos);
        }
    }

    /**
     * Single-row form of saveReceiversToDb, opening and committing one transaction for each
     * receiver.
     */
    private void saveReceiverToDb(PinReceiverInfo pinReceiverInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinReceiverToDB db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        wrapper.beginTransaction();
        //INSERT OR REPLACE ，相当于 update and insert
        final StatementWrapper statementWrapper =
                wrapper.compileStatement("INSERT OR REPLACE INTO t_pin_receiver(user_id, " +
                        "pin_uid, confirmed, confirm_dt) VALUES (?, ?, ?, ?)"
                );
        statementWrapper.bindString(1, pinReceiverInfo.getReceiverUid());
        statementWrapper.bindString(2, pinReceiverInfo.getPinUid());
        statementWrapper.bindLong(3, pinReceiverInfo.getConfirmed() ? 1 : 0);
        statementWrapper.bindLong(4, pinReceiverInfo.getConfirmTime());
        statementWrapper.executeInsert();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Queues a single-row upsert on the UI handler. ALL maps to t_pin_message, INBOX to
     * t_pin_inbox and anything else to t_pin_outbox.
     */
    public void saveMessageAsync(final int boxType, final PinMessageInfo pinMessageInfo) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The starting value is overwritten in every branch below.
                String tableName = "t_pin_message";
                if (boxType == PinBoxType.ALL.getValue()) {
                    tableName = "t_pin_message";
                } else if (boxType == PinBoxType.INBOX.getValue()) {
                    tableName = "t_pin_inbox";
                } else {
                    tableName = "t_pin_outbox";
                }
                saveMessageToDb(tableName, pinMessageInfo);
            }
        });
    }

    /**
     * Queues the writes on the UI handler, so the caller returns before anything is stored. The
     * list is checked inside the runnable, and each message gets its own transaction.
     */
    public void saveMessages(final int boxType, final List<PinMessageInfo> pinMessageInfos) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                String tableName = "t_pin_message";
                if (boxType == PinBoxType.ALL.getValue()) {
                    tableName = "t_pin_message";
                } else if (boxType == PinBoxType.INBOX.getValue()) {
                    tableName = "t_pin_inbox";
                } else {
                    tableName = "t_pin_outbox";
                }
                if (pinMessageInfos != null && pinMessageInfos.size() > 0) {
                    for (PinMessageInfo messageInfo : pinMessageInfos) {
                        saveMessageToDb(tableName, messageInfo);
                    }
                }
            }
        });
    }

    /**
     * The table name is joined into the SQL, so callers must pass one of the three box tables. The
     * sixteen placeholders follow the column list in order, a null title or content is stored as
     * an empty string, and booleans become 1 or 0.
     */
    public void saveMessageToDb(String tableName, PinMessageInfo pinMessageInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePinMessageToDb db is not init");
            return;
        }
        final DatabaseWrapper wrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        //INSERT OR REPLACE ，相当于 update and insert
        final String insertUpdateMessageSql =
                "INSERT OR REPLACE INTO " + tableName + "(uid, creator_uid, title, type, " +
                        "content, create_dt, send_dt, confirm_dt, delayed, confirmed, delayed_send_dt, send_sms, " +
                        "un_read_comment_count, comment_count, attachment_count, un_confirm_count) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        wrapper.beginTransaction();
        final StatementWrapper statementWrapper =
                wrapper.compileStatement(insertUpdateMessageSql);
        statementWrapper.bindString(1, pinMessageInfo.getUid());
        statementWrapper.bindString(2, pinMessageInfo.getCreatorId());
        statementWrapper.bindString(3, pinMessageInfo.getTitle() == null ? "" :
                pinMessageInfo.getTitle());
        statementWrapper.bindLong(4, pinMessageInfo.getType());
        statementWrapper.bindString(5, pinMessageInfo.getContent() != null ?
                pinMessageInfo.getContent() : "");
        statementWrapper.bindLong(6, pinMessageInfo.getCreateTime());
        statementWrapper.bindLong(7, pinMessageInfo.getSendTime());
        statementWrapper.bindLong(8, pinMessageInfo.getConfirmTime());
        statementWrapper.bindLong(9, pinMessageInfo.getDelayed() ? 1 : 0);
        statementWrapper.bindLong(10, pinMessageInfo.getConfirmed() ? 1 : 0);
        statementWrapper.bindLong(11, pinMessageInfo.getDelaySendTime());
        statementWrapper.bindLong(12, pinMessageInfo.getNeedSendSms() ? 1 : 0);
        statementWrapper.bindLong(13, pinMessageInfo.getUnreadCommentCount());
        statementWrapper.bindLong(14, pinMessageInfo.getCommentCount());
        statementWrapper.bindLong(15, pinMessageInfo.getAttachmentCount());
        statementWrapper.bindLong(16, pinMessageInfo.getUnconfirmCount());
        statementWrapper.executeInsert();
        statementWrapper.close();
        wrapper.setTransactionSuccessful();
        wrapper.endTransaction();
    }

    /**
     * Called on the background handler, once for each incoming pin-type IM message.
     */
    public interface PinListener extends BaseListener {
        void onPinMessage(Message message);
    }

    /**
     * Builds the JSON body by hand: title, content, SMS and delay settings, receiver_ids, and at
     * most one attachment. An exception while filling pinObj is logged, and the request still goes
     * out with the fields set so far. The created pin is returned but not cached.
     */
    public void createPin(
            PinMessageInfo message,
            final ResultCallback<PinMessageInfo> callback) {
        JSONObject pinObj = new JSONObject();
        try {
            pinObj.put("title", message.getTitle());
            pinObj.put("content", message.getContent());
            pinObj.put("send_sms", message.getNeedSendSms());
            pinObj.put("delayed", message.getDelayed());
            pinObj.put("delayed_send_time", message.getDelaySendTime());

            JSONArray rceObj = new JSONArray();
            for (final String receiptId : message.getReceiptIdList()) {
                rceObj.put(receiptId);
            }
            pinObj.put("receiver_ids", rceObj);

            // Whatever attachmentCount is above zero, only the single attachment given by the
            // name, size, type and url getters goes into the array.
            if (message.getAttachmentCount() > 0) {
                JSONArray attachObjArr = new JSONArray();
                JSONObject attachObj = new JSONObject();
                attachObj.put("name", message.getAttachmentName());
                attachObj.put("size", message.getAttachmentSize());
                attachObj.put("mime_type", message.getAttachmentType());
                attachObj.put("url", message.getAttachmentUrl());
                attachObjArr.put(attachObj);
                pinObj.put("attachments", attachObjArr);
            }
        } catch (Exception ignore) {
            Log.e(PinTask.class.getSimpleName(), ignore.toString());
        }
        // The body is sent as the JSON text itself, not as a map.
        getTaskDispatcher().getHttpClient().post(PINS_PATH_ALT, pinObj.toString(),
                new HttpClientHelper.Callback<PinMessageInfo>() {
                    @Override
                    public void onSuccess(PinMessageInfo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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
     * Direction of a pin, with OUTGOING 0 and INCOMING 1.
     */
    public enum PinMessageType {
        // 信息类型
        OUTGOING(0),
        INCOMING(1);

        int value;

        private PinMessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Box methods take the plain int and compare it with these values; INBOX is 1, which maps to
     * t_pin_inbox and /pins/inbox.
     */
    public enum PinBoxType {
        // 信箱类型
        ALL(0),
        INBOX(1),
        OUTBOX(2);

        private int value;

        private PinBoxType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holding the instance in a nested class delays creating it until getInstance first runs.
     */
    private static class InstanceHolder {
        private static PinTask instance = new PinTask();
    }

    // ---- the same operations under the names the screens call them by ----

    /**
     * The pin listener under the name the screens use.
     */
    public interface PinMessageListener extends PinListener {
        /**
         * Sends the base callback on to onPinMessageReceived, which does nothing by default, so
         * implementers override only onPinMessageReceived. Overriding onPinMessage instead skips
         * it.
         */
        @Override
        default void onPinMessage(Message message) {
            onPinMessageReceived(message);
        }

        default void onPinMessageReceived(Message message) {
        }
    }

    /**
     * Same as addListener, typed for the screen-side interface.
     */
    public void addPinMessageListener(PinMessageListener listener) {
        addListener(listener);
    }

    public void removePinMessageListener(PinMessageListener listener) {
        removeListener(listener);
    }

    /**
     * This and the next four methods all queue the same upsert, so adding, saving, updating and
     * refreshing a pin behave the same.
     */
    public void addPinToBox(int boxType, PinMessageInfo info) {
        saveMessageAsync(boxType, info);
    }

    public void savePinToBox(int boxType, PinMessageInfo info) {
        saveMessageAsync(boxType, info);
    }

    public void saveToBox(int boxType, PinMessageInfo info) {
        saveMessageAsync(boxType, info);
    }

    public void updatePinInBox(int boxType, PinMessageInfo info) {
        saveMessageAsync(boxType, info);
    }

    public void refreshPinInBox(int boxType, PinMessageInfo info) {
        saveMessageAsync(boxType, info);
    }

    /**
     * Queued, like saveMessages.
     */
    public void saveBoxMessages(int boxType, List<PinMessageInfo> infos) {
        saveMessages(boxType, infos);
    }

    /**
     * Runs at once and empties the box's whole table, using clearPinsFromDb's mapping.
     */
    public void clearBox(int boxType) {
        clearPinsFromDb(boxType);
    }

    /**
     * Reads the whole table on the calling thread just to test whether it is empty. Unknown box
     * types check t_pin_message.
     */
    public boolean isBoxLoaded(int boxType) {
        return !getPinsFromDb(boxType).isEmpty();
    }

    /**
     * Reads and writes only the ALL box's time.
     */
    public long getSyncedSortTime() {
        return getAllTime();
    }

    public void setSyncedSortTime(long sortTime) {
        setAllTime(sortTime);
    }

    /**
     * Server-side cancel only.
     */
    public void cancelDelayedPin(String pinId, BooleanCallback callback) {
        cancelPin(pinId, callback);
    }

    /**
     * Server-side confirm of one pin; confirmPins covers several.
     */
    public void confirmReceive(String pinId, BooleanCallback callback) {
        confirmPin(pinId, callback);
    }

    /**
     * Clears local data, then reports true at once on the calling thread. The server is not asked.
     */
    public void deletePinLocally(String pinId, BooleanCallback callback) {
        deleteLocalPin(pinId);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * This and the next two methods all run the same local delete and do not contact the server.
     */
    public void handlePinDeleted(String pinId) {
        deleteLocalPin(pinId);
    }

    public void removeLocalPin(String pinId) {
        deleteLocalPin(pinId);
    }

    public void removePin(String pinId) {
        deleteLocalPin(pinId);
    }

    /**
     * Cache-first, so the callback must not be null.
     */
    public void getAttachments(String pinId, ResultCallback<List<PinAttachmentInfo>> callback) {
        getAttachmentsAsync(pinId, callback);
    }

    public void getPinAttachments(String pinId, ResultCallback<List<PinAttachmentInfo>> callback) {
        getAttachmentsAsync(pinId, callback);
    }

    /**
     * Always goes to the server first.
     */
    public void getComments(String pinId, ResultCallback<List<PinCommentInfo>> callback) {
        getCommentsAsync(pinId, callback);
    }

    /**
     * Both detail aliases go to the server every time.
     */
    public void getPinInfo(String pinId, ResultCallback<PinMessageInfo> callback) {
        getPinDetail(pinId, callback);
    }

    public void getPinMessageInfo(String pinId, ResultCallback<PinMessageInfo> callback) {
        getPinDetail(pinId, callback);
    }

    /**
     * First page, always cached.
     */
    public void getPinMessages(int boxType, int limit, ResultCallback<PinMessageBoxInfo> callback) {
        fetchPinListAsync(boxType, limit, callback);
    }

    /**
     * The only alias that exposes offset and the choice of caching; with saveToDB false the page
     * is not written.
     */
    public void loadPinMessages(int boxType, long start, long end, int limit, int offset, boolean saveToDB,
                                ResultCallback<PinMessageBoxInfo> callback) {
        fetchPinListFromServer(boxType, start, end, limit, offset, saveToDB, callback);
    }

    /**
     * Also refreshes the local receiver table.
     */
    public void getPinReceiverInfos(String pinId, ResultCallback<PinReceiverInfo[]> callback) {
        getReceivers(pinId, callback);
    }

    /**
     * Gives no callback at all when there is no dispatcher.
     */
    public void getUnconfirmedCount(ResultCallback<Integer> callback) {
        fetchUnconfirmedCount(callback);
    }

    public void getUnreadCommentCount(int boxType, ResultCallback<Integer> callback) {
        fetchUnreadCommentCount(boxType, callback);
    }

    /**
     * The number of unread pins in the inbox.
     */
    public void getUnreadCount(final ResultCallback<Integer> callback) {
        // Counts by fetching the inbox's unread pins and taking the array length, with a null
        // array counting as 0. The callback is not null-checked.
        getUnreadPins(PinBoxType.INBOX.getValue(), new ResultCallback<PinMessageInfo[]>() {
            @Override
            public void onSuccess(PinMessageInfo[] pins) {
                callback.onSuccess(pins == null ? 0 : pins.length);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Same as createPin; the returned pin is not written to any box table.
     */
    public void sendPin(PinMessageInfo message, ResultCallback<PinMessageInfo> callback) {
        createPin(message, callback);
    }
}
