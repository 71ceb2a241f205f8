/*
 * Colleague records live in the per-user t_staff table, and the server's answers are written back
 * through saveStaffInfoToDb, which also fills the name's pinyin columns. Changes then reach
 * StaffChangeListener instances through notifyStaffChanged on the main handler. The log-in sync
 * goes in a fixed order: the staff diff since the stored STAFF version, then the alias diff since
 * the STAFF_ALIAS version. Table access goes through db(), which is null without a database
 * helper; readers then return empty or null. The remaining methods wrap server requests for
 * search, favourite and recent contacts, workbench, banners, notices and app updates.
 */
package com.mivinia.shougangtong.lib;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.model.ByStaffTileBen;
import com.mivinia.shougangtong.lib.model.NewContactInfo;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.RecentInfo;
import com.mivinia.shougangtong.lib.model.SearchPositionInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffDto;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UpdateRootInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.BannerRootBean;
import com.mivinia.shougangtong.lib.model.internal.InternalStaffList;
import com.mivinia.shougangtong.lib.model.internal.NoticeBean;
import com.mivinia.shougangtong.lib.model.internal.SearchOrgBean;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;
import com.mivinia.shougangtong.lib.model.internal.WordAllList;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Staff records of the logged-in user's organisation: read from the per-user table t_staff first,
 * then refreshed from the app server (/staffs/...), which writes the result back to the table.
 * Aliases the user gave to colleagues replace their names (processNameWithAlias). Callbacks of type
 * SimpleResultCallback/BooleanCallback answer on the main thread.
 */
public class StaffManager extends ITask {
    /**
     * Paths for the dispatcher's HTTP client. The %s forms are filled with String.format, e.g.
     * STAFF_PATH with id "u1" gives "/staffs/u1".
     */
    private static final String STAFF_PATH = "/staffs/%s";
    private static final String STAFF_BATCH_PATH = "/staffs/batch";
    private static final String STAFF_SEARCH_PATH = "/staffs/search";
    private static final String SEARCH_MOBILE_PATH = "/user/search/mobile";
    private static final String STAFF_DIFF_PATH = "/staffs/diff/%s";
    private static final String STAFF_ALIAS_DIFF_PATH = "/staffs/alias/diff/%s";
    private static final String STAFF_ALIAS_PATH = "/staffs/alias/%s";
    private static final String STAFF_EXECUTIVES_PATH = "/staffs/executives";
    private static final String STAFF_POSITION_PATH = "/staffs/position";
    private static final String STAFF_TITLE_PATH = "/staffs/title";
    private static final String STAFF_FILTRATE_PATH = "/staffs/filtrate/%s";
    private static final String ORG_SEARCH_PATH = "/organization/search";
    private static final String ORG_CHILDREN_PATH = "/organization/%s/children";
    private static final String DEPART_STAFF_IDS_PATH = "/departments/%s/staff_ids";
    private static final String CONTACT_SEARCH_PATH = "/contacts/search";
    private static final String FAV_USERS_PATH = "/favusers";
    private static final String FAV_USER_PATH = "/favusers/%s";
    private static final String RECENT_USERS_PATH = "/recentusers";
    private static final String RECENT_USER_PATH = "/recentusers/%s";
    private static final String WORKBENCH_PATH = "/apps/workbench";
    private static final String WORKBENCH_COMMON_PATH = "/apps/workbench/common";
    private static final String BANNER_PATH = "/apps/banners";
    private static final String NOTICE_PATH = "/apps/notices";
    private static final String APP_UPDATE_PATH = "/misc/app_update";
    private static final String SUB_APP_UPDATE_PATH = "/misc/sub_app_update";
    /**
     * The order here must match readStaff's index reads (uid at 0 through extra at 18) and the
     * first 19 placeholders of the insert in saveStaffInfoToDb. A new column means changing all
     * three.
     */
    private static final String STAFF_COLUMNS = "uid, name, alias, mobile, tel, email, portrait_url, portrait_big_url, depart_id, "
            + "company_id, duty, version, supervisor_id, supervisor_name, user_type, state, executive_level, staff_no, extra";

    /**
     * Version of the last alias sync; LongResultLoader stores it before the alias fetch.
     */
    long starContactVersion;
    /**
     * Executive ids learned in this process, from saved records and the executives request, and
     * merged into getExecutiveStaffIds. Every access synchronizes on the set itself, since
     * background-handler code and HTTP callbacks both touch it.
     */
    private final TreeSet<String> executiveIds = new TreeSet<>();
    /**
     * Copy-on-write lists let the notify loops on the main handler iterate while listeners are
     * added or removed from other threads, without a ConcurrentModificationException.
     */
    private final List<StaffChangeListener> staffChangeListeners = new CopyOnWriteArrayList<>();
    private final List<StarContactListener> starContactListeners = new CopyOnWriteArrayList<>();

    public interface StaffChangeListener {
        void onStaffChanged(StaffInfo staffInfo);
    }

    public interface StarContactListener {
        void onStarContactChanged();
    }

    private static final StaffManager INSTANCE = new StaffManager();

    public static StaffManager getInstance() {
        return INSTANCE;
    }

    StaffManager() {
    }

    /**
     * Fetched from the task dispatcher on every call rather than kept, so each request uses the
     * client the dispatcher holds at that moment.
     */
    private HttpClientHelper http() {
        return getTaskDispatcher().getHttpClient();
    }

    /**
     * Null when the dispatcher has no database helper. Every table method checks for this and then
     * returns an empty list, null, or does nothing.
     */
    private DatabaseWrapper db() {
        DatabaseHelper helper = getTaskDispatcher().getDbHelper();
        return helper == null ? null : helper.getWritableDatabase();
    }

    // ---- sync after login: staff, then aliases, each since its stored version ----

    @Override
    protected int getUserTypeCode(UserType type) {
        // The same code is returned whatever user type is passed.
        return 2;
    }

    @Override
    protected void onUserTypeAction(UserType userType, final TaskCallback callback) {
        // Without a database helper the step is reported failed with version 0, and neither the
        // staff nor the alias diff is requested.
        if (getTaskDispatcher().getDbHelper() == null) {
            getTaskDispatcher().onSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        // Only records changed since this stored timestamp come back, e.g. a stored 1200 requests
        // /staffs/diff/1200.
        final long version = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.STAFF);
        http().get(String.format(STAFF_DIFF_PATH, version), new HttpClientHelper.Callback<InternalStaffList>() {
            @Override
            public void onSuccess(InternalStaffList staffList) {
                // A missing list still moves the stored timestamp forward.
                if (staffList.getStaffInfoList() != null) {
                    for (StaffInfo s : staffList.getStaffInfoList()) saveStaffInfoToDb(s);
                }
                // The server's timestamp, not the largest record version, becomes the next
                // starting point. It is stored only after every record has been written.
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.STAFF, staffList.getTimestamp());
                staffSynced(callback, version, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // A failed staff diff still goes through staffSynced, so the alias sync runs
                // anyway and the failure is reported against the old version.
                staffSynced(callback, version, errorCode);
            }
        });
    }

    /** Reports the staff part of the log-in sync, then syncs the aliases (they follow the staff, so that they land on stored rows). */
    private void staffSynced(TaskCallback callback, long version, RceErrorCode errorCode) {
        // The version reported is the one the request started from, not the new timestamp.
        getTaskDispatcher().onSyncResult(callback, this, version, errorCode);
        // The stored alias version is read on the background handler and handed to
        // LongResultLoader together with the same TaskCallback.
        VersionHelper.getVersionAsync(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.STAFF_ALIAS,
                getTaskDispatcher().getBgHandler(), new LongResultLoader(this, callback));
    }

    /**
     * Fetches the aliases changed since version, stores them in t_staff.alias and the new version.
     */
    void fetchStaffAliasesFromServer(final long version, final ResultCallback<Boolean> callback) {
        http().get(String.format(STAFF_ALIAS_DIFF_PATH, version), new HttpClientHelper.Callback<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> aliases) {
                // saveAliases starts from the request's version and returns the largest it sees.
                // For example, version 100 with entries at 120 and 150 gives 150, which is then
                // stored. With no newer entry max equals version and nothing is written.
                long max = saveAliases(aliases, version);
                if (max > version && getTaskDispatcher().getDbHelper() != null) {
                    VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.STAFF_ALIAS, max);
                    starContactVersion = max;
                }
                // Success is reported even when no database was available and no alias was stored.
                if (callback != null) callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    private long saveAliases(List<Map<String, Object>> aliases, long version) {
        // max never goes below the version passed in, so the stored version cannot move backwards.
        long max = version;
        DatabaseWrapper db = db();
        if (aliases == null || db == null) {
            return max;
        }
        for (Map<String, Object> a : aliases) {
            // The id may come under "id" or "uid", and "id" wins when both are present.
            Object id = a.get("id") != null ? a.get("id") : a.get("uid");
            Object alias = a.get("alias");
            // Entries without any id are skipped, and their version doesn't count toward max.
            if (id == null) continue;
            // A missing alias is written as null, which clears the stored alias and its pinyin
            // columns.
            updateAliasInDb(String.valueOf(id), alias == null ? null : String.valueOf(alias));
            // The version may come under "version" or "update_dt". Only a numeric value counts, so
            // a version sent as the string "130" leaves max unchanged.
            Object v = a.get("version") != null ? a.get("version") : a.get("update_dt");
            if (v instanceof Number) max = Math.max(max, ((Number) v).longValue());
        }
        return max;
    }

    private void updateAliasInDb(String id, String alias) {
        DatabaseWrapper db = db();
        if (db == null) return;
        // UPDATE only touches rows that already exist, so an alias for a colleague not yet in
        // t_staff is not kept. The two pinyin columns change together with the alias.
        db.execSqlWithArgs("UPDATE t_staff SET alias = ?, alias_pinyin_initial = ?, alias_pinyin_full = ? WHERE uid = ?",
                new Object[]{alias, alias == null ? null : PinyinUtils.getAbbreviations(alias),
                        alias == null ? null : PinyinUtils.toPinyinIndexKey(alias), id});
    }

    /**
     * Fetches all aliases (version 0) and answers with the raw entries.
     */
    @SuppressWarnings("unchecked")
    public <T> void syncStaffAliases(final SimpleResultCallback<T> callback) {
        // Version 0 asks for every alias. They are saved, but neither the stored alias version nor
        // starContactVersion changes.
        http().get(String.format(STAFF_ALIAS_DIFF_PATH, 0), new HttpClientHelper.Callback<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> aliases) {
                saveAliases(aliases, 0);
                // T is unchecked: the callback gets the list of raw map entries exactly as parsed.
                if (callback != null) callback.onSuccess((T) aliases);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    public void updateStaffAlias(final String staffId, final String alias, final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("alias", alias);
        // The local row changes only after the server accepts the new alias.
        http().put(String.format(STAFF_ALIAS_PATH, staffId), params, new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // An empty alias is stored as null, which clears it, so processNameWithAlias falls
                // back to the real name.
                updateAliasInDb(staffId, TextUtils.isEmpty(alias) ? null : alias);
                // The row is reread so listeners see the new alias as the name. Nothing is posted
                // when the staff isn't stored, because notifyStaffChanged drops null.
                notifyStaffChanged(getStaffInfo(staffId));
                if (callback != null) callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    /**
     * A colleague's alias, where the user gave one, is shown in place of the name.
     */
    StaffInfo processNameWithAlias(StaffInfo staffInfo) {
        // Mutates and returns the same object. The original name is lost on that instance, and a
        // second call changes nothing.
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            staffInfo.setName(staffInfo.getAlias());
        }
        return staffInfo;
    }

    // ---- database ----

    private static StaffInfo readStaff(Cursor c) {
        // Reads columns by position, so it relies on the order of STAFF_COLUMNS. Executive is true
        // for any executive_level above zero.
        StaffInfo s = new StaffInfo();
        s.setId(c.getString(0));
        s.setName(c.getString(1));
        s.setAlias(c.getString(2));
        s.setMobile(c.getString(3));
        s.setTel(c.getString(4));
        s.setEmail(c.getString(5));
        s.setPortraitUrl(c.getString(6));
        s.setPortraitBigUrl(c.getString(7));
        s.setDepartmentId(c.getString(8));
        s.setCompanyId(c.getString(9));
        s.setDuty(c.getString(10));
        s.setVersion(c.getInt(11));
        s.setSupervisorId(c.getString(12));
        s.setSupervisorName(c.getString(13));
        s.setUserType(UserType.valueOf(c.getInt(14)));
        s.setState(StaffInfo.StaffState.valueOf(c.getInt(15)));
        s.setExecutive(c.getInt(16) > 0);
        s.setStaffNo(c.getString(17));
        s.setExtra(c.getString(18));
        return s;
    }

    /**
     * where is joined into the SQL text as given, so values must go in args. Rows come back raw,
     * without the alias applied, and the cursor is closed once read.
     */
    private List<StaffInfo> queryStaffs(String where, String[] args) {
        List<StaffInfo> list = new ArrayList<>();
        DatabaseWrapper db = db();
        if (db == null) return list;
        Cursor c = db.rawQuery("SELECT " + STAFF_COLUMNS + " FROM t_staff WHERE " + where, args);
        if (c != null) {
            while (c.moveToNext()) list.add(readStaff(c));
            c.close();
        }
        return list;
    }

    /**
     * The stored staff, with the alias as name; null when not stored.
     */
    public StaffInfo getStaffInfo(String staffId) {
        // A null id answers null without querying.
        if (staffId == null) return null;
        List<StaffInfo> list = queryStaffs("uid = ?", new String[]{staffId});
        // Only the first matching row is used.
        return list.isEmpty() ? null : processNameWithAlias(list.get(0));
    }

    public StaffInfo getCurrentStaff() {
        return getStaffInfo(AppSession.getInstance().getUserId());
    }

    public List<StaffInfo> getStaffsByIdsFromDb(List<String> staffIds) {
        List<StaffInfo> list = new ArrayList<>();
        if (staffIds == null || staffIds.isEmpty()) return list;
        // One placeholder per id, so three ids give "?,?,?". Rows come back in table order, not
        // the order of staffIds, and ids that aren't stored are simply absent.
        String marks = TextUtils.join(",", Collections.nCopies(staffIds.size(), "?"));
        for (StaffInfo s : queryStaffs("uid IN (" + marks + ")", staffIds.toArray(new String[0]))) {
            list.add(processNameWithAlias(s));
        }
        return list;
    }

    public void saveStaffInfoToDb(StaffInfo s) {
        DatabaseWrapper db = db();
        // Nothing is written without a record, an id or a database.
        if (s == null || s.getUserId() == null || db == null) return;
        String alias = s.getAlias();
        // INSERT OR REPLACE rewrites the whole row, so an incoming record without an alias takes
        // the stored one here, or the user's alias would be lost.
        if (alias == null) {
            Cursor c = db.rawQuery("SELECT alias FROM t_staff WHERE uid = ?", new String[]{s.getUserId()});
            if (c != null) {
                if (c.moveToFirst()) alias = c.getString(0);
                c.close();
            }
        }
        // A null name is stored as empty so the pinyin helpers always get a string, and the record
        // object itself is left unchanged.
        String name = s.getName() == null ? "" : s.getName();
        // There are 21 placeholders: the 19 STAFF_COLUMNS plus the name's two pinyin columns. A
        // null user type or state is stored as 0.
        db.execSqlWithArgs("INSERT OR REPLACE INTO t_staff (" + STAFF_COLUMNS + ", name_pinyin_initial, name_pinyin_full) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{s.getUserId(), name, alias, s.getMobile(), s.getTel(), s.getEmail(), s.getPortraitUrl(),
                        s.getPortraitBigUrl(), s.getDepartmentId(), s.getCompanyId(), s.getDuty(), s.getVersion(),
                        s.getSupervisorId(), s.getSupervisorName(), s.getUserType() == null ? 0 : s.getUserType().getValue(),
                        s.getState() == null ? 0 : s.getState().getValue(), s.isExecutive() ? 1 : 0, s.getStaffNo(), s.getExtra(),
                        PinyinUtils.getAbbreviations(name), PinyinUtils.toPinyinIndexKey(name)});
        // Only additions happen here. A record that is no longer executive stays in the set until
        // removeExecutiveId removes it.
        if (s.isExecutive()) {
            synchronized (executiveIds) {
                executiveIds.add(s.getUserId());
            }
        }
    }

    public void updateStaffInDb(StaffInfo staffInfo) {
        saveStaffInfoToDb(staffInfo);
    }

    public UserBasicInfo getRobotUserInfoFromDb(String robotId) {
        DatabaseWrapper db = db();
        if (db == null || robotId == null) return null;
        UserBasicInfo info = null;
        Cursor c = db.rawQuery("SELECT uid, name, portrait_url, user_type FROM t_robot WHERE uid = ?", new String[]{robotId});
        if (c != null) {
            // Only the first matching robot row is used. Without one the result stays null.
            if (c.moveToFirst()) info = basicInfo(c.getString(0), c.getString(1), c.getString(2), UserType.valueOf(c.getInt(3)));
            c.close();
        }
        return info;
    }

    private static UserBasicInfo basicInfo(String id, String name, String portrait, UserType type) {
        UserBasicInfo info = new UserBasicInfo();
        info.setId(id);
        info.setName(name);
        info.setPortraitUrl(portrait);
        info.setUserType(type);
        return info;
    }

    public void searchRobotsFromDb(final String keyword, final SimpleResultCallback<List<UserBasicInfo>> callback) {
        // The query runs on the background handler, and the callback is called from there.
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<UserBasicInfo> list = new ArrayList<>();
                DatabaseWrapper db = db();
                if (db != null) {
                    // The % on both sides let a match anywhere in the name or its pinyin columns
                    // count, e.g. "li" gives "%li%". Each LIKE's ESCAPE '/' goes with
                    // DatabaseHelper.escapeLike.
                    String like = "%" + DatabaseHelper.escapeLike(keyword) + "%";
                    Cursor c = db.rawQuery("SELECT uid, name, portrait_url, user_type FROM t_robot WHERE name LIKE ? ESCAPE '/' "
                            + "OR name_pinyin_initial LIKE ? ESCAPE '/' OR name_pinyin_full LIKE ? ESCAPE '/'", new String[]{like, like, like});
                    if (c != null) {
                        while (c.moveToNext()) list.add(basicInfo(c.getString(0), c.getString(1), c.getString(2), UserType.valueOf(c.getInt(3))));
                        c.close();
                    }
                }
                // Without a database the callback still gets an empty list.
                callback.onSuccess(list);
            }
        });
    }

    // ---- one staff: cache first, then the server ----

    /**
     * Answers from t_staff (null when not stored); the caller then refreshes from the server.
     */
    void fetchStaffInfoFromCache(String staffId, ResultCallback<StaffInfo> callback) {
        // No database check is needed, since queryStaffs then returns empty and this answers null.
        // It runs on the caller's thread, and the alias is not applied here.
        List<StaffInfo> list = queryStaffs("uid = ?", new String[]{staffId});
        callback.onSuccess(list.isEmpty() ? null : list.get(0));
    }

    /**
     * GET /staffs/{id}; the answer is stored, listeners are told, and the callback (if any) gets it
     * with the alias applied.
     */
    void fetchStaffInfoFromServer(final String staffId, Map<String, String> params, final ResultCallback callback) {
        // params carries the local version when one is known, e.g. {version=7}. An empty map sends
        // none.
        http().get(String.format(STAFF_PATH, staffId), params, new HttpClientHelper.Callback<StaffInfo>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(StaffInfo staffInfo) {
                if (staffInfo != null) {
                    // The answer is saved and then reread, so the callback gets the stored row
                    // with its alias. An answer lacking an alias keeps the stored one. If the save
                    // was skipped, e.g. without a database, the reread gives null.
                    saveStaffInfoToDb(staffInfo);
                    staffInfo = getStaffInfo(staffId);
                    notifyStaffChanged(staffInfo);
                }
                // A null server answer reaches the callback as null, without a save or a
                // notification.
                if (callback != null) callback.onSuccess(staffInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    /**
     * The stored staff at once (the server copy refreshes it after); when none is stored the
     * callback waits for the server.
     */
    public void loadStaffInfo(final String staffId, final ResultCallback<StaffInfo> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                StaffInfo cached = getStaffInfo(staffId);
                Map<String, String> params = new HashMap<>();
                // With a stored copy the callback is answered once, at once, and the server result
                // goes to listeners only, since the callback passed is null. Without a copy the
                // callback waits for the server and may get null.
                if (cached != null) {
                    params.put("version", cached.getVersion() + "");
                    if (callback != null) callback.onSuccess(cached);
                    fetchStaffInfoFromServer(staffId, params, null);
                } else {
                    fetchStaffInfoFromServer(staffId, params, callback);
                }
            }
        });
    }

    public void getStaffInfo(String staffId, ResultCallback<StaffInfo> callback) {
        // Behaves exactly like loadStaffInfo.
        loadStaffInfo(staffId, callback);
    }

    public void getStaffWithDepartment(String staffId, ResultCallback<StaffInfo> callback) {
        // Nothing here looks at departments; it is loadStaffInfo.
        loadStaffInfo(staffId, callback);
    }

    public void loadStaffFromDbAsync(String staffId, ResultCallback<StaffInfo> callback) {
        // Not limited to the database: without a stored row the answer comes from the server.
        loadStaffInfo(staffId, callback);
    }

    /**
     * callback gets the stored copy (null when none), refreshCallback the server's.
     */
    public void loadStaffWithFallback(String staffId, SimpleResultCallback<StaffInfo> callback, SimpleResultCallback<StaffInfo> refreshCallback) {
        // Runs on the background handler. StaffCacheLoader picks the table or the cache and then
        // starts the server refresh.
        getTaskDispatcher().getBgHandler().post(new StaffCacheLoader(this, staffId, callback, refreshCallback));
    }

    public void fetchStaffFromServer(String staffId, final ResultCallback<NewStaff> callback) {
        // Same endpoint as fetchStaffInfoFromServer, but parsed as NewStaff, with no save and no
        // notification.
        http().get(String.format(STAFF_PATH, staffId), new HttpClientHelper.Callback<NewStaff>() {
            @Override
            public void onSuccess(NewStaff data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchStaffByName(String name, final ResultCallback<StaffInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", name);
        http().post(STAFF_SEARCH_PATH, params, new HttpClientHelper.Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> data) {
                // An empty result is reported as a failure with UNKNOWN. Otherwise only the first
                // hit is saved and returned, with the alias not applied.
                if (data == null || data.isEmpty()) {
                    callback.onFail(RceErrorCode.UNKNOWN);
                } else {
                    saveStaffInfoToDb(data.get(0));
                    callback.onSuccess(data.get(0));
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * A robot from t_robot, else a staff (stored, then the server), as basic info.
     */
    public void getUserBasicInfo(final String userId, final ResultCallback callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Robots are looked up first, so an id present in t_robot is never looked up as
                // staff.
                UserBasicInfo robot = getRobotUserInfoFromDb(userId);
                if (robot != null) {
                    callback.onSuccess(robot);
                    return;
                }
                fetchUserBasicInfo(userId, callback);
            }
        });
    }

    public void fetchUserBasicInfo(final String userId, final ResultCallback callback) {
        loadStaffInfo(userId, new ResultCallback<StaffInfo>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(StaffInfo s) {
                // Only the fields of basic info are kept. On the stored-copy path the later server
                // refresh reaches listeners, not this callback.
                callback.onSuccess(s == null ? null : basicInfo(s.getUserId(), s.getName(), s.getPortraitUrl(), s.getUserType()));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchAndSaveUserInfo(String userId, ResultCallback<UserBasicInfo> callback) {
        fetchUserBasicInfo(userId, callback);
    }

    // ---- lists of staff ----

    /**
     * Stored staff first; only the ids not stored are fetched (POST /staffs/batch); all sorted.
     */
    public void getStaffsByIds(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        // The ids are copied so later changes by the caller don't reach the loader. A null list
        // throws here, on the calling thread.
        getTaskDispatcher().getBgHandler().post(new StaffListLoader(this, new ArrayList<>(staffIds), callback));
    }

    public void getStaffInfoList(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        // This and the next four methods pass their arguments unchanged to getStaffsByIds.
        getStaffsByIds(staffIds, callback);
    }

    public void getStaffInfos(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        getStaffsByIds(staffIds, callback);
    }

    public void getStaffsByIdsAsync(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        getStaffsByIds(staffIds, callback);
    }

    public void loadStaffs(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        getStaffsByIds(staffIds, callback);
    }

    public void loadStaffsAsync(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        getStaffsByIds(staffIds, callback);
    }

    public void fetchStaffsByIds(List<String> staffIds, final ResultCallback<List<StaffInfo>> callback) {
        // Null or empty ids answer at once with an empty list, and no request is sent.
        if (staffIds == null || staffIds.isEmpty()) {
            callback.onSuccess(new ArrayList<StaffInfo>());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ids", staffIds);
        http().post(STAFF_BATCH_PATH, params, new HttpClientHelper.Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> data) {
                // A null body counts as empty. Each record is saved before its name is replaced by
                // its alias, so the table keeps the real name. The order is the server's.
                List<StaffInfo> list = data == null ? new ArrayList<StaffInfo>() : data;
                for (StaffInfo s : list) {
                    saveStaffInfoToDb(s);
                    processNameWithAlias(s);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public List<StaffInfo> sortStaffInfos(List<StaffInfo> staffs) {
        // Sorts in place and returns the same list. The key is the name's pinyin index key, worked
        // out again on each comparison. Nameless entries use "" and so sort first.
        Collections.sort(staffs, new Comparator<StaffInfo>() {
            @Override
            public int compare(StaffInfo a, StaffInfo b) {
                return key(a).compareTo(key(b));
            }

            private String key(StaffInfo s) {
                return s.getName() == null ? "" : PinyinUtils.toPinyinIndexKey(s.getName());
            }
        });
        return staffs;
    }

    /**
     * Staff by mobile numbers: the stored ones, the rest looked up on the server.
     */
    public void getStaffsAsync(final List<String> mobiles, final ResultCallback<List<StaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<StaffInfo> found = new ArrayList<>();
                final List<String> missing = new ArrayList<>();
                // One query per mobile number. Stored matches keep their input order, and server
                // hits are appended after them.
                for (String m : mobiles) {
                    List<StaffInfo> l = queryStaffs("mobile = ?", new String[]{m});
                    if (l.isEmpty()) missing.add(m); else found.add(processNameWithAlias(l.get(0)));
                }
                // When every number is stored, no request is made.
                if (missing.isEmpty()) {
                    callback.onSuccess(found);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // Only the numbers not found locally are sent.
                params.put("keywords", missing);
                http().post(SEARCH_MOBILE_PATH, params, new HttpClientHelper.Callback<List<StaffInfo>>() {
                    @Override
                    public void onSuccess(List<StaffInfo> data) {
                        if (data != null) {
                            for (StaffInfo s : data) saveStaffInfoToDb(s);
                            // Server hits are saved but added as returned, without the alias
                            // applied.
                            found.addAll(data);
                        }
                        callback.onSuccess(found);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        // A failed lookup discards the stored matches as well, and the callback
                        // gets only the error.
                        callback.onFail(errorCode);
                    }
                });
            }
        });
    }

    public void loadStaffAsync(String mobile, final ResultCallback<StaffInfo> callback) {
        getStaffsAsync(Collections.singletonList(mobile), new ResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> result) {
                // Null when neither the table nor the server knows the number. With several hits
                // only the first is used.
                callback.onSuccess(result.isEmpty() ? null : result.get(0));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    // ---- updates of the current user ----

    public void updateStaffInfo(StaffInfo staffInfo) {
        // Local only: the row is rewritten and listeners are told, but no request is sent.
        saveStaffInfoToDb(staffInfo);
        notifyStaffChanged(staffInfo);
    }

    public void updateStaffName(String name) {
        // The record comes back with its alias as name. Only the name is replaced before the save,
        // so the stored alias is kept. A missing current record makes this a no-op.
        StaffInfo me = getCurrentStaff();
        if (me != null) {
            me.setName(name);
            updateStaffInfo(me);
        }
    }

    private void putStaff(final String staffId, Map<String, Object> params, final BooleanCallback callback) {
        // Each caller sends a single field in the PUT body.
        http().put(String.format(STAFF_PATH, staffId), params, new HttpClientHelper.Callback<StaffInfo>() {
            @Override
            public void onSuccess(StaffInfo data) {
                // The server's updated record replaces the row and is posted to listeners. A null
                // body still reports success with no local change.
                if (data != null) updateStaffInfo(data);
                if (callback != null) callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    public void updateVisitorName(String staffId, String name, BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        putStaff(staffId, params, callback);
    }

    public void updateStaffCompany(String staffId, String companyId, BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("company_id", companyId);
        putStaff(staffId, params, callback);
    }

    public void updateStaffPortrait(String staffId, String portraitUrl, BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("portrait_url", portraitUrl);
        putStaff(staffId, params, callback);
    }

    // ---- listeners ----

    public void addStaffChangeListener(StaffChangeListener l) {
        staffChangeListeners.add(l);
    }

    public void removeStaffChangeListener(StaffChangeListener l) {
        staffChangeListeners.remove(l);
    }

    public void addStarContactListener(StarContactListener l) {
        starContactListeners.add(l);
    }

    public void removeStarContactListener(StarContactListener l) {
        starContactListeners.remove(l);
    }

    private void notifyStaffChanged(final StaffInfo staffInfo) {
        // Null is dropped. Listeners run on the main handler in registration order.
        if (staffInfo == null) return;
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StaffChangeListener l : staffChangeListeners) l.onStaffChanged(staffInfo);
            }
        });
    }

    /**
     * Carries no data, so listeners must reload favourites themselves.
     */
    public void notifyStarContactChanged() {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StarContactListener l : starContactListeners) l.onStarContactChanged();
            }
        });
    }

    // ---- executives ----

    public List<String> getExecutiveStaffIds() {
        List<String> ids = new ArrayList<>();
        DatabaseWrapper db = db();
        if (db != null) {
            // Rows with executive_level above zero, the same test readStaff uses.
            Cursor c = db.rawQuery("SELECT uid FROM t_staff WHERE executive_level > 0", null);
            if (c != null) {
                while (c.moveToNext()) ids.add(c.getString(0));
                c.close();
            }
        }
        synchronized (executiveIds) {
            // The in-memory ids are added after the table's, without duplicates. Table order comes
            // first, then the set's sorted order.
            for (String id : executiveIds) if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    public void getExecutiveIds(final ResultCallback<TreeSet<String>> callback) {
        http().get(STAFF_EXECUTIVES_PATH, new HttpClientHelper.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                // The local ids and the server's are merged into a sorted set, and that set is
                // also kept in memory.
                TreeSet<String> set = new TreeSet<>(getExecutiveStaffIds());
                if (data != null) set.addAll(data);
                synchronized (executiveIds) {
                    executiveIds.addAll(set);
                }
                callback.onSuccess(set);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // A failed request is not reported as a failure: the callback gets the locally
                // known ids.
                callback.onSuccess(new TreeSet<>(getExecutiveStaffIds()));
            }
        });
    }

    public void removeExecutiveId(String staffId) {
        synchronized (executiveIds) {
            // Only the in-memory set changes. A stored row with executive_level above zero still
            // appears in getExecutiveStaffIds.
            executiveIds.remove(staffId);
        }
    }

    // ---- search ----

    private static SearchStaffInfo toSearchInfo(StaffInfo s) {
        // name and alias are copied separately, and position is filled from duty.
        SearchStaffInfo info = new SearchStaffInfo();
        info.setId(s.getUserId());
        info.setName(s.getName());
        info.setAlias(s.getAlias());
        info.setPortraitUrl(s.getPortraitUrl());
        info.setDuty(s.getDuty());
        info.setPosition(s.getDuty());
        info.setPhoneNumber(s.getMobile());
        info.setExecutive(s.isExecutive());
        return info;
    }

    private String likeWhere() {
        // Five LIKE clauses, and likeArgs supplies the same pattern five times, so the two counts
        // must stay equal. The alias pinyin columns are not searched.
        return "(name LIKE ? ESCAPE '/' OR alias LIKE ? ESCAPE '/' OR mobile LIKE ? ESCAPE '/' OR name_pinyin_initial LIKE ? ESCAPE '/' "
                + "OR name_pinyin_full LIKE ? ESCAPE '/')";
    }

    private String[] likeArgs(String keyword) {
        // A null keyword becomes "", giving "%%", which matches any row whose columns hold a
        // non-null value.
        String like = "%" + DatabaseHelper.escapeLike(keyword == null ? "" : keyword) + "%";
        return new String[]{like, like, like, like, like};
    }

    /**
     * Stored staff matching keyword, a page of them; excludeId (e.g. a robot's) is left out.
     */
    public List<SearchStaffInfo> searchStaffPagedFromDb(String keyword, String excludeId, int limit, int offset) {
        String[] like = likeArgs(keyword);
        // The argument order follows the SQL placeholders: five patterns, then excludeId, limit
        // and offset. For example, limit 20 with offset 40 gives the 41st to 60th matches in name
        // pinyin order.
        String[] args = new String[like.length + 3];
        System.arraycopy(like, 0, args, 0, like.length);
        // A null excludeId becomes "", so no row with a non-empty uid is left out.
        args[like.length] = excludeId == null ? "" : excludeId;
        args[like.length + 1] = String.valueOf(limit);
        args[like.length + 2] = String.valueOf(offset);
        List<SearchStaffInfo> list = new ArrayList<>();
        // The alias is not applied here, so name stays the real name and the alias goes in its own
        // field.
        for (StaffInfo s : queryStaffs(likeWhere() + " AND uid != ? ORDER BY name_pinyin_full LIMIT ? OFFSET ?", args)) {
            list.add(toSearchInfo(s));
        }
        return list;
    }

    public void searchStaffPaged(final String keyword, final int limit, final int offset, final ResultCallback<List<SearchStaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                // Nobody is excluded on this path.
                callback.onSuccess(searchStaffPagedFromDb(keyword, null, limit, offset));
            }
        });
    }

    public void searchStaffCountAsync(final String keyword, final ResultCallback<Integer> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                // Counts by loading every matching row, since this query has no LIMIT.
                callback.onSuccess(queryStaffs(likeWhere(), likeArgs(keyword)).size());
            }
        });
    }

    public void searchStaffByIdList(final String keyword, final List<String> ids, final ResultCallback<List<SearchStaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<SearchStaffInfo> list = new ArrayList<>();
                // Searches without a limit, then keeps only the ids in the list. The result is in
                // pinyin order, not in the order of ids.
                for (SearchStaffInfo s : searchStaffPagedFromDb(keyword, null, Integer.MAX_VALUE, 0)) {
                    if (ids.contains(s.getId())) list.add(s);
                }
                callback.onSuccess(list);
            }
        });
    }

    /**
     * Members of a group (t_group_member) matching keyword.
     */
    public void searchStaffInGroup(final String keyword, final String groupId, final ResultCallback<List<SearchStaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> memberIds = new ArrayList<>();
                DatabaseWrapper db = db();
                if (db != null) {
                    // Member ids come from the local member table only. Without a database none
                    // match and the result is empty.
                    Cursor c = db.rawQuery("SELECT staff_id FROM t_group_member WHERE group_id = ?", new String[]{groupId});
                    if (c != null) {
                        while (c.moveToNext()) memberIds.add(c.getString(0));
                        c.close();
                    }
                }
                List<SearchStaffInfo> list = new ArrayList<>();
                for (SearchStaffInfo s : searchStaffPagedFromDb(keyword, null, Integer.MAX_VALUE, 0)) {
                    if (memberIds.contains(s.getId())) list.add(s);
                }
                callback.onSuccess(list);
            }
        });
    }

    public void searchStaffByPosition(final String position, final ResultCallback<List<SearchStaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<SearchStaffInfo> list = new ArrayList<>();
                // An exact match on duty, with the alias applied before the conversion.
                for (StaffInfo s : queryStaffs("duty = ?", new String[]{position})) list.add(toSearchInfo(processNameWithAlias(s)));
                callback.onSuccess(list);
            }
        });
    }

    /**
     * Groups search results by position (duty), in order of first appearance. A position's staff
     * count adds up the counts of its results.
     */
    public List<SearchPositionInfo> convertToPositionInfos(String keyword, List<SearchStaffInfo> staffs) {
        Map<String, SearchPositionInfo> map = new LinkedHashMap<>();
        for (SearchStaffInfo s : staffs) {
            String position = s.getPosition();
            // Results without a position are left out of every group.
            if (TextUtils.isEmpty(position)) continue;
            SearchPositionInfo info = map.get(position);
            if (info == null) {
                info = new SearchPositionInfo();
                info.setPosition(position);
                // The bounds mark the first case-sensitive occurrence, with the end exclusive.
                // Position "Senior Engineer" with keyword "Eng" gives start 7 and end 10. No match
                // leaves both unset.
                int start = keyword == null ? -1 : position.indexOf(keyword);
                if (start >= 0) {
                    info.setPositionMatchStart(start);
                    info.setPositionMatchEnd(start + keyword.length());
                }
                map.put(position, info);
            }
            info.addSearchStaffInfos(s);
            // Adds each result's own count, so two results with counts 3 and 2 make the position's
            // count 5.
            info.setStaffCount(info.getStaffCount() + s.getCount());
        }
        return new ArrayList<>(map.values());
    }

    public void fetchMoreStaffSearch(String keyword, int page, int size, final ResultCallback<SearchStaffBean> callback) {
        // Server-side only: results are neither stored nor merged with t_staff.
        Map<String, Object> params = pageParams(keyword, page, size);
        http().post(STAFF_SEARCH_PATH, params, new HttpClientHelper.Callback<SearchStaffBean>() {
            @Override
            public void onSuccess(SearchStaffBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchByStaffTile(String keyword, int page, int size, final ResultCallback<ByStaffTileBen> callback) {
        http().post(STAFF_TITLE_PATH, pageParams(keyword, page, size), new HttpClientHelper.Callback<ByStaffTileBen>() {
            @Override
            public void onSuccess(ByStaffTileBen data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void searchOrgPaged(String keyword, String type, int page, int size, final ResultCallback<SearchOrgBean> callback) {
        Map<String, Object> params = pageParams(keyword, page, size);
        // type is added to the common page parameters.
        params.put("type", type);
        http().post(ORG_SEARCH_PATH, params, new HttpClientHelper.Callback<SearchOrgBean>() {
            @Override
            public void onSuccess(SearchOrgBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void searchContacts(String keyword, String type, final ResultCallback<SearchStaffDto> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("type", type);
        http().post(CONTACT_SEARCH_PATH, params, new HttpClientHelper.Callback<SearchStaffDto>() {
            @Override
            public void onSuccess(SearchStaffDto data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    private static Map<String, Object> pageParams(String keyword, int page, int size) {
        // page and size go as numbers, and keyword may be null.
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("size", size);
        return params;
    }

    /**
     * The ids the server filters out of searches of the given kind.
     */
    @SuppressWarnings("unchecked")
    public <T> void fetchFiltrateStaff(String type, final ResultCallback<T> callback) {
        http().get(String.format(STAFF_FILTRATE_PATH, type), new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The parsed body is cast unchecked to whatever T the caller chose.
                callback.onSuccess((T) data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchOrgChildren(String orgId, final ResultCallback<List<NewContactInfo>> callback) {
        http().get(String.format(ORG_CHILDREN_PATH, orgId), new HttpClientHelper.Callback<List<NewContactInfo>>() {
            @Override
            public void onSuccess(List<NewContactInfo> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchAllStaffIds(String departId, final ResultCallback<List<String>> callback) {
        http().get(String.format(DEPART_STAFF_IDS_PATH, departId), new HttpClientHelper.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    // ---- favourite and recent contacts ----

    public void checkFavoriteStatus(String userId, String targetId, final ResultCallback<String> callback) {
        http().get(String.format(FAV_USER_PATH, targetId), new HttpClientHelper.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void addContactFavorite(String userId, String targetId, String name, final HttpClientHelper.ResultCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("target_id", targetId);
        params.put("name", name);
        // The callback's onFail also receives the failure body.
        http().post(FAV_USERS_PATH, params, new HttpClientHelper.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Listeners are posted before the callback is answered.
                notifyStarContactChanged();
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode, Object data) {
                callback.onFail(errorCode, data);
            }
        });
    }

    public void deleteFavoriteUser(String targetId, final ResultCallback<Object> callback) {
        http().delete(String.format(FAV_USER_PATH, targetId), new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                notifyStarContactChanged();
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void removeStarContact(String targetId, final BooleanCallback callback) {
        deleteFavoriteUser(targetId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The deleted entry's body is dropped. BooleanCallback posts the outcome to the
                // main thread.
                callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchFavoriteUserList(final ResultCallback<List<RecentInfo>> callback) {
        http().get(FAV_USERS_PATH, new HttpClientHelper.Callback<List<RecentInfo>>() {
            @Override
            public void onSuccess(List<RecentInfo> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchRecentUserList(final ResultCallback<List<RecentInfo>> callback) {
        http().get(RECENT_USERS_PATH, new HttpClientHelper.Callback<List<RecentInfo>>() {
            @Override
            public void onSuccess(List<RecentInfo> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void addRecentContact(String targetId, String name, final ResultCallback<Object> callback) {
        // Recorded locally first, whatever the request's outcome.
        saveRecentContact(name, targetId);
        Map<String, Object> params = new HashMap<>();
        params.put("target_id", targetId);
        params.put("name", name);
        http().post(RECENT_USERS_PATH, params, new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void deleteRecentContactOnServer(String targetId, final ResultCallback<Object> callback) {
        DatabaseWrapper db = db();
        // The local row is deleted before, and regardless of, the server's answer.
        if (db != null) db.delete(DatabaseHelper.RECENT_CONTACTS_TABLE, "user_id = ?", new String[]{targetId});
        http().delete(String.format(RECENT_USER_PATH, targetId), new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Records a contact in t_recent_contacts (newest first in getRecentStaffListAsync).
     */
    public void saveRecentContact(String userName, String userId) {
        DatabaseWrapper db = db();
        if (db == null || userId == null) return;
        long now = System.currentTimeMillis();
        // Both times are set to now. A null name falls back to the id.
        db.execSqlWithArgs("INSERT OR REPLACE INTO " + DatabaseHelper.RECENT_CONTACTS_TABLE
                + " (user_id, user_name, create_dt, update_dt) VALUES (?, ?, ?, ?)", new Object[]{userId, userName == null ? userId : userName, now, now});
    }

    public void getRecentStaffListAsync(final ResultCallback<List<StaffInfo>> callback) {
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<>();
                DatabaseWrapper db = db();
                if (db != null) {
                    // Newest first by update_dt. Ids not found in t_staff are dropped later, so
                    // the list can be shorter than the table.
                    Cursor c = db.rawQuery("SELECT user_id FROM " + DatabaseHelper.RECENT_CONTACTS_TABLE + " ORDER BY update_dt DESC", null);
                    if (c != null) {
                        while (c.moveToNext()) ids.add(c.getString(0));
                        c.close();
                    }
                }
                List<StaffInfo> list = new ArrayList<>();
                for (String id : ids) {
                    StaffInfo s = getStaffInfo(id);
                    if (s != null) list.add(s);
                }
                callback.onSuccess(list);
            }
        });
    }

    // ---- workbench, banners, notices, updates ----

    public void fetchWorkbenchList(final ResultCallback<List<WordAllList>> callback) {
        http().get(WORKBENCH_PATH, new HttpClientHelper.Callback<List<WordAllList>>() {
            @Override
            public void onSuccess(List<WordAllList> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void addCommonApp(String appsJson, final ResultCallback<String> callback) {
        // appsJson is sent as the body as given. The answer comes back as a string.
        http().post(WORKBENCH_COMMON_PATH, appsJson, new HttpClientHelper.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * True when the workbench lists the app (by id, else by name).
     */
    public void checkAppInWorkbench(final String appId, final String appName, final ResultCallback<Boolean> callback) {
        http().get(WORKBENCH_PATH, new HttpClientHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The whole response is turned back into JSON and searched for the quoted id or
                // name, so a match anywhere in the tree counts. An id held as a JSON number has no
                // quotes and is not found.
                String json = new com.google.gson.Gson().toJson(data);
                callback.onSuccess((appId != null && json.contains("\"" + appId + "\"")) || (appName != null && json.contains("\"" + appName + "\"")));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchBannerList(final ResultCallback<List<BannerRootBean>> callback) {
        http().get(BANNER_PATH, new HttpClientHelper.Callback<List<BannerRootBean>>() {
            @Override
            public void onSuccess(List<BannerRootBean> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchNoticeList(final ResultCallback<List<NoticeBean>> callback) {
        http().get(NOTICE_PATH, new HttpClientHelper.Callback<List<NoticeBean>>() {
            @Override
            public void onSuccess(List<NoticeBean> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchAppUpdate(int versionCode, String versionName, final ResultCallback<UpdateRootInfo> callback) {
        Map<String, String> params = new HashMap<>();
        // version_code goes as text, and platform is always "Android".
        params.put("version_code", String.valueOf(versionCode));
        params.put("version_name", versionName);
        params.put("platform", "Android");
        http().get(APP_UPDATE_PATH, params, new HttpClientHelper.Callback<UpdateRootInfo>() {
            @Override
            public void onSuccess(UpdateRootInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchSubAppUpdate(String versionCode, String versionName, String programId, final ResultCallback<UpdateProgramBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("version_code", versionCode);
        params.put("version_name", versionName);
        // All three parameters go as given, so a null is passed to the client unchanged.
        params.put("program_id", programId);
        http().get(SUB_APP_UPDATE_PATH, params, new HttpClientHelper.Callback<UpdateProgramBean>() {
            @Override
            public void onSuccess(UpdateProgramBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void fetchSubAppUpdateList(String programsJson, final ResultCallback<List<UpdateProgramBean>> callback) {
        // programsJson is posted as the body as given, and the answer is a list of updates.
        http().post(SUB_APP_UPDATE_PATH, programsJson, new HttpClientHelper.Callback<List<UpdateProgramBean>>() {
            @Override
            public void onSuccess(List<UpdateProgramBean> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }
}
