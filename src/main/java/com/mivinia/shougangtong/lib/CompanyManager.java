/*
 * Keeps a local t_company table in step with the server and answers company lookups from it. Sync
 * runs through onUserTypeAction, which reads the stored COMPANY_VERSION, calls requestCompanyDiff,
 * writes the returned rows with saveCompanyInfos, stores the server timestamp and reports back to
 * the task dispatcher. Lookups query t_company directly, or first derive company ids from
 * t_organization_member paths, and map each row into a CompanyInfo or SearchOrganizationInfo. The
 * Async variants post the same DB work to the dispatcher's background handler. Most methods first
 * check the dispatcher's DatabaseHelper and return early when it is absent.
 */
package com.mivinia.shougangtong.lib;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.SearchOrganizationInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.InternalCompanyList;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Organization Org Manager.
 * 组织Manager
 */
public class CompanyManager extends ITask {

    // server API
    private static final String COMPANY_PATH = "/companies/%s";

    /**
     * Filled with the last stored sync timestamp, e.g. a timestamp of 0 gives "/companies/diff/0".
     */
    private static final String COMPANY_DIFF_PATH = "/companies/diff/%s";
    private static final int NO_SERVICE_TYPE = 0;
    /**
     * Returned by getUserTypeCode for every user type.
     */
    private static final int DEFAULT_SERVICE_TYPE = 1;

    // single instance
    private CompanyManager() {
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * CompanyManager is created.
     */
    private static class SingletonHolder {
        // instance
        private static CompanyManager instance = new CompanyManager();
    }

    /**
     * 保存企业信息
     *
     * @param companyInfos
     */
    private void saveCompanyInfos(List<CompanyInfo> companyInfos) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Without a database the whole batch is dropped and the caller is not told.
            DebugLog.logVerbose(tag, "saveCompanyInfos db is not init");
            return;
        }

        // get db wrapper
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();

        // INSERT OR REPLACE overwrites an existing row on a uniqueness conflict, so saving the
        // same company twice leaves one row holding the newer values; the 20 placeholders match
        // the 20 listed columns in order.
        String insertSQL = "INSERT OR REPLACE INTO t_company "
                + "(uid, name, full_name, address, version, portrait_url, email, phone, member_count,"
                + " parent_id, group_id, group_manager_id, level, hidden, int_p1, int_p2, vchar_p3, type, "
                + "name_pinyin_initial, name_pinyin_full) "
                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // delete sql
        String deleteSQL = "DELETE FROM t_company WHERE uid = ?";

        // aquire insert statement
        StatementWrapper insertStatement = databaseWrapper.compileStatement(insertSQL);

        // aquire delete statement
        StatementWrapper deleteStatement = databaseWrapper.compileStatement(deleteSQL);

        // start transaction
        databaseWrapper.beginTransaction();
        // The inner try closes both statements before the transaction is marked successful; the
        // outer try guarantees endTransaction runs even when a bind or execute throws.
        try {
            try {

        // Entries are applied in list order, so a delete and a later upsert of the same id in one
        // batch leave the row present.
        for (CompanyInfo companyInfo : companyInfos) {
            // state 2: the company was deleted
            if (companyInfo.getState() == 2) {
                // Reset before each use because the statement is reused across loop iterations.
                deleteStatement.clearBindings();
                deleteStatement.bindString(1, companyInfo.getId());
                deleteStatement.executeUpdateDelete();
                continue;
            }

            // clearBindings sets every parameter back to NULL, so an optional field skipped below
            // is stored as NULL instead of keeping the previous company's value.
            insertStatement.clearBindings();
            insertStatement.bindString(1, companyInfo.getId());
            insertStatement.bindString(2, companyInfo.getName());
            insertStatement.bindString(3, companyInfo.getFullName());
            // TextUtils.isEmpty is true for both null and "", so an empty address is stored as
            // NULL, not as an empty string.
            if (!TextUtils.isEmpty(companyInfo.getAddress())) {
                insertStatement.bindString(4, companyInfo.getAddress());
            }
            insertStatement.bindLong(5, companyInfo.getVersion());
            if (!TextUtils.isEmpty(companyInfo.getPortraitUrl())) {
                insertStatement.bindString(6, companyInfo.getPortraitUrl());
            }
            if (!TextUtils.isEmpty(companyInfo.getEmail())) {
                insertStatement.bindString(7, companyInfo.getEmail());
            }
            if (!TextUtils.isEmpty(companyInfo.getPhone())) {
                insertStatement.bindString(8, companyInfo.getPhone());
            }
            insertStatement.bindLong(9, companyInfo.getMemberCount());
            if (!TextUtils.isEmpty(companyInfo.getParentId())) {
                insertStatement.bindString(10, companyInfo.getParentId());
            }
            if (!TextUtils.isEmpty(companyInfo.getGroupId())) {
                insertStatement.bindString(11, companyInfo.getGroupId());
            }
            if (!TextUtils.isEmpty(companyInfo.getGroupManagerId())) {
                insertStatement.bindString(12, companyInfo.getGroupManagerId());
            }
            insertStatement.bindLong(13, companyInfo.getLevel());
            insertStatement.bindLong(14, companyInfo.getHidden());
            insertStatement.bindLong(15, companyInfo.getExtra1());
            insertStatement.bindLong(16, companyInfo.getExtra2());
            if (!TextUtils.isEmpty(companyInfo.getExtra3())) {
                insertStatement.bindString(17, companyInfo.getExtra3());
            }
            // The company type must be non-null here; its numeric value is what
            // getCompanyInfoFromDb later maps back through CompanyType.getCompanyType.
            insertStatement.bindLong(18, companyInfo.getCompanyType().getValue());
            // The search columns fall back to values computed from the name when the server sent
            // none, so countSearchCompanies and searchCompanies can still match this company by
            // pinyin.
            insertStatement.bindString(19,
                    TextUtils.isEmpty(companyInfo.getName_keyword_initial())
                            ? PinyinUtils.getAbbreviations(companyInfo.getName()) : companyInfo
                            .getName_keyword_initial());
            insertStatement.bindString(20,
                    TextUtils.isEmpty(companyInfo.getName_keyword_full())
                            ? PinyinUtils.toPinyinIndexKey(companyInfo.getName()) : companyInfo
                            .getName_keyword_full());
            // Each upsert runs inside the open transaction, so nothing in the batch is committed
            // until setTransactionSuccessful and endTransaction run.
            insertStatement.executeInsert();
        }

            } finally {
                // end
                deleteStatement.close();
                insertStatement.close();
            }

            // commit transaction
            databaseWrapper.setTransactionSuccessful();
        } finally {
            // If anything above threw, setTransactionSuccessful was skipped and the transaction
            // ends without being marked successful.
            databaseWrapper.endTransaction();
        }
    }

    /**
     * get org manager instance.
     */
    public static CompanyManager getInstance() {
        // Every call returns the same instance created by SingletonHolder.
        return SingletonHolder.instance;
    }

    /**
     * 根据企业ID获取企业信息
     *
     * @param companyId
     */
    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        // check db
        DatabaseHelper databaseHelper = getTaskDispatcher().getDbHelper();
        // Returns null both when the database is missing and when no row has this uid, so callers
        // cannot tell the two cases apart.
        if (databaseHelper == null) {
            DebugLog.logVerbose(tag, "getCompanyInfoFromDb db is not init");
            return null;
        }

        // aquire cursor
        Cursor cursor =
                getTaskDispatcher().getDbHelper()
                        .getReadableDatabase()
                        .rawQuery("SELECT uid, name, full_name, address, version, portrait_url, email,"
                                + " phone, member_count, parent_id, group_id, group_manager_id,"
                                + " level, hidden, int_p1, int_p2, vchar_p3, type "
                                + " FROM t_company where uid = ?", new String[]{companyId});

        // exec parse
        CompanyInfo companyInfo = null;
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo
                    .setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            // The stored integer type is mapped back to the CompanyType it was saved from in
            // saveCompanyInfos.
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
        }

        // The cursor is closed before returning, whether or not a row was found.
        cursor.close();
        return companyInfo;
    }

    /**
     * Picks a company id out of a member path made of ";;;"-separated segments, each written as
     * "<number>;;<id>". With two or more segments, the leading number of the second segment
     * decides which one is used. If that number equals the department type's value, the first
     * segment is used; otherwise the second one is. For "1;;A;;;2;;B", the result is "A" when 2 is
     * the department value and "B" otherwise.
     */
    private String pickDisplayPath(String path) {
        // String.split drops trailing empty strings, so a path made only of separators yields an
        // empty array.
        String[] temps = path.split(";;;");
        String segment;

        if (temps.length > 1) {
            // 是否是二层组织（多组织）
            int k = Integer.parseInt(temps[1].substring(0, temps[1].indexOf(";;")));
            // Segments after the second are never looked at.
            if (k == OrganizationType.DEPARTMENT.getValue()) {
                segment = temps[0];
            } else {
                segment = temps[1];
            }
        } else if (temps.length > 0) {
            // 独立企业或者只有一层组织（多组织）
            segment = temps[0];
        } else {
            segment = "";
        }
        // Returns the text after the first ";;" of the chosen segment. When the path splits into
        // nothing (e.g. ";;;"), segment is "" and substring(1) throws StringIndexOutOfBoundsException.
        return segment.substring(segment.indexOf(";;") + 2);
    }

    /**
     * 根据用户ID查询用户所在的企业
     *
     * @param userId
     */
    public List<CompanyInfo> getStaffCompanyInfos(String userId) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.logVerbose(tag, "getStaffCompanyInfos db is not init");
            return null;
        }

        // 查出member的所有群组
        Cursor cursor =
                getTaskDispatcher().getDbHelper()
                        .getReadableDatabase()
                        .rawQuery("select path from t_organization_member where type = 0 and member_id = ?",
                                new String[]{userId});

        // exec parse
        List<String> companyIds = new ArrayList<String>();
        // Each path from an organization-member row with type 0 is reduced to one company id, in
        // query order.
        while (cursor.moveToNext()) {
            try {
                companyIds.add(pickDisplayPath(cursor.getString(0)));
            } catch (StringIndexOutOfBoundsException e) {
                DebugLog.logVerbose(tag, e.toString());
            }
        }
        cursor.close();
        // Returns companies in the order their ids were collected; the result is null when no id
        // was collected, because getCompanyInfosFromDb returns null for an empty list.
        return getInstance().getCompanyInfosFromDb(companyIds);
    }

    /**
     * 从服务器获取企业更新架构
     *
     * @param timestamp lastest update timestamp.
     * @param callback  result listener callback.
     */
    private void requestCompanyDiff(final long timestamp,
                                    final ResultCallback<List<CompanyInfo>> callback) {
        // request URL
        String companyReqURL = String.format(COMPANY_DIFF_PATH, timestamp);

        // 日志 for 负载测试
        DebugLog.logInfo(tag, "Load testing - COMPANY_DIFF - initial:" + companyReqURL);

        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // The URL is built and logged before this check, so a missing database still produces
            // the initial log line but no request and no callback.
            DebugLog.logVerbose(tag, "diffCompanyInfo db is not init");
            return;
        }

        // The request is asynchronous; the outcome only reaches the caller through the callback
        // below.
        getTaskDispatcher().getHttpClient().get(companyReqURL, new HttpClientHelper.Callback<InternalCompanyList>() {

                    @Override
                    public void onSuccess(InternalCompanyList data) {
                        // 日志 for 负载测试
                        DebugLog.logInfo(tag,
                                "Load testing - COMPANY_DIFF - response - onSuccess.");

                        // save company info
                        List<CompanyInfo> companyInfos = data.getData();
                        // A null or empty diff skips the save, but the server timestamp below is
                        // still stored, so the next diff starts from it.
                        if (companyInfos != null && companyInfos.size() > 0) {
                            saveCompanyInfos(companyInfos);

                            // 日志 for 负载测试
                            DebugLog.logInfo(tag,
                                    "Load testing - COMPANY_DIFF - "
                                            + "storage - onFinish.");
                        }

                        // 更新时间戳
                        VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION, data
                                .getTimestamp());

                        // callback
                        if (callback != null) {
                            // The callback receives the list exactly as received, which may be
                            // null, after both the save and the version update have run.
                            callback.onSuccess(companyInfos);
                        }

                    }

                    // A failed request leaves COMPANY_VERSION unchanged, so the next sync asks
                    // again from the same timestamp.
                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        // 日志 for 负载测试
                        DebugLog.logInfo(tag,
                                "Load testing - COMPANY_DIFF - response - onFail.");

                        // callback
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    /**
     * Sync entry point: always reports exactly one result to the dispatcher, either immediately
     * when the database is missing or after the diff request finishes.
     */
    @Override
    protected void onUserTypeAction(UserType type, final ITask.TaskCallback callback) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.logVerbose(tag, "onPrepareSyncData db is not init");
            // With no database the reported timestamp is 0L and the error is UNKNOWN.
            getTaskDispatcher().onSyncResult(callback, this, 0L, RceErrorCode.UNKNOWN);
            return;
        }

        // diff company info.
        final long timestamp =
                VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION);
        // The reported timestamp is the one read before the request, not the new server timestamp
        // that requestCompanyDiff stores.
        requestCompanyDiff(timestamp, new ResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccess(List<CompanyInfo> result) {
                // task record log
                getTaskDispatcher().onSyncResult(callback, CompanyManager.this, timestamp, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // task record log
                getTaskDispatcher().onSyncResult(callback, CompanyManager.this, timestamp, errorCode);
            }
        });
    }

    @Override
    protected int getUserTypeCode(UserType type) {
        // Ignores the user type, so every user type gets the same code.
        return DEFAULT_SERVICE_TYPE;
    }

    /**
     * 从本地DB获取所有一级企业
     */
    public List<CompanyInfo> getAllRootCompaniesFromDb() {
        // root list
        List<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();

        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Returns an empty list, not null, when the database is missing.
            DebugLog.logVerbose(tag, "getAllRootCompaniesFromDb db is not init");
            return companyInfos;
        }

        // excute query
        Cursor cursor =
                getTaskDispatcher()
                        .getDbHelper()
                        .getReadableDatabase()
                        .rawQuery("SELECT uid, name, full_name, address, "
                                + "version, portrait_url, email, phone, member_count, "
                                + "group_id, group_manager_id, level, hidden, "
                                + "int_p1, int_p2, vchar_p3, t_company.parent_id as parent_id, t_company.type as type, t_organization_member.dorder FROM t_company left join t_organization_member ON t_company.uid = t_organization_member.member_id where t_company.parent_id is null OR t_company.type = ? order by t_organization_member.dorder, type",
                                new String[]{String.valueOf(CompanyType.INDEPENDENT.getValue())});

        // parse data.
        while (cursor.moveToNext()) {
            // The query keeps companies with no parent or of independent type; the left join keeps
            // those without a matching t_organization_member row, whose NULL dorder SQLite sorts
            // before any value when ascending, and ties are broken by type.
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo
                    .setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo
                    .setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo
                    .setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            // One CompanyInfo is added per joined row.
            companyInfos.add(companyInfo);
        }
        // close cursor.
        cursor.close();

        // The list is empty when no company matched.
        return companyInfos;
    }

    /**
     * 从本地DB获取企业信息
     *
     * @param companyIds
     */
    private List<CompanyInfo> getCompanyInfosFromDb(List<String> companyIds) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Returns null, unlike getAllRootCompaniesFromDb, which returns an empty list in this
            // case.
            DebugLog.logVerbose(tag, "getCompanyInfosFromDb db is not init");
            return null;
        }

        // A null or empty id list also yields null, so callers must handle null as well as an
        // empty list.
        if (companyIds == null || companyIds.size() == 0) {
            return null;
        }

        // company info list
        List<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();

        // aquire cursor
        DatabaseWrapper companyDB = getTaskDispatcher().getDbHelper().getReadableDatabase();

        // Ids are inlined as SQL literals with single quotes doubled, e.g. ["a", "b'c"] becomes
        // ('a','b''c').
        String whereIn = "(";
        for (int i = 0; i < companyIds.size(); i++) {
            if (i > 0) {
                whereIn += ",";
            }
            whereIn += "'" + companyIds.get(i).replace("'", "''") + "'";
        }
        whereIn += ")";
        StringBuilder nameQuery =
                new StringBuilder(
                        "SELECT uid, name, full_name, address, version, portrait_url, email,"
                                + " phone, member_count, parent_id, group_id, group_manager_id,"
                                + " level, hidden, int_p1, int_p2, vchar_p3, type "
                +
                " FROM t_company where uid IN" + whereIn);

        // keep the order of the given ids
        nameQuery.append(" ORDER BY CASE uid \n");
        // ORDER BY CASE gives each id its 1-based list position, e.g. WHEN 'a' THEN 1 WHEN 'b''c'
        // THEN 2, so rows come back in the caller's order; for a duplicated id, CASE takes the
        // first WHEN, so its row sorts at the first position.
        for (int i = 0; i < companyIds.size(); i++) {
            nameQuery.append("WHEN '"+companyIds.get(i).replace("'", "''")+"' THEN "+(i+1)+"\n");
        }
        nameQuery.append("END");

        // No bind arguments are passed because every value is already inlined into the SQL.
        Cursor cursor = companyDB.rawQuery(nameQuery.toString(), null);

        // parse data.
        while (cursor.moveToNext()) {
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo
                    .setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companyInfos.add(companyInfo);
        }
        // close cursor.
        cursor.close();

        // Ids with no matching row are simply absent, so the result can be shorter than the input.
        return companyInfos;
    }

    /**
     * 查询数据库获取0名员工的企业ID表
     */
    public Set<String> getZeroMemberCompanySet() {
        // org manager id set
        Set<String> orgMgrIdSet = new TreeSet<String>();
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Returns an empty set, not null, when the database is missing.
            DebugLog.logVerbose(tag, "getZeroMemberCompanySet db is not init");
            return orgMgrIdSet;
        }

        // excute query
        Cursor cursor =
                getTaskDispatcher().getDbHelper().getReadableDatabase()
                        .rawQuery("SELECT uid FROM t_company WHERE member_count = 0", null);

        // parse data.
        while (cursor.moveToNext()) {
            // The TreeSet keeps ids sorted and drops duplicates.
            orgMgrIdSet.add(cursor.getString(0));
        }

        // close cursor.
        cursor.close();

        return orgMgrIdSet;
    }

    /**
     * 从DB或从服务器获取企业的信息 获取到数据后将通过callback对象来通知
     *
     * @param orgId    企业ID
     * @param callback
     */
    public void getCompanyInfoAsync(final String orgId, final SimpleResultCallback<CompanyInfo> callback) {
        // The DB read runs on the dispatcher's background handler, not on the calling thread.
        getTaskDispatcher().getBgHandler().post(new Runnable() {

            @Override
            public void run() {
                // 从DB获取企业信息
                CompanyInfo companyInfo = getCompanyInfoFromDb(orgId);
                // Only a company missing from the local table triggers a server fetch; a stored
                // row is returned even if the server has newer data.
                if (companyInfo == null) {
                    // 从服务器获取企业信息
                    fetchCompanyInfo(orgId, (ResultCallback<CompanyInfo>) callback);
                } else {
                    // On a DB hit the callback runs on the background handler's thread.
                    if (callback != null) {
                        callback.onSuccess(companyInfo);
                    }
                }
            }
        });
    }

    /**
     * 根据群ID查询企业的信息
     *
     * @param groupId
     */
    public CompanyInfo getCompanyInfoByGroupFromDb(String groupId) {
        // check db
        DatabaseHelper databaseHelper = getTaskDispatcher().getDbHelper();
        // Returns null both when the database is missing and when no company has this group id.
        if (databaseHelper == null) {
            DebugLog.logVerbose(tag, "getCompanyInfoByGroupFromDb db is not init");
            return null;
        }

        // aquire cursor
        Cursor cursor =
                getTaskDispatcher().getDbHelper()
                        .getReadableDatabase()
                        .rawQuery("SELECT uid, name, full_name, address, version, portrait_url, email,"
                                + " phone, member_count, parent_id, group_id, group_manager_id,"
                                + " level, hidden, int_p1, int_p2, vchar_p3, type "
                                + " FROM t_company where group_id = ?", new String[]{groupId});

        // exec parse
        CompanyInfo companyInfo = null;
        // Only the first company with this group id is returned.
        if (cursor.moveToFirst()) {
            companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo
                    .setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
        }

        cursor.close();
        return companyInfo;
    }

    /**
     * 单独从服务器获取企业的信息
     */
    public void fetchCompanyInfo(String orgId, final ResultCallback<CompanyInfo> callback) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Without a database this returns without invoking the callback.
            DebugLog.logVerbose(tag, "getCompanyInfoFromServer db is not init");
            return;
        }

        // request URL
        String userReqURL = String.format(COMPANY_PATH, orgId);

        // The org id is placed directly into the path, e.g. "/companies/42" for orgId "42".
        getTaskDispatcher().getHttpClient().get(userReqURL, new HttpClientHelper.Callback<CompanyInfo>() {
            @Override
            public void onSuccess(CompanyInfo companyInfo) {
                // Wrapped in a list so the shared batch save, with its transaction, can be reused;
                // a company whose state is 2 is deleted instead of stored.
                List<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();
                companyInfos.add(companyInfo);
                // save company info
                saveCompanyInfos(companyInfos);
                // The callback runs before the version update below, so the stored COMPANY_VERSION
                // may not yet hold this company's version while the callback is executing.
                if (callback != null) {
                    callback.onSuccess(companyInfo);
                }

                // 更新时间戳
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION, companyInfo
                        .getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    // Failures are passed on unchanged and nothing is saved.
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 获取所有的一级单位
     *
     * @param callback
     */
    public void getAllRootCompaniesAsync(final SimpleResultCallback<List<CompanyInfo>> callback) {
        // The DB read runs on the background handler; the callback receives an empty list rather
        // than null when the database is missing.
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {

                // Same root-company rows and order as getAllRootCompaniesFromDb.
                List<CompanyInfo> companyInfos = getAllRootCompaniesFromDb();
                if (callback != null) {
                    callback.onSuccess(companyInfos);
                }
            }
        });
    }

    /**
     * 查找匹配提示的企业总数
     *
     * @param keyword 关键字
     */
    public int countSearchCompanies(String keyword, boolean isMulti) {
        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            // Returns 0 without a database, for an empty keyword, and when escaping leaves
            // nothing.
            DebugLog.logVerbose(tag, "searchCompanyFromDb db is not init");
            return 0;
        }

        if (TextUtils.isEmpty(keyword)) {
            return 0;
        }

        // The queries declare '/' as the LIKE escape character, so the escaped keyword must use
        // '/' before literal % or _.
        String escapedKeyword = com.mivinia.shougangtong.lib.db.DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(escapedKeyword)) {
            return 0;
        }

        String containsPattern = "%" + escapedKeyword + "%";
        // For keyword "bei" the arguments are "%bei%" for name and initials, and "%$bei%" for the
        // full pinyin, which matches only where "bei" directly follows a '$' in that column.
        String[] likeArgs = new String[]{containsPattern, containsPattern, "%$" + escapedKeyword + "%"};

        // excute query
        Cursor cursor =
                getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(
                        (isMulti ? "SELECT count(*) from t_company"
                                + " WHERE member_count > 0 AND (name LIKE ? ESCAPE '/' OR"
                                + " name_pinyin_initial LIKE ? ESCAPE '/' OR name_pinyin_full "
                                + "LIKE ? ESCAPE '/');"
                                : "SELECT count(*) from t_company"
                                        + " WHERE (name LIKE ? ESCAPE '/' OR name_pinyin_initial "
                                        + "LIKE ? ESCAPE '/' OR name_pinyin_full LIKE ? ESCAPE '/');")
                                + " ORDER BY full ASC, uid ASC", likeArgs);

        // A count query returns exactly one row, whose first column holds the count.
        cursor.moveToPosition(0);
        int size = (int) cursor.getLong(0);

        // close cursor.
        cursor.close();
        return size;
    }

    /**
     * 查找匹配提示的企业提示信息
     *
     * @param keyword 关键字
     */
    public List<SearchOrganizationInfo> searchCompanies(String keyword, boolean isMulti,
                                                        int limit, int offset) {
        // org manager list
        List<SearchOrganizationInfo> companyInfos = new ArrayList<SearchOrganizationInfo>();

        // check db
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.logVerbose(tag, "searchCompanyFromDb db is not init");
            return companyInfos;
        }

        // Returns an empty list, never null, for a missing database, an empty keyword or an empty
        // escaped keyword.
        if (TextUtils.isEmpty(keyword)) {
            return companyInfos;
        }

        // Escaping uses the same helper as countSearchCompanies, so the count and the paged list
        // use the same LIKE arguments.
        String escapedKeyword = com.mivinia.shougangtong.lib.db.DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(escapedKeyword)) {
            return companyInfos;
        }

        String containsPattern = "%" + escapedKeyword + "%";
        // Same three LIKE arguments as in countSearchCompanies.
        String[] likeArgs = new String[]{containsPattern, containsPattern, "%$" + escapedKeyword + "%"};

        // aquire cursor
        DatabaseWrapper companyDB = getTaskDispatcher().getDbHelper().getReadableDatabase();

        // The "full" column is the full pinyin with every '|' removed; it is returned for display
        // and is the primary sort key, with uid as the tie breaker so paging order is stable. In
        // multi mode, companies with no members are excluded.
        StringBuilder nameQuery =
                new StringBuilder(
                        (isMulti ? "SELECT uid, name, member_count,"
                                + " portrait_url, REPLACE(name_pinyin_full,'|','') as full, type from t_company"
                                + " WHERE member_count > 0 AND (name LIKE ? ESCAPE '/' OR"
                                + " name_pinyin_initial LIKE ? ESCAPE '/' OR name_pinyin_full "
                                + "LIKE ? ESCAPE '/')"
                                : "SELECT uid, name, member_count, portrait_url, "
                                        + "REPLACE(name_pinyin_full,'|','') as full, type from t_company"
                                        + " WHERE (name LIKE ? ESCAPE '/' OR name_pinyin_initial "
                                        + "LIKE ? ESCAPE '/' OR name_pinyin_full LIKE ? ESCAPE '/')")
                                + " ORDER BY full ASC, uid ASC");

        // A limit of -1 means no paging; otherwise limit and offset are appended as integers, e.g.
        // limit 20 and offset 40 give " Limit 20 Offset 40".
        if (limit != -1) {
            // 添加limit语句
            nameQuery.append(" Limit ").append(limit).append(" Offset ").append(offset);
        }

        // Column order in the SELECT fixes the indexes read below: 0 uid, 1 name, 2 member_count,
        // 3 portrait_url, 4 full, 5 type.
        Cursor cursor = companyDB.rawQuery(nameQuery.toString(), likeArgs);

        // parse data.
        while (cursor.moveToNext()) {
            SearchOrganizationInfo companyInfo = new SearchOrganizationInfo();
            // Columns are read by position, so the SELECT list above must keep this order.
            companyInfo.setId(cursor.getString(0));
            String name = cursor.getString(1);
            companyInfo.setName(name);
            companyInfo.setCount(cursor.getInt(2));
            companyInfo.setPortraitUrl(cursor.getString(3));
            companyInfo.setNamePinYinFull(cursor.getString(4));

            // 计算名字匹配起始位置
            if (name != null) {
                // The match position is computed against the raw keyword, not the escaped one used
                // in the SQL.
                PinyinUtils.MatchRange range = PinyinUtils.indexOfPinyinMatch(name, keyword);
                if (range != null) {
                    companyInfo.setNameMatchStart(range.getStart());
                    // The stored end is one past the end that PinyinUtils returns; when no range
                    // is found, the match positions are left unset.
                    companyInfo.setNameMatchEnd(range.getEnd() + 1);
                }
            }

            // Independent companies get their own organization type; every other company type is
            // reported as a normal company.
            if (CompanyType.getCompanyType(cursor.getInt(5)) == CompanyType.INDEPENDENT) {
                companyInfo.setOrganizationType(OrganizationType.INDEPENDENT_COMPANY);
            } else {
                companyInfo.setOrganizationType(OrganizationType.NORMAL_COMPANY);
            }
            // add array
            companyInfos.add(companyInfo);
        }
        // close cursor.
        cursor.close();

        // return company info list
        return companyInfos;

    }

    /**
     * 根据user的id从本地获取其所在的所有单位
     *
     * @param callback
     */
    public void getStaffCompaniesAsync(final String memberId,
                                       final SimpleResultCallback<List<CompanyInfo>> callback) {
        // Runs on the background handler; the callback is invoked there.
        getTaskDispatcher().getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                // The result is null when the database is missing or no company id could be
                // derived from the member's paths.
                List<CompanyInfo> companyInfos = getStaffCompanyInfos(memberId);
                callback.onSuccess(companyInfos);
            }
        });
    }
}
