/*
 * Caches public service accounts in two local tables, t_public_service and t_public_service_menu,
 * fills them from HTTP endpoints, and serves lookups, keyword search and RongIM profiles from
 * them. getInfo and getProfileAsync read the database first and fall back to fetchInfo, which
 * writes the server's answer back before passing it on. onUserTypeAction runs a subscription sync
 * that asks for changes since the stored version and saves rows and menus in one transaction.
 * Incoming PublicServiceInfoUpdateMessage events add or remove services and keep removed ids in
 * disabledIds, a set the fetch callbacks consult before saving; the set is emptied on logout,
 * re-login and destroy.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.PublicServiceInfoUpdateMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;
import com.mivinia.shougangtong.lib.model.PublicServiceMenuInfo;
import com.mivinia.shougangtong.lib.model.SearchAppInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.InternalPublicServiceSubscriptionsList;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.publicservice.model.PublicServiceMenu;
import io.rong.imlib.publicservice.model.PublicServiceProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Single shared instance; the task dispatcher supplies its database helper, HTTP client and UI
 * handler, and it calls the lifecycle hooks overridden here.
 */
public class PublicServiceManager extends ITask {
    /**
     * Filled with a service id by String.format, e.g. id "x" gives "/apps/x?menu=1"; the reply is
     * parsed as a PublicServiceInfo that may carry its menu.
     */
    private static final String APPS_MENU_PATH = "/apps/%s?menu=1";
    /**
     * Used only by fetchMenuInfo; the reply is parsed as a PublicServiceMenuInfo alone.
     */
    private static final String APPS_MENU_SUFFIX_PATH = "/apps/%s/menu";
    /**
     * The %s takes the stored sync version, e.g. 0 gives
     * "/apps/subscriptions/apps?menu=1&update_dt=0".
     */
    private static final String SUBSCRIPTIONS_PATH = "/apps/subscriptions/apps?menu=1&update_dt=%s";
    /**
     * Ids that an update message has disabled or deleted in this session. fetchInfo and
     * fetchAndSaveInfo skip saving them, so a reply still in flight cannot bring back a row that
     * was just removed. A later enable or "add" message takes the id out again.
     */
    private Set<String> disabledIds = new HashSet<>();

    /**
     * Returns null both when the database is not ready and when no row has this uid. Only id,
     * name, portrait, description and home page are filled; state, type and menu stay unset.
     */
    public PublicServiceInfo loadInfoFromDb(String publicServiceId) {
        PublicServiceInfo publicServiceInfo = null;
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getPublicServiceInfoFromDb db is not init");
        } else {
            Cursor c = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("SELECT t_public_service.uid,\n" +
                    "       t_public_service.name,\n" +
                    "       t_public_service.portrait_url,\n" +
                    "       t_public_service.description, \n" +
                    "       t_public_service.home_page_url \n" +
                    "FROM t_public_service\n" +
                    "WHERE t_public_service.uid = ? ", new String[]{publicServiceId});
            // uid is matched with =, so at most the first row is read.
            if (c.moveToFirst()) {
                publicServiceInfo = new PublicServiceInfo();
                //公共服务Id
                publicServiceInfo.setId(c.getString(0));
                //公共服务名称
                publicServiceInfo.setName(c.getString(1));
                //公共服务头像Uri
                publicServiceInfo.setPortraitUrl(c.getString(2));
                //公共服务描述信息
                publicServiceInfo.setDescription(c.getString(3));
                //公共服务主页链接
                publicServiceInfo.setHomePageUrl(c.getString(4));
            }
            c.close();
        }
        return publicServiceInfo;
    }

    /**
     * Removes only the t_public_service row; any t_public_service_menu row for the same uid stays.
     */
    private void deleteFromDb(String publicServiceId) {
        getTaskDispatcher().getDbHelper().getWritableDatabase().delete("t_public_service", "uid = ?", new String[]{publicServiceId});
    }

    /**
     * Searches the local table only, with no network call. Rows must have state 0, and results
     * come ordered by type and then by create_dt ascending.
     */
    private List<SearchAppInfo> searchPublicServices(String keyword) {
        List<SearchAppInfo> applications = new ArrayList<>();
        // Name and initials match the keyword anywhere. name_pinyin_full must contain a '$'
        // directly before the keyword: for "ab" the three patterns are "%ab%", "%ab%" and "%$ab%".
        String matchKeyword = "%" + keyword + "%";
        Cursor c = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid, name, portrait_url, home_page_url FROM t_public_service " +
                        "WHERE state = 0 AND (name LIKE ? OR name_pinyin_initial LIKE ? OR name_pinyin_full LIKE ?) " +
                        "ORDER BY type, create_dt ASC", new String[]{matchKeyword, matchKeyword, "%$" + keyword + "%"});

        while (c.moveToNext()) {
            SearchAppInfo app = new SearchAppInfo();
            app.setTargetId(c.getString(0));

            String name = c.getString(1);
            app.setName(name);

            app.setPortraitUrl(c.getString(2));
            app.setHomePageUrl(c.getString(3));

            // A row can match through its pinyin columns while PinyinUtils finds no range in the
            // name; the match bounds are then left unset, but the row is still returned.
            PinyinUtils.MatchRange range = PinyinUtils.indexOfPinyinMatch(name, keyword);
            if (range != null) {
                // The stored end is one past the range's end; a range 2..3 becomes start 2, end 4.
                app.setNameMatchStart(range.getStart());
                app.setNameMatchEnd(range.getEnd() + 1);
            }

            applications.add(app);
        }
        c.close();

        return applications;
    }

    private PublicServiceManager() {
    }

    /**
     * The holder class below is initialised on the first call, so the instance is built lazily,
     * and the JVM runs that initialisation only once.
     */
    public static PublicServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static PublicServiceManager INSTANCE = new PublicServiceManager();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the base teardown so a later session starts with no blocked ids.
        disabledIds.clear();
        super.onDestroy();
    }

    /**
     * fetchInfo already stores the info and menu row when the id is not disabled. This callback
     * then writes the t_public_service row again through saveInfo, under the same check. Failures
     * are dropped, and nothing is saved.
     */
    private void fetchAndSaveInfo(String publicServiceId) {
        fetchInfo(publicServiceId, new ResultCallback<PublicServiceInfo>() {
            @Override
            public void onFail(RceErrorCode rceErrorCode) {
            }

            @Override
            public void onSuccess(PublicServiceInfo publicServiceInfo) {
                // fetchInfo calls onSuccess only with a non-null result, so getId is safe to call
                // here.
                if (!disabledIds.contains(publicServiceInfo.getId())) {
                    saveInfo(publicServiceInfo);
                }
            }
        });
    }


    @Override
    protected void onLogout() {
        // The blocked ids belong to the signed-in user's session, so they go at logout.
        disabledIds.clear();
        super.onLogout();
    }

    /**
     * True only when a menu row exists for the id and at least one of menu_enable or input_enable
     * is 1. An uninitialised database, an empty id and a missing menu row all give false.
     */
    public boolean isExtensionEnable(String publicServiceId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "isExtensionEnable db is not init");
            return false;
        } else if (TextUtils.isEmpty(publicServiceId)) {
            return false;
        } else {
            boolean enable = false;
            boolean menuEnable = false;
            boolean inputEnable = false;

            Cursor c = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("SELECT t_public_service_menu.menu_enable, \n"
                    + "t_public_service_menu.input_enable \n"
                    + "FROM t_public_service_menu\n"
                    + "WHERE t_public_service_menu.uid = ? ", new String[]{publicServiceId});

            // Flags are stored as 1 or 0 by the save methods, so any other value counts as off.
            if (c.moveToFirst()) {
                menuEnable = c.getInt(0) == 1;
                inputEnable = c.getInt(1) == 1;
            }
            c.close();

            if (menuEnable || inputEnable) {
                enable = true;
            }

            return enable;
        }
    }

    @Override
    protected void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);

        // RongIM asks this provider for profiles it does not have. The profile comes from the
        // local database or the network, and it is pushed back through refreshPublicServiceProfile
        // once it arrives.
        RongIM.setPublicServiceProfileProvider(new RongIM.PublicServiceProfileProvider() {
            @Override
            public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType conversationType, String publicServiceId) {
                PublicServiceManager.getInstance().getProfileAsync(conversationType, publicServiceId, new SimpleResultCallback<PublicServiceProfile>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceProfile profile) {
                        if (profile != null) {
                            RongIM.getInstance().refreshPublicServiceProfile(profile);
                        }
                    }
                });
                // Returning null at once means RongIM shows nothing until the refresh above lands.
                // If getProfileAsync never calls back (for example an empty id or a failed fetch),
                // no refresh happens.
                return null;
            }
        });

        // The listener consumes only PublicServiceInfoUpdateMessage content; any other message
        // passes on untouched.
        ImManager.getInstance().addMessageListener(new ImManager.ReceivedListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof PublicServiceInfoUpdateMessage) {
                    PublicServiceInfoUpdateMessage content = (PublicServiceInfoUpdateMessage) message.getContent();
                    String publicServiceId = content.getTargetId();

                    // The id is put into or taken out of disabledIds before any fetch or delete.
                    // That way a reply from an earlier fetchInfo that lands afterwards sees the
                    // new state.
                    switch (content.getInfoType()) {
                        case PUBLIC_SERVICE_STATE:
                            // Re-enabling unblocks the id first; otherwise fetchAndSaveInfo would
                            // fetch the info but refuse to store it.
                            if (content.getEnable()) {
                                disabledIds.remove(publicServiceId);
                                fetchAndSaveInfo(publicServiceId);
                            } else {
                                // Disabling removes both the conversation and the cached row; the
                                // id stays blocked until an enable or "add" message.
                                disabledIds.add(publicServiceId);
                                removePublicService(publicServiceId);
                            }
                            break;
                        case PUBLIC_SERVICE_CHANGE:
                            if ("add".equals(content.getAction())) {
                                disabledIds.remove(publicServiceId);
                                fetchAndSaveInfo(publicServiceId);
                            } else if ("del".equals(content.getAction())) {
                                disabledIds.add(publicServiceId);
                                deleteFromDb(publicServiceId);
                                ImManager.rongIm.removeConversation(Conversation.ConversationType.APP_PUBLIC_SERVICE, publicServiceId, null);
                            }
                            break;
                        default:
                            break;
                    }

                    // left counts the messages still to come in the current batch. The event is
                    // posted once, for the last message only, and carries that message's id and
                    // enable flag, whatever its info type.
                    if (left == 0) {
                        EventBus.getDefault().post(new Event.PublicServiceDisabledEvent(content.getTargetId(), content.getEnable()));
                    }

                    // Returning true marks the message as handled by this listener.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onReLogin2(ReLoginType type) {
        // A re-login also starts over with no blocked ids.
        disabledIds.clear();
        super.onReLogin2(type);
    }

    /**
     * Nothing happens for an empty id, and the callback is never called. A successful reply is
     * stored through saveInfos (row plus menu) unless the id is disabled. The callback still gets
     * the object even when it was not stored.
     */
    public void fetchInfo(String publicServiceId, final ResultCallback<PublicServiceInfo> callback) {
        if (!TextUtils.isEmpty(publicServiceId)) {
            final String path = String.format(APPS_MENU_PATH, publicServiceId);

            getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<PublicServiceInfo>() {
                @Override
                public void onSuccess(PublicServiceInfo publicServiceInfo) {
                    // A null body is neither saved nor reported; the callback gets neither success
                    // nor failure.
                    if (publicServiceInfo != null) {
                        if (!disabledIds.contains(publicServiceInfo.getId())) {
                            // Wrapped in a one-element list so the same transaction code also
                            // writes the menu row.
                            List<PublicServiceInfo> tempList = new ArrayList<PublicServiceInfo>(1);
                            tempList.add(publicServiceInfo);
                            saveInfos(tempList);
                        }
                        if (callback != null)
                            callback.onSuccess(publicServiceInfo);
                    }
                }

                @Override
                public void onFail(RceErrorCode rceErrorCode) {
                    if (callback != null)
                        callback.onFail(rceErrorCode);
                }
            });
        }
    }

    /**
     * The query runs on the UI handler's thread, in a later message loop turn. With a null
     * callback the search is skipped entirely.
     */
    public void searchAsync(final String keyword, final SimpleResultCallback<List<SearchAppInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<SearchAppInfo> list = searchPublicServices(keyword);
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * An empty id throws at once on the caller's thread, before anything is posted.
     */
    public void getInfo(final String publicServiceId, final SimpleResultCallback<PublicServiceInfo> callback) {
        if (TextUtils.isEmpty(publicServiceId)) {
            throw new IllegalArgumentException("public service id is empty : ");
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // A cached row is returned even though it lacks state, type and menu; only a cache
                // miss goes to the network.
                PublicServiceInfo info = loadInfoFromDb(publicServiceId);

                if (info != null) {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                } else {
                    // On a miss the fetched object, fully populated, goes to the callback. An
                    // empty server reply or a failure means the callback is never called.
                    fetchInfo(publicServiceId, new ResultCallback<PublicServiceInfo>() {
                        @Override
                        public void onSuccess(PublicServiceInfo publicServiceInfo) {
                            if (callback != null) {
                                callback.onSuccess(publicServiceInfo);
                            }
                        }

                        @Override
                        public void onFail(RceErrorCode rceErrorCode) {

                        }
                    });
                }
            }
        });
    }

    /**
     * All rows are written in one transaction. INSERT OR REPLACE overwrites an existing row with
     * the same uid, and a null list does nothing.
     */
    private void saveInfos(List<PublicServiceInfo> infos) {
        if (infos != null) {
            DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
            // Both statements are compiled once and reused for every row, with clearBindings
            // before each use.
            db.beginTransaction();
            StatementWrapper publicServiceInfoStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service(uid, name, portrait_url, description, state, create_dt, update_dt, type, home_page_url, name_pinyin_initial, name_pinyin_full) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            StatementWrapper publicServiceMenuStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service_menu(uid, menu, menu_enable, input_enable, update_dt) VALUES(?, ?, ?, ?, ?)");
            try {
            for (PublicServiceInfo info : infos) {
                publicServiceInfoStatement.clearBindings();
                String name = info.getName();
                String nameInitial = PinyinUtils.getAbbreviations(name);
                String namePinyin = PinyinUtils.toPinyinIndexKey(name);

                publicServiceInfoStatement.bindString(1, info.getId());
                publicServiceInfoStatement.bindString(2, name);
                publicServiceInfoStatement.bindString(3, info.getPortraitUrl());
                publicServiceInfoStatement.bindString(4, info.getDescription());
                publicServiceInfoStatement.bindLong(5, info.getState().getValue());
                publicServiceInfoStatement.bindLong(6, info.getCreateDt());
                publicServiceInfoStatement.bindLong(7, info.getUpdateDt());
                publicServiceInfoStatement.bindLong(8, info.getType().getValue());
                publicServiceInfoStatement.bindString(9, info.getHomePageUrl());
                publicServiceInfoStatement.bindString(10, nameInitial);
                publicServiceInfoStatement.bindString(11, namePinyin);
                publicServiceInfoStatement.executeInsert();
                // A menu row is written only when the info carries menu data. Its uid comes from
                // the menu object's own id, not from the info's id.
                if (info.getMenuInfo() != null) {
                    PublicServiceMenuInfo menuInfo = info.getMenuInfo();
                    publicServiceMenuStatement.clearBindings();
                    publicServiceMenuStatement.bindString(1, menuInfo.getId());
                    // Null or empty menu content is stored as "", so later readers see an empty
                    // string rather than NULL.
                    publicServiceMenuStatement.bindString(2, TextUtils.isEmpty(menuInfo.getMenuContent()) ? "" : menuInfo.getMenuContent());
                    publicServiceMenuStatement.bindLong(3, menuInfo.isMenuEnable() ? 1 : 0);
                    publicServiceMenuStatement.bindLong(4, menuInfo.isInputEnable() ? 1 : 0);
                    publicServiceMenuStatement.bindLong(5, menuInfo.getUpdateDt());
                    publicServiceMenuStatement.executeInsert();
                }
            }
                // Reached only if every insert succeeded. If any insert throws, the finally block
                // ends the transaction without this mark, and none of the batch is kept.
                db.setTransactionSuccessful();
            } finally {
                publicServiceInfoStatement.close();
                publicServiceMenuStatement.close();
                db.endTransaction();
            }
        }
    }

    /**
     * Reports to the dispatcher through onSyncResult on every path. With no database it reports
     * version 0 with UNKNOWN and makes no request.
     */
    @Override
    protected void onUserTypeAction(UserType userType, final ITask.TaskCallback taskCallback) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "onPrepareSyncData db is not init");
            getTaskDispatcher().onSyncResult(taskCallback, this, 0, RceErrorCode.UNKNOWN);
        } else {
            // The version read here is the one reported back, both on success and on failure. Any
            // newer version comes from the reply and is stored inside fetchSubscriptions.
            final long version = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.PUBLIC_SERVICE);
            fetchSubscriptions(version, new ResultCallback<List<PublicServiceInfo>>() {
                @Override
                public void onSuccess(List<PublicServiceInfo> publicServiceInfoList) {
                    getTaskDispatcher().onSyncResult(taskCallback, PublicServiceManager.this, version, RceErrorCode.SUCCESS);
                }

                @Override
                public void onFail(RceErrorCode rceErrorCode) {
                    getTaskDispatcher().onSyncResult(taskCallback, PublicServiceManager.this, version, rceErrorCode);
                }
            });
        }
    }

    /**
     * If the database helper is missing, only a log line is written and the callback is never
     * called.
     */
    private void fetchSubscriptions(final long version, final ResultCallback<List<PublicServiceInfo>> callback) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getPublicServiceSubscriptionsList db is not init");
        } else {
            // With the stored version 0 the request asks for everything; after a sync it asks only
            // for rows updated since the saved update_dt.
            final String path = String.format(SUBSCRIPTIONS_PATH, version);
            getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<InternalPublicServiceSubscriptionsList>() {
                @Override
                public void onSuccess(InternalPublicServiceSubscriptionsList result) {
                    if (result != null) {
                        // The new version is stored after the rows, in its own call outside the
                        // saveInfos transaction. The next sync asks only for changes since
                        // result.getUpdateDt().
                        saveInfos(result.getPublicServiceInfoList());
                        VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.PUBLIC_SERVICE, result.getUpdateDt());
                    }
                    // A null reply still counts as success, with a null list and no version
                    // change.
                    if (callback != null) {
                        callback.onSuccess(result != null ? result.getPublicServiceInfoList() : null);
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
    }

    /**
     * Writes only t_public_service, never the menu table, and does not check that the database
     * helper exists.
     */
    private void saveInfo(PublicServiceInfo info) {
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();

        StatementWrapper publicServiceInfoStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service(uid, name, portrait_url, description, state, create_dt, update_dt, type, home_page_url, name_pinyin_initial, name_pinyin_full) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        publicServiceInfoStatement.clearBindings();
        publicServiceInfoStatement.bindString(1, info.getId());
        publicServiceInfoStatement.bindString(2, info.getName());
        publicServiceInfoStatement.bindString(3, info.getPortraitUrl());
        publicServiceInfoStatement.bindString(4, info.getDescription());
        publicServiceInfoStatement.bindLong(5, info.getState().getValue());
        publicServiceInfoStatement.bindLong(6, info.getCreateDt());
        publicServiceInfoStatement.bindLong(7, info.getUpdateDt());
        publicServiceInfoStatement.bindLong(8, info.getType().getValue());
        publicServiceInfoStatement.bindString(9, info.getHomePageUrl());
        publicServiceInfoStatement.bindString(10, PinyinUtils.getAbbreviations(info.getName()));
        publicServiceInfoStatement.bindString(11, PinyinUtils.toPinyinIndexKey(info.getName()));
        publicServiceInfoStatement.executeInsert();

        publicServiceInfoStatement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Stores one menu row, replacing any row with the same uid.
     */
    private void saveMenuInfo(PublicServiceMenuInfo menuInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "savePublicServiceMenuInfo db is not init");
        } else {
            DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
            db.beginTransaction();

            StatementWrapper publicServiceMenuStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service_menu(uid, menu, menu_enable, input_enable, update_dt) VALUES(?, ?, ?, ?, ?)");
            publicServiceMenuStatement.clearBindings();
            publicServiceMenuStatement.bindString(1, menuInfo.getId());
            // Unlike saveInfos, the content is bound as given, with no substitution of "" for null
            // or empty.
            publicServiceMenuStatement.bindString(2, menuInfo.getMenuContent());
            publicServiceMenuStatement.bindLong(3, menuInfo.isMenuEnable() ? 1 : 0);
            publicServiceMenuStatement.bindLong(4, menuInfo.isInputEnable() ? 1 : 0);
            publicServiceMenuStatement.bindLong(5, menuInfo.getUpdateDt());
            publicServiceMenuStatement.executeInsert();

            publicServiceMenuStatement.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Nothing happens for an empty id. A non-null reply is saved before the callback runs; the
     * callback also gets a null reply as success.
     */
    private void fetchMenuInfo(final String publicServiceId, final ResultCallback<PublicServiceMenuInfo> callback) {
        if (!TextUtils.isEmpty(publicServiceId)) {
            final String path = String.format(APPS_MENU_SUFFIX_PATH, publicServiceId);

            getTaskDispatcher().getHttpClient().get(path, new HttpClientHelper.Callback<PublicServiceMenuInfo>() {
                @Override
                public void onSuccess(PublicServiceMenuInfo publicServiceMenuInfo) {
                    if (publicServiceMenuInfo != null) {
                        saveMenuInfo(publicServiceMenuInfo);
                    }
                    if (callback != null) {
                        callback.onSuccess(publicServiceMenuInfo);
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
    }

    /**
     * Always fetches from the network and never reads the local tables, though fetchInfo still
     * caches the reply. No portrait is set on this profile.
     */
    public void getProfile(final String publicServiceId, final SimpleResultCallback<PublicServiceProfile> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Empty ids, null replies and failures end without any callback call.
                fetchInfo(publicServiceId, new ResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccess(PublicServiceInfo publicServiceInfo) {
                        if (publicServiceInfo != null) {
                            if (callback != null) {
                                PublicServiceProfile profile = new PublicServiceProfile();
                                profile.setTargetId(publicServiceInfo.getId());
                                profile.setName(publicServiceInfo.getName());
                                profile.setIntroduction(publicServiceInfo.getDescription());

                                if (publicServiceInfo.getMenuInfo() != null) {
                                    String menuContent = publicServiceInfo.getMenuInfo().getMenuContent();
                                    if (!TextUtils.isEmpty(menuContent)) {
                                        try {
                                            // Menu content is parsed as a JSON array. A parse
                                            // error is logged, and the profile is still delivered
                                            // without a menu.
                                            profile.setMenu(new PublicServiceMenu(new JSONArray(menuContent)));
                                        } catch (JSONException e) {
                                            Log.e(PublicServiceManager.class.getSimpleName(), e.toString());
                                        }
                                    }
                                }
                                // Every profile built here is typed APP_PUBLIC_SERVICE, whatever
                                // the id.
                                profile.setPublicServiceType(Conversation.ConversationType.APP_PUBLIC_SERVICE);
                                if (callback != null) {
                                    callback.onSuccess(profile);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode rceErrorCode) {

                    }
                });
            }
        });
    }

    /**
     * The cached profile is used when a row exists; only on a miss is the network asked. The two
     * paths differ: the cached profile carries a portrait and a menu only when menu_enable is 1.
     * The fetched profile has no portrait and has a menu whenever content is present.
     */
    public void getProfileAsync(final Conversation.PublicServiceType conversationType, final String publicServiceId, final SimpleResultCallback<PublicServiceProfile> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // loadProfileFromDb gives null both for an unready database and for a missing row;
                // both fall through to fetchInfo.
                PublicServiceProfile profile = loadProfileFromDb(publicServiceId);
                if (profile != null) {
                    if (callback != null) {
                        callback.onSuccess(profile);
                    }
                } else {
                    // As in getProfile, a failure or an empty reply leaves the callback uncalled.
                    fetchInfo(publicServiceId, new ResultCallback<PublicServiceInfo>() {
                        @Override
                        public void onSuccess(PublicServiceInfo publicServiceInfo) {
                            if (publicServiceInfo != null) {
                                if (callback != null) {
                                    PublicServiceProfile profile = new PublicServiceProfile();
                                    profile.setTargetId(publicServiceInfo.getId());
                                    profile.setName(publicServiceInfo.getName());
                                    profile.setIntroduction(publicServiceInfo.getDescription());

                                    if (publicServiceInfo.getMenuInfo() != null) {
                                        String menuContent = publicServiceInfo.getMenuInfo().getMenuContent();
                                        if (!TextUtils.isEmpty(menuContent)) {
                                            try {
                                                profile.setMenu(new PublicServiceMenu(new JSONArray(menuContent)));
                                            } catch (JSONException e) {
                                                Log.e(PublicServiceManager.class.getSimpleName(), e.toString());
                                            }
                                        }
                                    }
                                    profile.setPublicServiceType(Conversation.ConversationType.APP_PUBLIC_SERVICE);
                                    if (callback != null) {
                                        callback.onSuccess(profile);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(RceErrorCode rceErrorCode) {

                        }
                    });
                }

            }
        });
    }

    /**
     * A null or empty id list is answered on the caller's thread with a new empty list. Any other
     * list is queried later on the UI handler.
     */
    public void getInfosByIds(final List<String> ids, final ResultCallback<List<PublicServiceInfo>> callback) {
        if (ids == null || ids.size() == 0) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<PublicServiceInfo>());
            }
        } else {
            getTaskDispatcher().getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<PublicServiceInfo> list = queryInfosByIds(ids);
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                }
            });
        }
    }

    /**
     * The result follows the database's row order, not the order of ids. Unknown ids are simply
     * absent, and duplicate ids still give one row per uid.
     */
    private List<PublicServiceInfo> queryInfosByIds(List<String> ids) {
        StringBuilder placeHolderStr = new StringBuilder();
        placeHolderStr.append("(");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                placeHolderStr.append(",");
            }
            String publicId = ids.get(i);

            // ids are embedded as SQL string literals, so quotes are escaped
            placeHolderStr.append("'");
            // Each id is placed inside single quotes with embedded quotes doubled. For ids a and
            // b'c the list becomes ('a','b''c'). A null id turns into the literal 'null' through
            // String.valueOf.
            placeHolderStr.append(String.valueOf(publicId).replace("'", "''"));
            placeHolderStr.append("'");
        }
        placeHolderStr.append(")");

        String sql = "SELECT t_public_service.uid,\n" +
                "       t_public_service.name,\n" +
                "       t_public_service.portrait_url,\n" +
                "       t_public_service.description, \n" +
                "       t_public_service.home_page_url \n" +
                "FROM t_public_service\n" +
                "WHERE t_public_service.uid IN " + placeHolderStr;

        // No bind arguments are passed, because the ids are already inside the SQL text.
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(sql, null);
        List<PublicServiceInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            PublicServiceInfo info = new PublicServiceInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setPortraitUrl(cursor.getString(2));
            info.setDescription(cursor.getString(3));
            info.setHomePageUrl(cursor.getString(4));
            list.add(info);
        }

        cursor.close();
        return list;
    }

    /**
     * The LEFT JOIN keeps services with no menu row. In that case the menu columns come back NULL,
     * and only getInt(5) returning 1 leads to a menu being set.
     */
    private PublicServiceProfile loadProfileFromDb(String publicServiceId) {
        DatabaseHelper databaseHelper = getTaskDispatcher().getDbHelper();
        if (databaseHelper == null) {
            LogHelper.logVerbose(tag, "getPublicServiceProfile db is not init");
        } else {
            PublicServiceProfile publicServiceProfile = null;
            DatabaseWrapper db = getTaskDispatcher().getDbHelper().getReadableDatabase();
            Cursor c = db.rawQuery("SELECT t_public_service.uid,\n" +
                    "       t_public_service.name,\n" +
                    "       t_public_service.portrait_url,\n" +
                    "       t_public_service.description,\n" +
                    "       t_public_service_menu.menu,\n" +
                    "       t_public_service_menu.menu_enable,\n" +
                    "       t_public_service_menu.input_enable\n" +
                    "FROM t_public_service\n" +
                    "LEFT JOIN t_public_service_menu ON t_public_service.uid = t_public_service_menu.uid\n" +
                    "WHERE t_public_service.uid = ? ", new String[]{publicServiceId});
            if (c.moveToFirst()) {
                publicServiceProfile = new PublicServiceProfile();
                //公共服务Id
                publicServiceProfile.setTargetId(c.getString(0));
                //公共服务名称
                publicServiceProfile.setName(c.getString(1));
                //公共服务头像Uri
                publicServiceProfile.setPortraitUri(Uri.parse(c.getString(2)));
                //公共服务描述信息
                publicServiceProfile.setIntroduction(c.getString(3));
                //公共服务类型
                publicServiceProfile.setPublicServiceType(Conversation.ConversationType.APP_PUBLIC_SERVICE);
                //菜单信息
                boolean menuEnable = c.getInt(5) == 1;
                //判断公共服务菜单是否可用
                if (menuEnable) {
                    //公共服务菜单信息
                    String menu = c.getString(4);
                    // An empty menu string (saveInfos writes "" for missing content) gives a
                    // profile with no menu. Invalid JSON is logged and also leaves the menu unset.
                    if (!TextUtils.isEmpty(menu)) {
                        try {
                            publicServiceProfile.setMenu(new PublicServiceMenu(new JSONArray(menu)));
                        } catch (JSONException e) {
                            Log.e(PublicServiceManager.class.getSimpleName(), e.toString());
                        }
                    }
                }
            }
            c.close();
            return publicServiceProfile;
        }
        return null;
    }

    /**
     * Removes the IM conversation first, then the cached t_public_service row; the id's menu row
     * is left in place.
     */
    private void removePublicService(final String publicServiceId) {
        ImManager.rongIm.removeConversation(Conversation.ConversationType.APP_PUBLIC_SERVICE, publicServiceId, null);
        deleteFromDb(publicServiceId);
    }
}
