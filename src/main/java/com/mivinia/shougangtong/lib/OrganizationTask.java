/*
 * Keeps a local SQLite copy of the organization (companies, departments and staff placements) in
 * step with the server, and answers queries over that copy. Two incremental diffs, one for
 * departments and one for member placements, each fetch the changes since a stored timestamp,
 * apply them inside a transaction and then advance that timestamp. They run during a sync and,
 * after a random delay, when an update-status IM message arrives. The read methods join
 * t_organization_member with t_depart, t_company and t_staff, and the *Async wrappers queue that
 * work on the dispatcher's handler and report through a callback. Each placement row stores its
 * ancestor chain as a path string, written by serializePath and read back by parsePath; prefix and
 * substring matches on this string give the subtree queries.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.DepartmentInfo;
import com.mivinia.shougangtong.lib.model.DepartmentMemberDetailInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationStaffMemberPath;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.SearchOrganizationInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.InternalDepartmentList;
import com.mivinia.shougangtong.lib.model.internal.InternalDepartmentMemberListInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalDiffOrganizationList;
import com.mivinia.shougangtong.lib.model.internal.InternalOrganizationNodeInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Message;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Process-wide task reached only through getInstance. The dispatcher passed to initialize supplies
 * the database helper, the HTTP client and the handler that every *Async method posts to, so
 * initialize must run before any other method is called.
 */
public class OrganizationTask extends ITask {

    private final int modeAll =0;

    private static final String departmentTreeUrl =  "/departments/tree";
    private static final String rootDepartmentUrl =  "/departments/root";
    /**
     * The templates that take an id are filled with String.format. The two diff templates take the
     * stored version instead, so version 1500 gives "/departments/diff/1500" and
     * "/organization/diff/1500".
     */
    private static final String departmentBranchesUrl =  "/departments/%s/branches";
    private static final String departmentUrl =  "/departments/%s";
    private static final String departmentMemberUrl =  "/departments/%s/members/%s";
    private static final String departmentsDiffUrl =  "/departments/diff/%s";
    private static final String organizationDiffUrl =  "/organization/diff/%s";

    /**
     * Holds the department diff that is scheduled but has not run yet, so a newer update message
     * can cancel it with removeCallbacks before posting a replacement. It is replaced on every
     * reschedule and is never cleared after it runs.
     */
    private Runnable pendingDepartmentDiff;

    /**
     * Same role as pendingDepartmentDiff, for the member-placement diff. The two are cancelled and
     * rescheduled independently of each other.
     */
    private Runnable pendingOrganizationDiff;

    private final int modeDirect =1;
    private final int modeRoot =2;

    /**
     * A path is a list of entries joined by PATH_SEPARATOR, and each entry is a type code, then
     * FIELD_SEPARATOR, then an id. For example, company C1 over department D1 gives
     * "2;;C1;;;1;;D1". The field separator is a prefix of the path separator, so a parser must
     * split on PATH_SEPARATOR first and only then split each piece on FIELD_SEPARATOR.
     */
    public static final String PATH_SEPARATOR = ";;;";
    public static final String FIELD_SEPARATOR = ";;";
    private static final String TAG = "OrganizationTask";

    /**
     * Private so that the holder's single instance is the only one.
     */
    private OrganizationTask() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once even when several threads call at the
     * same time.
     */
    private static class InstanceHolder {
        private static OrganizationTask INSTANCE = new OrganizationTask();
    }

    public static OrganizationTask getInstance() {
        return OrganizationTask.InstanceHolder.INSTANCE;
    }

    @Override
    public void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        ImManager.getInstance().addMessageListener(new ImManager.ReceivedListener() {
            @Override
            public boolean onReceived(Message t, int left) {
                if (t.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) t.getContent();
                    // Only Depart_Member_Updated schedules work. Any other UpdateStatusMessage
                    // command still reaches the return true below, so it is reported as handled.
                    if (updateStatusMessage.getCommandType() == UpdateStatusMessage.CommandType.Depart_Member_Updated) {
                        SecureRandom random = new SecureRandom();
                        // nextInt(300) returns 0 to 299, and the value is later multiplied by 1000
                        // for postDelayed. The diffs therefore start between 0 and 299 seconds
                        // after the message arrives, instead of at once.
                        int i = random.nextInt(300);
                        // Without a database the message is still reported as handled, and nothing
                        // is scheduled.
                        if (getTaskDispatcher().getDbHelper() == null) {
                            DebugLog.LogHelper.logVerbose(TAG, "onReceived db is not init");
                            return true;
                        }
                        // Versions are the server timestamps saved by the diff callbacks. A diff
                        // is scheduled only when the stored version is older than the message's
                        // sent time. For example, with a stored 1000 and a message sent at 1500 a
                        // diff from 1000 is queued, while a message sent at 900 is ignored.
                        final long departmentVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT);
                        if (departmentVersion < t.getSentTime()) {
                            // This debounces a burst of messages: the diff scheduled by an earlier
                            // message is cancelled, so only the diff scheduled by the last message
                            // in the burst runs.
                            if (pendingDepartmentDiff != null) {
                                getTaskDispatcher().getUiHandler().removeCallbacks(pendingDepartmentDiff);
                            }
                            // The runnable captures departmentVersion as it was read on receipt,
                            // not when the runnable runs. If a full sync advances the version in
                            // the meantime, this diff still asks the server for changes from the
                            // older value.
                            pendingDepartmentDiff = new Runnable() {

                                @Override
                                public void run() {
                                    diffDepartmentsFromServer(departmentVersion, new ResultCallback<List<DepartmentInfo>>() {
                                        @Override
                                        public void onSuccess(List<DepartmentInfo> departmentInfos) {

                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            DebugLog.LogHelper.logVerbose(TAG, "diffDepartment failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            // Both runnables use the same random delay i, so when both are
                            // scheduled they become due at about the same time.
                            getTaskDispatcher().getUiHandler().postDelayed(pendingDepartmentDiff, i * 1000);
                        }
                        // The placement version is checked on its own, so one message can schedule
                        // neither diff, either diff or both.
                        final long departmentMemberVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER);
                        if (departmentMemberVersion < t.getSentTime()) {
                            if (pendingOrganizationDiff != null) {
                                getTaskDispatcher().getUiHandler().removeCallbacks(pendingOrganizationDiff);
                            }
                            pendingOrganizationDiff = new Runnable() {

                                @Override
                                public void run() {
                                    diffOrganizationFromServer(departmentMemberVersion, new ResultCallback<List<InternalOrganizationNodeInfo>>() {
                                        @Override
                                        public void onSuccess(List<InternalOrganizationNodeInfo> organizationNodeInfos) {

                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            DebugLog.LogHelper.logVerbose(TAG, "diffOrganization failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            getTaskDispatcher().getUiHandler().postDelayed(pendingOrganizationDiff, i * 1000);
                        }
                    }
                    // true marks every UpdateStatusMessage as handled by this listener, whatever
                    // its command type.
                    return true;
                }
                // false leaves other message types to the remaining listeners.
                return false;
            }
        });
    }

    @Override
    public int getUserTypeCode(UserType userType) {
        if (UserType.VISITOR.equals(userType)) {
            return 0;
        }
        return 2;
    }

    @Override
    public void onUserTypeAction(UserType userType, final ITask.TaskCallback callback) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "onPrepareSyncData db is not init");
            EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, false));
            getTaskDispatcher().onSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        // Both versions are read before any request is made. The values passed to onSyncResult are
        // these pre-sync versions, not the new server timestamps that the diffs store.
        final long departmentVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT);
        final long departmentMemberVersion = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER);
        RLog.d("diff", "time--开始diffDepartment: " + DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
        diffDepartmentsFromServer(departmentVersion, new ResultCallback<List<DepartmentInfo>>() {
            @Override
            public void onSuccess(List<DepartmentInfo> departmentInfos) {
                DebugLog.LogHelper.logError(TAG, "diffDepartment, size = " + (departmentInfos == null ? 0 : departmentInfos.size()));
                getTaskDispatcher().onSyncResult(callback, OrganizationTask.this, departmentVersion, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, true));
                DebugLog.LogHelper.logError(TAG, "Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT-onSuccess");
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, false));
                getTaskDispatcher().onSyncResult(callback, OrganizationTask.this, departmentVersion, errorCode);
                DebugLog.LogHelper.logError(TAG, "Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT-onFail");
            }
        });

        DebugLog.LogHelper.logVerbose("diff", "time--开始diffOrganization: " + DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));

        // Not chained on the department diff, so a department failure does not stop the placement
        // diff.
        diffOrganizationFromServer(departmentMemberVersion, new ResultCallback<List<InternalOrganizationNodeInfo>>() {
            @Override
            public void onSuccess(List<InternalOrganizationNodeInfo> organizationNodeInfos) {
                getTaskDispatcher().onSyncResult(callback, OrganizationTask.this, departmentMemberVersion, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION, true));
                DebugLog.LogHelper.logError(TAG, "Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION-onSuccess");
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION, false));
                getTaskDispatcher().onSyncResult(callback, OrganizationTask.this, departmentMemberVersion, errorCode);
                DebugLog.LogHelper.logError(TAG, "Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION-onFail");
            }
        });
    }

    /**
     * 列出该成员（人或部门）所在路径的所有公司的公司信息、成员列表
     *
     * @param organizationId 成员（人或部门）ID
     */
    public void groupMembersByCompanyAsync(final String organizationId, final SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The grouping runs on the dispatcher's handler and has no failure path. A member
                // with no placements, or a missing database, gives an empty map.
                HashMap<CompanyInfo, List<OrganizationMemberInfo>> companyListHashMap = groupMembersByCompany(organizationId);
                callback.onSuccess(companyListHashMap);
            }
        });
    }

    public void getDirectOrganizationMembersAsync(final String parentId, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Offset 0 with Integer.MAX_VALUE as the limit returns every direct child. false
                // leaves independent companies out of the list.
                List<OrganizationMemberInfo> members = getDirectOrganizationMembersFromDb(parentId, 0, Integer.MAX_VALUE, false);
                if (callback != null) {
                    callback.onSuccess(members);
                }
            }
        });
    }

    /**
     * 在线程里获取组织成员的详细信息
     */
    public void getOrganizationInfoAsync(final String memberId, final SimpleResultCallback<OrganizationMemberInfo> callback) {
        // With a null callback or no dispatcher, nothing is queued. A member not found in the
        // table, or no database, leads to onSuccess(null). An exception thrown while reading, for
        // example an unknown type code in values()[type], is logged and becomes onFail(UNKNOWN).
        if (callback == null || getTaskDispatcher() == null) return;
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    OrganizationMemberInfo organizationMemberInfo = getOrganizationInfo(memberId);
                    callback.onSuccess(organizationMemberInfo);
                } catch (Exception ex) {
                    Log.e(this.getClass().getSimpleName(), ex.toString());
                    callback.onFail(RceErrorCode.UNKNOWN);
                }
            }
        });
    }

    public void getStaffPathsAsync(final String organizationId, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> paths = getStaffPathsByMember(organizationId);
                callback.onSuccess(paths);
            }
        });
    }

    public void getOrganizationPathsAsync(final String organizationId, final SimpleResultCallback<List<String>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> paths = getOrganizationPaths(organizationId);
                callback.onSuccess(paths);
            }
        });
    }

    /**
     * Returns one entry per staff placement row (type 0) for this member. The left join keeps
     * placements that have no t_staff row, and executive_level 1 maps to true while any other
     * value maps to false.
     */
    private List<OrganizationStaffMemberPath> getStaffPathsByMember(String memberId) {
        List<OrganizationStaffMemberPath> paths = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getStaffPaths db is not init");
            return paths;
        }
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("select member_id, path, t_staff.executive_level from t_organization_member left join t_staff on t_staff.uid = t_organization_member.member_id where type = 0 and member_id = ?", new String[]{memberId});
        while (cursor.moveToNext()) {
            OrganizationStaffMemberPath OrganizationStaffMemberPath = new OrganizationStaffMemberPath();
            OrganizationStaffMemberPath.setId(cursor.getString(0));
            OrganizationStaffMemberPath.setDepartPath(cursor.getString(1));
            OrganizationStaffMemberPath.setExecutive(cursor.getInt(2) == 1 ? true : false);
            paths.add(OrganizationStaffMemberPath);
        }
        cursor.close();
        return paths;
    }

    /**
     * Returns the raw, unparsed path string of every placement of the id, for any member type.
     * Without a database, or when nothing matches, the list is empty.
     */
    public List<String> getOrganizationPaths(String id) {
        List<String> paths = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getOrganizationPath db is not init");
            return paths;
        }
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("select path from t_organization_member where member_id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    public void getDepartmentInfoAsync(final String departmentId, final SimpleResultCallback<DepartmentInfo> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Reads the cache first. On a miss, the server fetch stores the department in
                // t_depart before calling back, so the next call for the same id is answered from
                // the database.
                DepartmentInfo departmentInfo = getDepartmentInfoFromDb(departmentId);
                if (departmentInfo != null) {
                    callback.onSuccess(departmentInfo);
                } else {
                    fetchDepartmentFromServer(departmentId, callback);
                }
            }
        });
    }

    /**
     * Files each placement under the first entry of its parsed path. isIncludeRoot is false, so
     * under an independent company the key is that company rather than the entry above it.
     * Placements with an empty path are dropped. A new CompanyInfo key is built for every row, so
     * two placements share a list only if CompanyInfo equality treats equal id and name as the
     * same key.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> groupMembersByCompany(String organizationId) {
        List<OrganizationMemberInfo> memberList = getInstance().getOrganizationMembers(organizationId,false);
        HashMap<CompanyInfo, List<OrganizationMemberInfo>> companyListHashMap = new HashMap<>();
        for (OrganizationMemberInfo organizationMemberInfo : memberList) {
            List<OrganizationPathInfo> paths = organizationMemberInfo.getPath();
            if (paths != null && paths.size() > 0) {
                CompanyInfo companyInfo = new CompanyInfo();
                OrganizationPathInfo organizationPathInfo = paths.get(0);
                companyInfo.setId(organizationPathInfo.getId());
                companyInfo.setName(organizationPathInfo.getName());
                if (companyListHashMap.get(companyInfo) == null) {
                    companyListHashMap.put(companyInfo, new ArrayList<OrganizationMemberInfo>());
                }
                companyListHashMap.get(companyInfo).add(organizationMemberInfo);
            }
        }
        return companyListHashMap;
    }

    /**
     * Builds one OrganizationMemberInfo for a department or company member from its placement row
     * and its t_depart or t_company row. A staff row gets only id, dates and type. Returns null
     * without a database or when no row matches.
     */
    public OrganizationMemberInfo getOrganizationInfo(String memberId) {
        DebugLog.LogHelper.logInfo(TAG, "Load testing - getOrganizationInfo - 1");
        OrganizationMemberInfo organizationMemberInfo = null;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getOrganizationInfo db is not init");
            return null;
        }
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        // t_depart is joined on member_id for department rows (type 1) and on parent_id for every
        // other row. t_company is joined only for company rows (type 2), because the CASE gives no
        // join condition for other types. The aliases keep the two name, parent, portrait and
        // member_count columns apart.
        Cursor cursor = databaseWrapper.rawQuery ( "SELECT " +
                "t_organization_member.type, " +
                "member_id, " +
                "path," +
                " t_depart.parent_id as d_parent_id," +
                " t_company.parent_id as c_parent_id," +
                " t_depart.portrait_url as dportrait_url," +
                "t_company.portrait_url as cportrait_url," +
                " t_depart.member_count as dmember_count," +
                " t_company.member_count as cmember_count," +
                "t_depart.name as dname, " +
                "t_company.name as cname, " +
                "t_company.type as ctype, " +
                "t_organization_member.create_dt," +
                " t_organization_member.update_dt from" +
                " t_organization_member " +
                "left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "                    ELSE t_depart.uid = t_organization_member.parent_id \n" +
                "          END " +
                        " left join t_company on CASE \n" +
                        "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                        "          END " +
                        " where t_organization_member.member_id = ? ", new String[]{memberId});

        // Only the first row is read. A member placed under several parents gets whichever of its
        // rows SQLite returns first.
        if (cursor.moveToNext()) {
            organizationMemberInfo = new OrganizationMemberInfo();
            organizationMemberInfo.setId(cursor.getString(cursor.getColumnIndex("member_id")));
            organizationMemberInfo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
            organizationMemberInfo.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            // The stored code is used as a position in OrganizationType.values(). A code outside
            // that range throws ArrayIndexOutOfBoundsException before the cursor is closed.
            organizationMemberInfo.setType(OrganizationType.values()[type]);
            if (type == OrganizationType.DEPARTMENT.getValue()) {
                organizationMemberInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                organizationMemberInfo.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                organizationMemberInfo.setName(cursor.getString(cursor.getColumnIndex("dname")));
                organizationMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                // Department paths are parsed with the root removed, while company paths below
                // keep it (isIncludeRoot true).
                organizationMemberInfo.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")),false));
            } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype")));
                organizationMemberInfo.setCompanyType(companyType);
                // A company row is stored as a company type code. It is retyped here to
                // INDEPENDENT_COMPANY when t_company marks the company as independent.
                if (companyType == CompanyType.INDEPENDENT) {
                    organizationMemberInfo.setType(OrganizationType.INDEPENDENT_COMPANY);
                }
                organizationMemberInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))));
                organizationMemberInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                organizationMemberInfo.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                organizationMemberInfo.setName(cursor.getString(cursor.getColumnIndex("cname")));
                organizationMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                organizationMemberInfo.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")),true));
            }
        }
        // Executive counts are filled only when the current user is not an executive, only for
        // department or company types, and only when the member count is above zero. Otherwise the
        // count keeps the model's default, which saves a query for empty units.
        if(!AppSession.getInstance().getCurrentUserInfo().isExecutive() &&organizationMemberInfo!=null){
            if (organizationMemberInfo.getType().equals(OrganizationType.DEPARTMENT) || organizationMemberInfo.getType().equals(OrganizationType.NORMAL_COMPANY) || organizationMemberInfo.getType().equals(OrganizationType.INDEPENDENT_COMPANY)) {
                if (organizationMemberInfo.getMemberCount() > 0) {
                    organizationMemberInfo.setExecutiveCount(countExecutives(organizationMemberInfo.getId()));
                }
            }
        }
        cursor.close();
        DebugLog.LogHelper.logInfo(TAG, "Load testing - getOrganizationInfo - 2");
        return organizationMemberInfo;
    }

    /*
    统计机构内的执行总裁数量
     */
    protected int countExecutives(String paths) {
        int counter = 0;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getExecutiveCnt db is not init");
            return 0;
        }

        String executiveQuerySql = "SELECT DISTINCT member_id from t_organization_member WHERE type=0 AND path Like '%"
                + paths + "%' AND member_id IN ('"
                + TextUtils.join("','",  StaffManager.getInstance().getExecutiveStaffIds()) + "')";

        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(executiveQuerySql, null);
        counter =cursor.getCount();
        cursor.close();
        return counter;
    }

    /**
     * Returns the member_count of the department or company behind the id's first placement row.
     * Staff rows, any other type code, unknown ids and a missing database all return 0.
     */
    public int getTotalMemberCount(String id) {
        int totalCount = 0;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getDepartOrCompanyTotalCount db is not init");
            return 0;
        }
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor = databaseWrapper.rawQuery("SELECT " +
                "t_organization_member.type," +
                " t_depart.member_count as dmember_count," +
                " t_company.member_count as cmember_count" +
                " FROM \n" +
                "t_organization_member left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id" +
                "\n" +
                "          END  left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END " +
                "  WHERE t_organization_member.member_id = ?", new String[]{id});
        if (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == OrganizationType.DEPARTMENT.getValue()) {
                totalCount = cursor.getInt(cursor.getColumnIndex("dmember_count"));
            } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                totalCount = cursor.getInt(cursor.getColumnIndex("cmember_count"));
            }
        }
        cursor.close();
        return totalCount;
    }

    /**
     * 搜索组织:包括公司和部门
     */
    public void searchOrganizationsAsync(final String keyword, final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        // An empty keyword fails at once with ARGUMENT_ERROR, but only when a callback is given.
        // With a null callback the runnable is still posted and does nothing. The -1 limit and
        // offset mean the department query has no LIMIT clause and company results are included.
        if (TextUtils.isEmpty(keyword) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<SearchOrganizationInfo> searchResults = searchOrganizationsFromDb(keyword, -1, -1);
                    callback.onSuccess(searchResults);
                }
            }
        });
    }

    /**
     * Applies a placement diff in one transaction. DELETED items remove the row for their member
     * and parent pair, and every other item is inserted or replaced. Both statements are compiled
     * once and cleared and rebound for each item, so a value never carries over from a previous
     * item.
     */
    private void saveOrganizationMembersToDb(List<InternalOrganizationNodeInfo> memberInfos) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveOrganizationMemberInfoToDb db is not init");
            return;
        }
        final DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getWritableDatabase();
        final StatementWrapper deleteStatementWrapper = databaseWrapper.compileStatement("DELETE FROM t_organization_member WHERE member_id = ? and parent_id = ?");
        final StatementWrapper insertStatementWrapper = databaseWrapper.compileStatement("INSERT OR REPLACE INTO t_organization_member (parent_id, type, member_id, dorder, create_dt, update_dt, path, parent_type, relation_type)  VALUES(?, ?, ?, ?, ?, ?, ?,?,? )");

        InternalOrganizationNodeInfo memberInfo ;
        DebugLog.LogHelper.logVerbose("diff","time--diffOrganization insert start: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
        databaseWrapper.beginTransaction();

        for (int i = 0; i < memberInfos.size(); i++) {
            memberInfo = memberInfos.get(i);
            if (memberInfo.getMemberState().equals(InternalOrganizationNodeInfo.MemberState.DELETED)) {
                deleteStatementWrapper.clearBindings();
                deleteStatementWrapper.bindString(1, memberInfo.getMemberUid());
                // An empty parent uid becomes "0" here and in the insert below. A delete therefore
                // addresses the same parent_id value that the insert stored for a top-level
                // member.
                deleteStatementWrapper.bindString(2, TextUtils.isEmpty(memberInfo.getParentUid()) ? "0" : memberInfo.getParentUid());
                deleteStatementWrapper.executeUpdateDelete();
            } else {
                insertStatementWrapper.clearBindings();
                insertStatementWrapper.bindString(1, TextUtils.isEmpty(memberInfo.getParentUid()) ? "0" : memberInfo.getParentUid());
                insertStatementWrapper.bindLong(2, memberInfo.getMemberType().getValue());
                insertStatementWrapper.bindString(3, memberInfo.getMemberUid());
                insertStatementWrapper.bindLong(4, memberInfo.getOrder());
                insertStatementWrapper.bindLong(5, memberInfo.getCreateDt());
                insertStatementWrapper.bindLong(6, memberInfo.getUpdateDt());
                // The path list is stored in its serialized form. parsePath later turns it back
                // into entries, and the subtree queries match on this string.
                insertStatementWrapper.bindString(7, serializePath(memberInfo.getPath()));
                insertStatementWrapper.bindLong(8,memberInfo.getParentType().getValue());
                insertStatementWrapper.bindLong(9, memberInfo.getRelationType());
                insertStatementWrapper.executeInsert();
            }
        }
        // setTransactionSuccessful must run before endTransaction, otherwise endTransaction rolls
        // back every insert and delete in the batch.
        insertStatementWrapper.close();
        deleteStatementWrapper.close();
        databaseWrapper.setTransactionSuccessful();
        databaseWrapper.endTransaction();
        DebugLog.LogHelper.logVerbose("diff","time--diffOrganization insert end: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
    }

    /**
     * Loads staff rows for the given ids, then gives each one a department path. Staff with no
     * matching placement keep their default path, and ids with no t_staff row produce no entry.
     * The result follows the order the first query returns, not the order of staffIds.
     */
    public List<StaffInfo> getStaffInfosWithPaths(List<String> staffIds) {
        List<StaffInfo> staffInfos = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getStaffInfoWithMainPathFromDb db is not init");
            return staffInfos;
        }

        String querySql = "SELECT t_staff.uid,       t_staff.email,\n" +
                "       t_staff.name,\n" +
                "       t_staff.mobile,\n" +
                "       t_staff.tel,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_staff.duty,\n" +
                "       t_staff.version,\n" +
                "       t_staff.executive_level,\n" +
                "       t_staff.company_id\n" +
                "FROM t_staff WHERE uid in ('" + TextUtils.join("','", staffIds) + "')";

        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor = databaseWrapper.rawQuery(querySql, null);
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setId(cursor.getString(0));
            staffInfo.setEmail(cursor.getString(1));
            staffInfo.setName(cursor.getString(2));
            staffInfo.setMobile(cursor.getString(3));
            staffInfo.setTel(cursor.getString(4));
            staffInfo.setPortraitUrl(cursor.getString(5));
            staffInfo.setDuty(cursor.getString(6));
            staffInfo.setVersion(cursor.getInt(7));
            staffInfo.setExecutive(cursor.getInt(8) == 1 ? true : false);
            staffInfo.setCompanyId(cursor.getString(9));
            staffInfos.add(staffInfo);
        }
        cursor.close();

        String querySqlForDepartPath = "select member_id, path from t_organization_member where type = 0 and member_id in " +
                "  ('" + TextUtils.join("','", staffIds) + "') ";

       // Ordering by create_dt ascending makes the earliest created qualifying placement the one a
       // staff member receives.
       String querySqlForCurDepartPath = querySqlForDepartPath + " order by create_dt asc";

        Cursor cursor2 = databaseWrapper.rawQuery(querySqlForCurDepartPath, null);

        while (cursor2.moveToNext()) {
            String staffId = cursor2.getString(0);
            String path = cursor2.getString(1);
            for (StaffInfo staffInfo : staffInfos) {
                if (!staffInfo.getUserId().equals(staffId)) continue;
                // A path is taken only if the staff member has none yet and the path contains the
                // staff member's company id. For example, if staff S has placements "2;;A;;;1;;D1"
                // and then "2;;B;;;1;;D2" and company B, the first is skipped and the second is
                // kept.
                if (TextUtils.isEmpty(staffInfo.getDepartPath()) && path.contains(staffInfo.getCompanyId())) {
                    staffInfo.setDepartPath(path);
                    break;
                }
            }
        }
        cursor2.close();
        return staffInfos;
    }

    /**
     * Returns one entry per placement row of organizationId, so a staff member placed in two
     * departments yields two entries with different paths. isIncludeRoot is passed through to
     * parsePath. Each join applies only for its own type code: t_staff for 0, t_depart for 1 and
     * t_company for 2.
     */
    public List<OrganizationMemberInfo> getOrganizationMembers(String organizationId,boolean isIncludeRoot) {
        List<OrganizationMemberInfo> memberList = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getAllOrganizationInfoFromDb db is not init");
            return memberList;
        }
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor = databaseWrapper.rawQuery("SELECT " +
                "t_organization_member.type, " +
                "member_id, " +
                "path," +
                " t_depart.parent_id as d_parent_id," +
                " t_company.parent_id as c_parent_id," +
                " t_depart.portrait_url as dportrait_url," +
                " t_staff.portrait_url as sportrait_url," +
                " t_company.portrait_url as cportrait_url," +
                " t_depart.member_count as dmember_count," +
                " t_company.member_count as cmember_count," +
                "t_depart.name as dname, " +
                "t_staff.name as sname, " +
                "t_company.name as cname, " +
                "t_company.type as ctype, " +
                "t_staff.alias as salias, " +
                "t_staff.executive_level as executive_level, " +
                "t_organization_member.create_dt," +
                " t_organization_member.update_dt from" +
                " t_organization_member " +
                "left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "          END " +
                " left join t_staff on CASE \n" +
                "                     WHEN t_organization_member.type = 0 THEN t_staff.uid = t_organization_member.member_id \n" +
                "          END " +
                " left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END " +
                "  WHERE member_id = ? ", new String[]{organizationId});
        // moveToFirst with do/while visits every row exactly once, and the list is resized to the
        // cursor's row count.
        if (cursor.moveToFirst()) {
            memberList = new ArrayList<>(cursor.getCount());
            do {
                OrganizationMemberInfo member = new OrganizationMemberInfo();
                member.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                member.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
                member.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
                member.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")),isIncludeRoot));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (type == OrganizationType.STAFF.getValue()) {
                    member.setDepartmentName(cursor.getString(cursor.getColumnIndex("dname")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("sname")));
                    member.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("sportrait_url")));
                    member.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1 ? true : false);
                    member.setType(OrganizationType.STAFF);
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    member.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("dname")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                    member.setType(OrganizationType.DEPARTMENT);
                } else {
                    CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype")));
                    if (companyType.equals(CompanyType.INDEPENDENT)) {
                        member.setType(OrganizationType.INDEPENDENT_COMPANY);
                    } else {
                        member.setType(OrganizationType.NORMAL_COMPANY);
                    }
                    member.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))));
                    member.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                }
                memberList.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return memberList;
    }

    public void getStaffPathsInOrganizationAsync(final String organizationId, final List<String> toLoadStaffIds, final List<String> excludeIds, final int limit, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The result is null when a nonzero limit is exceeded, and that null is passed to
                // onSuccess as it is.
                List<OrganizationStaffMemberPath> paths = getStaffPathsInOrganization(organizationId, toLoadStaffIds, excludeIds, limit);
                callback.onSuccess(paths);
            }
        });
    }

    public void getStaffPathsByIdsAsync(final List<String> userIds, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> paths = getStaffPathsByMemberIds(userIds);
                callback.onSuccess(paths);
            }
        });
    }

    public void getExecutiveStaffIdsAsync(final SimpleResultCallback<List<String>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Executive staff ids that have no row in t_friends; the left join leaves f.uid
                // NULL exactly when there is no friend row.
                String docSql ="SELECT s.uid FROM t_staff s LEFT JOIN t_friends f ON s.uid=f.uid WHERE s.executive_level=1 AND f.uid is null";
                Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(docSql, null);
                List<String> executiveIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    executiveIds.add(cursor.getString(0));
                }
                cursor.close();
                callback.onSuccess(executiveIds);
            }
        });
    }

    /**
     * One entry per staff placement of the given ids; ids whose rows are not type 0 give nothing.
     * The database helper is not checked for null here.
     */
    public List<OrganizationStaffMemberPath> getStaffPathsByMemberIds(List<String> memberIds) {
        List<OrganizationStaffMemberPath> datas = new ArrayList<>();
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        Cursor cursor2 = databaseWrapper.rawQuery("select member_id, path from t_organization_member where member_id in " + "( '" + TextUtils.join("','", memberIds) + "' ) and type=0", null);
        while (cursor2.moveToNext()) {
            String staffId = cursor2.getString(0);
            String path = cursor2.getString(1);
            OrganizationStaffMemberPath OrganizationStaffMemberPath = new OrganizationStaffMemberPath();
            OrganizationStaffMemberPath.setDepartPath(path);
            OrganizationStaffMemberPath.setId(staffId);
            datas.add(OrganizationStaffMemberPath);
        }
        cursor2.close();
        return datas;
    }

    public void getBasicDirectMembersAsync(final String memberId, final SimpleResultCallback<List<BaseOrgMemberInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Offset 0 with Integer.MAX_VALUE as the limit returns every direct child whose
                // relation_type is 0.
                List<BaseOrgMemberInfo> basicOrgMemberInfos = getBasicDirectOrgMembersFromDb(memberId, 0, Integer.MAX_VALUE);
                if (callback != null) {
                    callback.onSuccess(basicOrgMemberInfos);
                }
            }
        });
    }

    public void getOrganizationMembersByTypeAsync(final String memberId, final List<OrganizationType> type, final boolean isIncludeRoot, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // May pass null to onSuccess when memberId has no placement row, because
                // getAllOrganizationMembersFromDb returns null in that case.
                List<OrganizationMemberInfo> basicOrgMemberInfos = getAllOrganizationMembersFromDb(memberId, type, isIncludeRoot);
                if (callback != null) {
                    callback.onSuccess(basicOrgMemberInfos);
                }
            }
        });
    }

    /**
     * Counts staff placement rows whose path starts with searchSql, limited to the given staff
     * ids. count(*) counts rows, so a staff member placed twice under the prefix counts twice.
     * Since the match is on the start of the path, the prefix must begin at the root entry.
     */
    public int countStaffInOrganizationByPath(String searchSql, Collection<String> staffId) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "countStaffInOrganizationByPath db is not init");
            return 0;
        }
        int count = 0;

        String masterSql = "SELECT count(*) as count from t_organization_member \n" +
                "WHERE type = 0 and path LIKE ? and member_id in ('" + TextUtils.join("','", staffId) + "')";

        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(masterSql, new String[]{searchSql + "%"});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Collects the placements of staff under organizationId and returns null when more than a
     * nonzero limit of distinct staff would be collected. With toLoadStaffIds the candidates are
     * those ids whose row path mentions organizationId, and there is no recursion. Otherwise the
     * direct children are read and each child department is searched recursively. The final query
     * returns every staff placement of the collected ids, including placements outside
     * organizationId.
     */
    private List<OrganizationStaffMemberPath> getStaffPathsInOrganization(String organizationId, List<String> toLoadStaffIds, List<String> excludeIds, int limit) {
        List<OrganizationStaffMemberPath> paths = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getStaffPathsInOrganization db is not init");
            return paths;
        }
        // A limit of 0 means no limit.
        boolean hasLimit = limit != 0;
        boolean hasToLoadIds;
        // An empty id list returns an empty result at once, while a null list selects the
        // recursive subtree walk.
        if (toLoadStaffIds != null) {
            if (toLoadStaffIds.size() == 0) {
                DebugLog.LogHelper.logVerbose(TAG, "getStaffPathsInOrganization toLoadStaffIds size is 0");
                return paths;
            }
            hasToLoadIds = true;
        } else {
            hasToLoadIds = false;
        }
        boolean hasExcludeIds = excludeIds != null && excludeIds.size() > 0;
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - initial");
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();
        String memberSql = hasToLoadIds
                ? "select member_id, type , path from t_organization_member where member_id in ( '" + TextUtils.join("','", toLoadStaffIds) + "' )"
                : "select member_id, type , path from t_organization_member where parent_id='" + organizationId + "'";
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select all member in org:" + organizationId + " start");
        long memberStartTime = System.currentTimeMillis();
        Cursor cursor = databaseWrapper.rawQuery(memberSql, null);
        Set<String> staffIds = new HashSet<>();
        List<String> departmentIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            String memberId = cursor.getString(0);
            int type = cursor.getInt(1);
            String path = cursor.getString(2);
            if (type == 0) {
                boolean matched;
                if (hasToLoadIds) {
                    // Only in id mode, the row's path must contain organizationId; for direct
                    // children the parent_id filter already places them under it.
                    matched = path.contains(organizationId);
                } else {
                    matched = true;
                }
                if (matched && hasExcludeIds) {
                    // Exclusions apply to staff at each level, since excludeIds is also passed to
                    // every recursive call.
                    matched = !excludeIds.contains(memberId);
                }
                if (matched) {
                    staffIds.add(memberId);
                }
            } else if (type == 1) {
                departmentIds.add(memberId);
            }
        }
        cursor.close();
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select member only in org end:" + (System.currentTimeMillis() - memberStartTime) + ",member count:" + staffIds.size());
        // 超出上限时返回 null
        if (hasLimit && staffIds.size() > limit) {
            return null;
        }
        long departmentStartTime = System.currentTimeMillis();
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select member in department start:,department count:" + departmentIds.size());
        // The budget left for subdepartments. For example, with limit 10 and 4 direct staff, the
        // first child may return up to 6. A remaining of 0 is read by the child as no limit, and
        // the check after merging still returns null on any overflow.
        int remaining = hasLimit ? limit - staffIds.size() : 0;
        if (!hasToLoadIds) {
            // 递归收集子部门内的人员
            for (String departmentId : departmentIds) {
                List<OrganizationStaffMemberPath> subPaths = getStaffPathsInOrganization(departmentId, toLoadStaffIds, excludeIds, remaining);
                if (subPaths == null) {
                    return null;
                }
                for (OrganizationStaffMemberPath subPath : subPaths) {
                    // staffIds is a set, so staff found in several subdepartments are counted once
                    // against the limit.
                    staffIds.add(subPath.getId());
                }
                if (hasLimit) {
                    if (staffIds.size() > limit) {
                        return null;
                    }
                    remaining = limit - staffIds.size();
                }
            }
        }
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select all member in org:" + organizationId + " end:" + (System.currentTimeMillis() - departmentStartTime) + ",member count:" + staffIds.size());
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select member in organizationId:" + organizationId + " 's all path  start");
        long pathStartTime = System.currentTimeMillis();
        // The IN list is built from distinct staff ids, and the type=0 filter keeps only staff
        // rows.
        Cursor pathCursor = databaseWrapper.rawQuery("select member_id, path from t_organization_member where member_id in ( '" + TextUtils.join("','", staffIds) + "' ) and type=0", null);
        while (pathCursor.moveToNext()) {
            String staffId = pathCursor.getString(0);
            String path = pathCursor.getString(1);
            OrganizationStaffMemberPath staffMemberPath = new OrganizationStaffMemberPath();
            staffMemberPath.setDepartPath(path);
            staffMemberPath.setId(staffId);
            paths.add(staffMemberPath);
        }
        pathCursor.close();
        DebugLog.LogHelper.logError(TAG, "getStaffPathsInOrg - select member in organizationId:" + organizationId + " 's all path  end" + (System.currentTimeMillis() - pathStartTime) + ",member count:" + staffIds.size() + ", path count:" + paths.size());
        return paths;
    }

    /**
     * ALL requests the root department endpoint, and DIRECT requests the branches of id. offset
     * and limit are sent as query parameters.
     */
    private void getDepartmentMembersFromServer(final String id, MemberConstraint constraint, int offset, int limit, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        String api = rootDepartmentUrl;
        switch (constraint) {
            case DIRECT:
                api = String.format(departmentBranchesUrl, id);
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        getTaskDispatcher().getHttpClient().get(api, params, new HttpClientHelper.Callback<InternalDepartmentMemberListInfo>() {
            @Override
            public void onSuccess(InternalDepartmentMemberListInfo departmentMemberListInfo) {
                if (departmentMemberListInfo != null) {
                    callback.onSuccess(departmentMemberListInfo.getData());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * On success the department is written to t_depart before the callback runs, so the callback
     * can read it back from the database.
     */
    private void fetchDepartmentFromServer(final String departmentId, final SimpleResultCallback<DepartmentInfo> callback) {
        String api = String.format(departmentUrl, departmentId);
        getTaskDispatcher().getHttpClient().get(api, new HttpClientHelper.Callback<DepartmentInfo>() {
            @Override
            public void onSuccess(DepartmentInfo departmentInfo) {
                saveDepartmentInfoToDb(departmentInfo);
                callback.onSuccess(departmentInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Writes one department in its own transaction. Unlike saveDepartmentsToDb it does not write
     * the version column and does not rebuild depart_path.
     */
    private void saveDepartmentInfoToDb(DepartmentInfo departmentInfo) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "saveDepartmentInfoToDb db is not init");
            return;
        }
        DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        db.beginTransaction();

        StatementWrapper statementWrapper = db.compileStatement("INSERT OR REPLACE INTO t_depart (uid, name, parent_id, manager_id, portrait_url, depart_path, full_name, company_id, member_count, create_dt, update_dt, int_p1, int_p2, vchar_p3, name_pinyin_initial, name_pinyin_full)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        statementWrapper.bindString(1, departmentInfo.getId());
        statementWrapper.bindString(2, departmentInfo.getName());
        statementWrapper.bindString(3, TextUtils.isEmpty(departmentInfo.getParentId()) ? "0" : departmentInfo.getParentId());
        statementWrapper.bindString(4, departmentInfo.getManagerId());
        statementWrapper.bindString(5, departmentInfo.getPortraitUrl());
        statementWrapper.bindString(6, departmentInfo.getDepartPath());
        statementWrapper.bindString(7, departmentInfo.getFullName());
        statementWrapper.bindString(8, departmentInfo.getCompanyId());
        statementWrapper.bindLong(9, departmentInfo.getMemberCount());
        statementWrapper.bindLong(10, departmentInfo.getCreateDt());
        statementWrapper.bindLong(11, departmentInfo.getUpdateDt());
        statementWrapper.bindLong(12, departmentInfo.getExtra1());
        statementWrapper.bindLong(13, departmentInfo.getExtra2());
        // When extra3 is empty the parameter is left unbound, and SQLite stores NULL for an
        // unbound parameter.
        if (!TextUtils.isEmpty(departmentInfo.getExtra3())) {
            statementWrapper.bindString(14, departmentInfo.getExtra3());
        }
        // If the server sent no pinyin keys, they are computed from the name so that pinyin search
        // still finds this department.
        statementWrapper.bindString(15, TextUtils.isEmpty(departmentInfo.getName_keyword_initial()) ? PinyinUtils.getAbbreviations(departmentInfo.getName()) : departmentInfo.getName_keyword_initial());
        statementWrapper.bindString(16, TextUtils.isEmpty(departmentInfo.getName_keyword_full()) ? PinyinUtils.toPinyinIndexKey(departmentInfo.getName()) : departmentInfo.getName_keyword_full());

        statementWrapper.executeInsert();
        statementWrapper.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Applies a department diff in one transaction: state 2 deletes the department, and any other
     * state inserts or replaces it. Every depart_path is then rebuilt from the updated parent
     * links before commit, so the paths and the rows change together.
     */
    private void saveDepartmentsToDb(List<DepartmentInfo> departmentInfoList) {
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "diffDepartment db is not init");
            return;
        }
        final DatabaseWrapper db = getTaskDispatcher().getDbHelper().getWritableDatabase();
        final StatementWrapper insertStatementWrapper = db.compileStatement("INSERT OR REPLACE INTO t_depart (uid, name, parent_id, manager_id, portrait_url, depart_path, full_name, company_id, member_count, create_dt, update_dt, version, int_p1, int_p2, vchar_p3, name_pinyin_initial, name_pinyin_full)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        final StatementWrapper deleteStatementWrapper = db.compileStatement("DELETE FROM t_depart WHERE uid = ?");

        RLog.d("diff", "time--diffDepartment insert database start: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
        db.beginTransaction();

        for (DepartmentInfo departmentInfo : departmentInfoList) {
            if (departmentInfo.getState() == 2) {
                deleteStatementWrapper.clearBindings();
                deleteStatementWrapper.bindString(1, departmentInfo.getId());
                deleteStatementWrapper.executeUpdateDelete();
                continue;
            }
            insertStatementWrapper.clearBindings();
            insertStatementWrapper.bindString(1, departmentInfo.getId());
            insertStatementWrapper.bindString(2, departmentInfo.getName());
            insertStatementWrapper.bindString(3, TextUtils.isEmpty(departmentInfo.getParentId()) ? "0" : departmentInfo.getParentId());
            insertStatementWrapper.bindString(4, departmentInfo.getManagerId());
            insertStatementWrapper.bindString(5, departmentInfo.getPortraitUrl());
            insertStatementWrapper.bindString(6, departmentInfo.getDepartPath());
            insertStatementWrapper.bindString(7, departmentInfo.getFullName());
            insertStatementWrapper.bindString(8, departmentInfo.getCompanyId());
            insertStatementWrapper.bindLong(9, departmentInfo.getMemberCount());
            insertStatementWrapper.bindLong(10, departmentInfo.getCreateDt());
            insertStatementWrapper.bindLong(11, departmentInfo.getUpdateDt());
            insertStatementWrapper.bindLong(12, departmentInfo.getVersion());
            insertStatementWrapper.bindLong(13, departmentInfo.getExtra1());
            insertStatementWrapper.bindLong(14, departmentInfo.getExtra2());
            if (!TextUtils.isEmpty(departmentInfo.getExtra3())) {
                insertStatementWrapper.bindString(15, departmentInfo.getExtra3());
            }
            insertStatementWrapper.bindString(16, TextUtils.isEmpty(departmentInfo.getName_keyword_initial()) ? PinyinUtils.getAbbreviations(departmentInfo.getName()) : departmentInfo.getName_keyword_initial());
            insertStatementWrapper.bindString(17, TextUtils.isEmpty(departmentInfo.getName_keyword_full()) ? PinyinUtils.toPinyinIndexKey(departmentInfo.getName()) : departmentInfo.getName_keyword_full());
            insertStatementWrapper.executeInsert();
        }

        // This must run after every insert and delete and inside the open transaction, so the path
        // rebuild reads the final parent links and commits or rolls back together with them.
        updateDepartmentPaths(db);

        deleteStatementWrapper.close();
        insertStatementWrapper.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        System.out.println("time--diffDepartment insert database end: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
        DebugLog.LogHelper.logVerbose("diff","time--diffDepartment insert database end: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
    }

    /**
     * Requests the department changes since version. Without a database it returns without calling
     * the callback at all.
     */
    private void diffDepartmentsFromServer(final long version, final ResultCallback<List<DepartmentInfo>> callback) {
        RLog.d("diff", "time--开始diffDepartment: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "diffDepartment db is not init");
            return;
        }
        String api = String.format(departmentsDiffUrl, version);
        DebugLog.LogHelper.logInfo(TAG, "Load testing - DEPARTMENTS_DIFF - initial:" + api);
        getTaskDispatcher().getHttpClient().get(api, new HttpClientHelper.Callback<InternalDepartmentList>() {
            @Override
            public void onSuccess(InternalDepartmentList internalDepartmentList) {
                RLog.d("diff", "time--diffDepartment onSuccess: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());
                DebugLog.LogHelper.logInfo(TAG, "Load testing - DEPARTMENTS_DIFF - response - onSuccess.");
                List<DepartmentInfo> diffDepartmentList = internalDepartmentList.getData();
                if (diffDepartmentList == null || diffDepartmentList.size() <= 0) {
                } else {
                    saveDepartmentsToDb(diffDepartmentList);
                    DebugLog.LogHelper.logInfo(TAG, "Load testing - DEPARTMENTS_DIFF - storage - onFinish.");
                }
                // The new version is the server timestamp and is stored even when the diff is
                // empty. It is stored only after the rows are saved, so an exception while saving
                // leaves the old version for the next attempt.
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT, internalDepartmentList.getTimestamp());
                if (callback != null) {
                    // The list given to the callback may be null or empty.
                    callback.onSuccess(diffDepartmentList);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                DebugLog.LogHelper.logInfo(TAG, "Load testing - DEPARTMENTS_DIFF - response - onFail.");
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Same flow as diffDepartmentsFromServer, for member placements: without a database no
     * callback runs, and the version is advanced after saving even when the list is empty.
     */
    private void diffOrganizationFromServer(final long version, final ResultCallback<List<InternalOrganizationNodeInfo>> callback) {
        DebugLog.LogHelper.logVerbose("diff", "time--开始diffOrganization: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());

        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "diffOrganization db is not init");
            return;
        }
        String api = String.format(organizationDiffUrl,version);
        DebugLog.LogHelper.logInfo( TAG, "Load testing - ORGANIZATION_DIFF - initial:" + api);
        getTaskDispatcher().getHttpClient().get(api, new HttpClientHelper.Callback<InternalDiffOrganizationList>() {
            @Override
            public void onSuccess(InternalDiffOrganizationList diffOrganizationList) {
                DebugLog.LogHelper.logVerbose("diff","time--diffOrganization onSuccess: "+ new StringBuilder().append(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS")).toString());

                DebugLog.LogHelper.logInfo(TAG, "Load testing - ORGANIZATION_DIFF - response - onSuccess.");
                // Only the department-member list of the response is applied.
                List<InternalOrganizationNodeInfo> diffOrganizationList_= diffOrganizationList.getDeptMemberList();
                if (diffOrganizationList_ != null && diffOrganizationList_.size() > 0) {
                    saveOrganizationMembersToDb(diffOrganizationList_);
                    DebugLog.LogHelper.logInfo(TAG, "Load testing - ORGANIZATION_DIFF - storage - onFinish, diff size:" + diffOrganizationList_.size());
                }
                VersionHelper.setVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER, diffOrganizationList.getTimestamp());
                if (callback != null) {
                    callback.onSuccess(diffOrganizationList_);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                DebugLog.LogHelper.logInfo(TAG, "Load testing - ORGANIZATION_DIFF - response - onFail.");
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Returns matching companies followed by matching departments, then sorts both together by
     * full pinyin. limit and offset page only the department query. A limit of -1 means no LIMIT
     * clause, and companies are added only when offset is 0 or less, so later pages do not repeat
     * them.
     */
    private List<SearchOrganizationInfo> searchOrganizationsFromDb(String keyword, int limit, int offset) {
        List<SearchOrganizationInfo> results = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "searchOrganizationFromDb db is not init");
            return results;
        }

        List<SearchOrganizationInfo> companySearchResults = CompanyManager.getInstance().searchCompanies(keyword, false, limit, offset);
        if (offset <= 0) {
            results.addAll(companySearchResults);
        }

        if (TextUtils.isEmpty(keyword)) {
            return results;
        }

        // escapeLike escapes LIKE wildcards using '/', which matches the ESCAPE '/' in every LIKE
        // clause below. A keyword that escapes to an empty string returns the company results
        // only.
        String keywordValue = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(keywordValue)) {
            return results;
        }

        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();

        String masterSql = "SELECT t_depart.uid, t_depart.name, t_depart.member_count, t_depart.portrait_url, REPLACE(t_depart.name_pinyin_full,'|','') as full, t_organization_member.path FROM t_depart left join t_organization_member  on t_depart.uid = t_organization_member.member_id" +
                " WHERE (t_depart.name LIKE ? ESCAPE '/' OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/' OR t_depart.name_pinyin_full LIKE ? ESCAPE '/')";

        // Sorting by the full pinyin with '|' removed and then by uid gives a fixed order, so
        // LIMIT and OFFSET pages do not overlap.
        masterSql += " ORDER BY full ASC, t_depart.uid ASC";
        String finalSql;
        if (limit != -1) {
            finalSql = masterSql + " Limit " + limit + " Offset " + offset;
        } else {
            finalSql = masterSql;
        }
        String containsPattern = "%" + keywordValue + "%";

        // The first two parameters match anywhere in the name and in the pinyin initials. The
        // full-pinyin column is matched with a '$' directly before the keyword.
        Cursor cursor = databaseWrapper.rawQuery(finalSql, new String[]{containsPattern, containsPattern, "%$" + keywordValue + "%"});
        while (cursor.moveToNext()) {
            SearchOrganizationInfo searchOrganizationInfo = new SearchOrganizationInfo();
            searchOrganizationInfo.setId(cursor.getString(0));
            String name = cursor.getString(1);
            searchOrganizationInfo.setName(name);
            searchOrganizationInfo.setCount(cursor.getInt(2));
            searchOrganizationInfo.setPortraitUrl(cursor.getString(3));
            searchOrganizationInfo.setNamePinYinFull(cursor.getString(4));
            //匹配字迹高亮效果
            if (name != null) {
                PinyinUtils.MatchRange matchRange = PinyinUtils.indexOfPinyinMatch(name, keyword);
                if (matchRange != null) {
                    searchOrganizationInfo.setNameMatchStart(matchRange.getStart());
                    // Stores one past the end reported by matchRange, together with its start.
                    searchOrganizationInfo.setNameMatchEnd(matchRange.getEnd() + 1);
                }
            }
            searchOrganizationInfo.setOrganizationType(OrganizationType.DEPARTMENT);
            // One executive count query runs for each department result.
            searchOrganizationInfo.setExcutiveCount(countExecutives(searchOrganizationInfo.getId()));
            searchOrganizationInfo.setPath(parsePath(cursor.getString(5),false));
            results.add(searchOrganizationInfo);
        }
        cursor.close();
        // The final sort orders companies and departments together, case-insensitively by full
        // pinyin and then by id, so companies do not stay in front.
        Collections.sort(results, new Comparator<SearchOrganizationInfo>() {
            @Override
            public int compare(SearchOrganizationInfo o1, SearchOrganizationInfo o2) {
                int result = String.CASE_INSENSITIVE_ORDER.compare(o1.getNamePinYinFull(), o2.getNamePinYinFull());
                return result == 0 ? o1.getId().compareTo(o2.getId()) : result;
            }
        });
        return results;
    }

    /**
     * Selects which server endpoint getDepartmentMembersFromServer calls.
     */
    private enum MemberConstraint {
        ALL,
        DIRECT
    }

    /**
     * A department linked to its parent and children while updateDepartmentPaths rebuilds paths.
     * children stays null for a leaf.
     */
    private static class OrganizationTreeNode {
        OrganizationMemberInfo memberInfo;
        OrganizationTreeNode parent;
        List<OrganizationTreeNode> children;
    }

    /**
     * Ids of departments whose member_count is 0, in a TreeSet, so they come back sorted and
     * without duplicates. The set is empty when there is no database.
     */
    public Set<String> getZeroMemberDepartmentIds() {
        Set<String> emptyDepartmentIdSet = new TreeSet<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getZeroMemberDeptSet db is not init");
            return emptyDepartmentIdSet;
        }
        String querySql = "SELECT uid FROM t_depart WHERE member_count = 0";
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(querySql, null);
        while (cursor.moveToNext()) {
            String departmentId = cursor.getString(0);
            emptyDepartmentIdSet.add(departmentId);
        }
        cursor.close();
        return emptyDepartmentIdSet;
    }

    /**
     * Returns the members below organizationId, filtered by type. The node's own path plus its own
     * entry forms a prefix, and rows whose path starts with it are its descendants. Returns null,
     * not an empty list, when the node has no placement row.
     */
    private List<OrganizationMemberInfo> getAllOrganizationMembersFromDb(String organizationId, List<OrganizationType> type, boolean isIncludeRoot) {
        List<OrganizationMemberInfo> datas = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getAllOrganizationMembersFromDb db is not init");
            return datas;
        }
        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();

        String typeSql = "";
        String prefix = "";
        String pathSlq = "SELECT path, type FROM t_organization_member WHERE member_id = ?";
        Cursor cursor_ = databaseWrapper.rawQuery(pathSlq, new String[]{organizationId});
        if (cursor_.moveToNext()) {
            String path = cursor_.getString(cursor_.getColumnIndex("path"));
            int departType = cursor_.getInt(cursor_.getColumnIndex("type"));
            StringBuilder pathBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(path)) {
                pathBuilder.append(path);
                pathBuilder.append(PATH_SEPARATOR);
            }
            // For example, department D with path "2;;C" and type 1 gives the prefix
            // "2;;C;;;1;;D", which matches both "2;;C;;;1;;D" and "2;;C;;;1;;D;;;1;;E".
            pathBuilder.append(departType).append(FIELD_SEPARATOR).append(organizationId);
            prefix = pathBuilder.toString();
        }
        cursor_.close();
        if (TextUtils.isEmpty(prefix)) {
            DebugLog.LogHelper.logVerbose(TAG, "Can't find the organization node.");
            return null;
        }

        // The type list is joined as "v1,v2)" and then wrapped as " WHERE type IN (v1,v2)". A null
        // or empty list falls back to the department, staff and both company types.
        if (type != null && type.size() != 0) {
            for (int i = 0; i < type.size(); i++) {
                typeSql = typeSql + Integer.toString(type.get(i).getValue());
                if (i < (type.size() - 1)) {
                    typeSql = typeSql + ",";
                } else if (i == (type.size() - 1)) {
                    typeSql = typeSql + ")";
                }
            }
            typeSql =  " WHERE type IN (" + typeSql;
        } else {
            typeSql =" WHERE type IN (" + Integer.toString(OrganizationType.DEPARTMENT.getValue()) + "," + Integer.toString(OrganizationType.STAFF.getValue()) + "," + Integer.toString(OrganizationType.NORMAL_COMPANY.getValue()) + "," + Integer.toString(OrganizationType.INDEPENDENT_COMPANY.getValue()) + ") ";
        }
        // Name, portrait and executive come only from t_staff, so for non-staff rows they are NULL
        // or default. DISTINCT removes exact duplicate rows only.
        String sql =  "SELECT DISTINCT member_id, parent_id, parent_type, path, t_staff.name as name, t_staff.executive_level as executive,  t_staff.portrait_url as portrait \n" +
                "FROM t_organization_member LEFT JOIN t_staff ON t_staff.uid = t_organization_member.member_id\n"+typeSql +" and path like ?";
        Cursor cursor = databaseWrapper.rawQuery(sql, new String[]{prefix + "%"});
        while (cursor.moveToNext()) {
            OrganizationMemberInfo member = new OrganizationMemberInfo();
            member.setId(cursor.getString(cursor.getColumnIndex("member_id")));
            member.setName(cursor.getString(cursor.getColumnIndex("name")));
            member.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            member.setParentType(cursor.getInt(cursor.getColumnIndex("parent_type")));
            member.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")),false));
            member.setExecutive(cursor.getInt(cursor.getColumnIndex("executive")) == 1 ? true : false);
            member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait")));
            datas.add(member);
        }
        cursor.close();
        return datas;
    }

    /**
     * Returns the direct children under parentId whose relation_type is 0, in dorder order, with
     * only type and id. The limit and offset are bound as text parameters.
     */
    private List<BaseOrgMemberInfo> getBasicDirectOrgMembersFromDb(String parentId, int offset, int limit) {
        List<BaseOrgMemberInfo> members = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getBasicDirectOrgMembersFromDb db is not init");
            return members;
        }
        if (TextUtils.isEmpty(parentId)) {
            return members;
        }
        DebugLog.LogHelper.logDebug(TAG, "Load testing - Simplified - getDirectOrgMembersFromDb - 1");
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("SELECT type, member_id from t_organization_member where parent_id = ? AND relation_type = 0 order by dorder limit ? offset ?", new String[]{parentId, limit + "", offset + ""});
        if (cursor.moveToFirst()) {
            do {
                BaseOrgMemberInfo member = new BaseOrgMemberInfo(parentId);
                member.setType(cursor.getInt(cursor.getColumnIndex("type")));
                member.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                members.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DebugLog.LogHelper.logDebug(TAG, "Load testing - Simplified - getDirectOrgMembersFromDb - 2");
        return members;
    }

    /**
     * Returns direct children in dorder order with their display fields, and drops independent
     * companies unless isIncludeIndependentCompany is true. An empty parentId or a missing
     * database returns an empty list.
     */
    private List<OrganizationMemberInfo> getDirectOrganizationMembersFromDb(String parentId, int offset, int limit,boolean isIncludeIndependentCompany) {
        List<OrganizationMemberInfo> members = new ArrayList<>();
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getDirectOrganizationMembersFromDb db is not init");
            return members;
        }
        if (TextUtils.isEmpty(parentId)) {
            return members;
        }
        DebugLog.LogHelper.logDebug( TAG, "Load testing - getDirectOrganizationMembersFromDb - 1");
        // For staff rows t_depart is joined on parent_id, so dname is the parent department's name
        // and d_parent_id is that department's own parent.
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("SELECT " +
                "t_organization_member.type, " +
                "member_id, " +
                "path," +
                " t_depart.parent_id as d_parent_id," +
                " t_company.parent_id as c_parent_id," +
                " t_depart.portrait_url as dportrait_url," +
                " t_staff.portrait_url as sportrait_url," +
                " t_company.portrait_url as cportrait_url," +
                " t_depart.member_count as dmember_count," +
                " t_company.member_count as cmember_count," +
                "t_depart.name as dname, " +
                "t_staff.name as sname, " +
                "t_company.name as cname, " +
                "t_company.type as ctype, " +
                "t_staff.alias as salias, " +
                "t_staff.executive_level as executive_level, " +
                "t_organization_member.create_dt," +
                " t_organization_member.update_dt from" +
                " t_organization_member " +
                "left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "                    ELSE t_depart.uid = t_organization_member.parent_id \n" +
                "          END " +
                " left join t_staff on t_staff.uid = t_organization_member.member_id" +
                " left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END " +
                " where t_organization_member.parent_id = ? order by t_organization_member.dorder limit ? offset ? ", new String[]{parentId, "" + limit, "" + offset});

        if (cursor.moveToFirst()) {
            do {
                OrganizationMemberInfo member = new OrganizationMemberInfo();
                member.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                member.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
                member.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // values()[type] sets the initial type by enum position. Independent companies may
                // be retyped later, in the company branch.
                member.setType(OrganizationType.values()[type]);
                if (type == OrganizationType.STAFF.getValue()) {
                    member.setDepartmentName(cursor.getString(cursor.getColumnIndex("dname")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("sname")));
                    member.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("sportrait_url")));
                    member.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1 ? true : false);
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    member.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("dname")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                    member.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")), false));
                } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                    CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype")));

                    member.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                    member.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                    member.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    member.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                    member.setPath(parsePath(cursor.getString(cursor.getColumnIndex("path")), false));
                    member.setCompanyType(companyType);
                    //不包含独立公司时跳过该成员
                    if(companyType.equals(CompanyType.INDEPENDENT)) {
                        if (isIncludeIndependentCompany) {
                            member.setType(OrganizationType.INDEPENDENT_COMPANY);
                        }else{
                            // continue in a do/while jumps to the moveToNext condition, so the row
                            // is skipped before add and the loop goes on to the next row.
                            continue;
                        }
                    }
                }
                members.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        //统计部门和公司内的高管人数
        if(!AppSession.getInstance().getCurrentUserInfo().isExecutive()){
            for (OrganizationMemberInfo member:members) {
                if (member.getType().equals(OrganizationType.DEPARTMENT)||member.getType().equals(OrganizationType.NORMAL_COMPANY)||member.getType().equals(OrganizationType.INDEPENDENT_COMPANY)) {
                    if (member.getMemberCount() > 0) {
                        member.setExecutiveCount(countExecutives(member.getId()));
                    }
                }
            }
        }
        DebugLog.LogHelper.logDebug( TAG, "Load testing - getDirectOrganizationMembersFromDb - 2");
        return members;
    }

    //从数据库中取组织信息
    public void getMemberPathAsync(final String memberId, final OrganizationType type, final SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> datas = getOrganizationMembers(memberId,false);
                if (datas.size() == 0) {
                    callback.onFail(RceErrorCode.EAB_DEPART_NOT_FOUND);
                    return;
                }
                // Only staff with more than one placement take the extra lookup. Every other case
                // answers from the first row.
                if (datas.size() > 1 && type.equals(OrganizationType.STAFF)) {
                    StaffManager.getInstance().getStaffWithDepartment(memberId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (staffInfo != null) {
                                for (OrganizationMemberInfo organizationMemberInfo : datas) {
                                    List<OrganizationPathInfo> map = organizationMemberInfo.getPath();
                                    if (map.size() > 0 && map.get(0).getId().equals(staffInfo.getCompanyId())) {
                                        callback.onSuccess(organizationMemberInfo.getPath());
                                        return;
                                    }
                                }
                            }
                            callback.onSuccess(datas.get(0).getPath());
                        }
                    });
                } else {
                    callback.onSuccess(datas.get(0).getPath());
                }
            }
        });
    }

    /**
     * Rebuilds every t_depart.depart_path from the uid and parent_id links, using the caller's
     * open transaction. A department whose parent_id matches no uid is treated as a root.
     */
    private void updateDepartmentPaths(DatabaseWrapper db) {
        String queryAllDepartFromDb = "SELECT uid, parent_id FROM t_depart";
        Cursor cursor = db.rawQuery(queryAllDepartFromDb, null);
        List<OrganizationMemberInfo> memberInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrganizationMemberInfo memberInfo = new OrganizationMemberInfo();
            memberInfo.setId(cursor.getString(0));
            memberInfo.setParentId(cursor.getString(1));
            memberInfos.add(memberInfo);
        }
        cursor.close();

        if (memberInfos.isEmpty()) {
            return;
        }

        List<OrganizationTreeNode> organizationTreeNodes = new ArrayList<>();
        for (OrganizationMemberInfo memberInfo : memberInfos) {
            OrganizationTreeNode node = new OrganizationTreeNode();
            node.memberInfo = memberInfo;
            organizationTreeNodes.add(node);
        }

        // Each pair of departments is compared once, and links are made in both directions, so the
        // cost grows with the square of the department count.
        for (int i = 0, size = organizationTreeNodes.size(); i < size; i++) {
            OrganizationTreeNode node = organizationTreeNodes.get(i);
            for (int j = i + 1; j < size; j++) {
                OrganizationTreeNode temp = organizationTreeNodes.get(j);
                if (node.memberInfo.getId().equals(temp.memberInfo.getParentId())) {
                    temp.parent = node;
                    if (node.children == null) {
                        node.children = new ArrayList<>();
                    }
                    node.children.add(temp);
                }
                if (temp.memberInfo.getId().equals(node.memberInfo.getParentId())) {
                    node.parent = temp;
                    if (temp.children == null) {
                        temp.children = new ArrayList<>();
                    }
                    temp.children.add(node);
                }
            }
        }

        StatementWrapper statementWrapper = db.compileStatement("UPDATE t_depart SET depart_path = ? WHERE uid = ?");
        List<String> path = new ArrayList<>();
        // Walks from each node up to its root. Then, in reverse, it writes root-first with a
        // separator after every id. For example, A over B over C gives C the value "A;;;B;;;C;;;".
        // These paths hold bare ids, with no type codes.
        for (OrganizationTreeNode node : organizationTreeNodes) {
            path.clear();
            path.add(node.memberInfo.getId());
            OrganizationTreeNode parent = node;
            while (parent.parent != null) {
                path.add(parent.parent.memberInfo.getId());
                parent = parent.parent;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = path.size() - 1; i >= 0; i--) {
                stringBuilder.append(path.get(i)).append(PATH_SEPARATOR);
            }
            statementWrapper.clearBindings();
            statementWrapper.bindString(1, stringBuilder.toString());
            statementWrapper.bindString(2, node.memberInfo.getId());
            statementWrapper.executeUpdateDelete();
        }
        statementWrapper.close();
    }

    /**
     * Loads one department by uid, or returns null when it is missing or there is no database. The
     * portrait and pinyin columns are not read.
     */
    private DepartmentInfo getDepartmentInfoFromDb(String departmentInfoId) {
        DepartmentInfo departmentInfo = null;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getDepartmentInfoFromDb db is not init");
            return null;
        }
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery("SELECT `name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`, `full_name`, `company_id`, `member_count`, int_p1, int_p2, vchar_p3 FROM t_depart WHERE `uid` = ?", new String[]{departmentInfoId});
        if (cursor.moveToFirst()) {
            departmentInfo = new DepartmentInfo();
            departmentInfo.setId(departmentInfoId);
            departmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            departmentInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            departmentInfo.setCreateDt(cursor.getLong(cursor.getColumnIndex("create_dt")));
            departmentInfo.setUpdateDt(cursor.getLong(cursor.getColumnIndex("update_dt")));
            departmentInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            departmentInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            departmentInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            departmentInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
            departmentInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            departmentInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            departmentInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            departmentInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
        }
        cursor.close();
        return departmentInfo;
    }

    /**
     * Loads several departments with one IN query that uses one "?" per id. It returns null, not
     * an empty list, when there is no database, when the id array is empty, or when nothing
     * matches.
     */
    private List<DepartmentInfo> getDepartmentInfosFromDb(String[] departmentInfoIds) {
        List<DepartmentInfo> departmentInfoList = null;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "getDepartmentInfos db is not init");
            return departmentInfoList;
        }
        if (departmentInfoIds == null || departmentInfoIds.length == 0) {
            return departmentInfoList;
        }
        StringBuilder builder = new StringBuilder("SELECT `uid`, `name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`, `full_name`, `company_id`, `member_count` FROM t_depart WHERE `uid` IN (");
        builder.append(TextUtils.join(",", Collections.nCopies(departmentInfoIds.length, "?")));
        builder.append(")");
        String querySql = builder.toString();
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(querySql, departmentInfoIds);
        if (cursor.moveToFirst()) {
            departmentInfoList = new ArrayList<>();
            do {
                departmentInfoList.add(parseDepartment(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return departmentInfoList;
    }

    /**
     * Reads columns by name, so the cursor must select uid, name, parent_id, create_dt, update_dt,
     * manager_id, depart_path, full_name and company_id. member_count is not copied, even when it
     * is selected.
     */
    private DepartmentInfo parseDepartment(Cursor cursor) {
        DepartmentInfo departmentInfo = new DepartmentInfo();
        departmentInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
        departmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
        departmentInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
        departmentInfo.setCreateDt(cursor.getLong(cursor.getColumnIndex("create_dt")));
        departmentInfo.setUpdateDt(cursor.getLong(cursor.getColumnIndex("update_dt")));
        departmentInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
        departmentInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
        departmentInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        departmentInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
        return departmentInfo;
    }

    /**
     * Requests the detail directly from the server on the caller's thread, without caching, and
     * passes the result or error code straight through.
     */
    public void getDepartmentMemberDetail(String departmentId, final String memberId, final SimpleResultCallback<DepartmentMemberDetailInfo> callback) {
        String api = String.format("/departments/%s/members/%s", departmentId, memberId);
        getTaskDispatcher().getHttpClient().get(api, new HttpClientHelper.Callback<DepartmentMemberDetailInfo>() {
            @Override
            public void onSuccess(DepartmentMemberDetailInfo departmentMemberDetailInfo) {
                callback.onSuccess(departmentMemberDetailInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }


    /**
     * 根据公司信息获取人员数据
     */
    public void getCompanyMembersAsync(final String groupId, final CompanyInfo companyInfo, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        // A null callback does nothing. An empty groupId or a null companyInfo fails with
        // ARGUMENT_ERROR before any work is queued.
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(groupId) || companyInfo == null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }

        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> targetMembers = new ArrayList<>();
                List<OrganizationMemberInfo> datas = getOrganizationMembers(groupId,false);
                for (OrganizationMemberInfo organizationMemberInfo : datas) {
                    List<OrganizationPathInfo> map = organizationMemberInfo.getPath();
                    // Keeps only the placements whose first path entry, with the root removed, is
                    // the given company.
                    if (map != null && map.size() > 0 && map.get(0).getId().equals(companyInfo.getId())) {
                        targetMembers.add(organizationMemberInfo);
                    }
                }
                callback.onSuccess(targetMembers);
            }
        });
    }

    public List<OrganizationMemberInfo> getCompanyMembers(String groupId, CompanyInfo companyInfo) {
        List<OrganizationMemberInfo> companyMembers = new ArrayList<>();
        List<OrganizationMemberInfo> datas = getInstance().getOrganizationMembers(groupId,false);
        // When there are no placements the list from getOrganizationMembers is returned as it is.
        // Otherwise a new, filtered list is returned.
        if (datas == null || datas.size() == 0) {
            return datas;
        }
        for (OrganizationMemberInfo organizationMemberInfo : datas) {
            List<OrganizationPathInfo> map = organizationMemberInfo.getPath();
            if (map != null && map.size() > 0 && map.get(0).getId().equals(companyInfo.getId())) {
                companyMembers.add(organizationMemberInfo);
            }
        }
        return companyMembers;
    }

    /**
     * 获取组织成员
     *
     * @param groupId             成员ID
     */
    public void getOrganizationMembersAsync(final String groupId, final boolean isIncludeRoot, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        if (callback == null) {
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // isIncludeRoot is passed to parsePath, so true keeps the group level above an
                // independent company in every path.
                List<OrganizationMemberInfo> datas = getOrganizationMembers(groupId,isIncludeRoot);
                callback.onSuccess(datas);
            }
        });
    }
    public void searchOrganizationsPagedAsync(final String keyword, final int limit, final int offset, final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        if (TextUtils.isEmpty(keyword) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Same as searchOrganizationsAsync, except that limit and offset page the
                    // department query, and companies appear only on the page with offset 0 or
                    // less.
                    List<SearchOrganizationInfo> searchResults = searchOrganizationsFromDb(keyword, limit, offset);
                    callback.onSuccess(searchResults);
                }
            }
        });
    }
    public void countSearchResultsAsync(final String searchKeyword, final boolean includeStaffs, final ResultCallback<Integer> callback) {
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int count = countSearchResults(searchKeyword, includeStaffs);
                callback.onSuccess(count);
            }
        });
    }
    /**
     * Adds the number of department rows that match the keyword to the company count from
     * CompanyManager. With includeStaffs, only departments with member_count above 0 are counted.
     * Because of the left join, a department with several placement rows is counted once per row.
     */
    private int countSearchResults(String keyword, boolean includeStaffs) {
        int count = 0;
        if (getTaskDispatcher().getDbHelper() == null) {
            DebugLog.LogHelper.logVerbose(TAG, "searchOrganizationFromDb db is not init");
            return count;
        }

        if (TextUtils.isEmpty(keyword)) {
            return count;
        }

        String keywordValue = DatabaseHelper.escapeLike(keyword);
        if (TextUtils.isEmpty(keywordValue)) {
            return count;
        }

        DatabaseWrapper databaseWrapper = getTaskDispatcher().getDbHelper().getReadableDatabase();

        String masterSql = includeStaffs ? "SELECT count(*) FROM t_depart left join t_organization_member  on t_depart.uid = t_organization_member.member_id" +
                " WHERE t_depart.member_count > 0 AND (t_depart.name LIKE ? ESCAPE '/' OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/' OR t_depart.name_pinyin_full LIKE ? ESCAPE '/');" :
                "SELECT count(*) FROM t_depart left join t_organization_member  on t_depart.uid = t_organization_member.member_id" +
                        " WHERE (t_depart.name LIKE ? ESCAPE '/' OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/' OR t_depart.name_pinyin_full LIKE ? ESCAPE '/');" ;

        String containsPattern = "%" + keywordValue + "%";
        Cursor cursor = databaseWrapper.rawQuery(masterSql, new String[]{containsPattern, containsPattern, "%$" + keywordValue + "%"});
        // count(*) always returns exactly one row, so position 0 exists whenever the query runs.
        cursor.moveToPosition(0);
        count = (int)cursor.getLong(0) + CompanyManager.getInstance().countSearchCompanies(keyword, includeStaffs);
        cursor.close();
        return count;
    }


    /**
     * Writes each entry as the ordinal of its type, then FIELD_SEPARATOR, then its id, with
     * PATH_SEPARATOR between entries and none at the end. A null or empty list gives "".
     */
    public String serializePath(List<OrganizationPathInfo> path) {
        StringBuilder pathBuilder = new StringBuilder();
        if (path != null && path.size() > 0) {
            for (int i = 0; i < path.size(); i++) {
                OrganizationPathInfo info = path.get(i);
                pathBuilder.append(info.getType().ordinal());
                pathBuilder.append(FIELD_SEPARATOR);
                pathBuilder.append(info.getId());
                if (i < (path.size() - 1)) {
                    pathBuilder.append(PATH_SEPARATOR);
                }
            }
        }
        return pathBuilder.toString();
    }
    /**
     * Turns a stored path back into entries and fills in each name with a database lookup.
     * isIncludeRoot false removes the first entry once, when an independent company is reached
     * after it.
     */
    public List<OrganizationPathInfo> parsePath(String path,boolean isIncludeRoot) {
        List<OrganizationPathInfo> paths = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return paths;
        }
        // Splitting on PATH_SEPARATOR first keeps the ";;" inside each entry intact.
        String[] splitsPath = path.split(PATH_SEPARATOR);
        boolean isRemovedRoot =false;
        for (String p : splitsPath) {
            OrganizationPathInfo info = new OrganizationPathInfo();
            String[] splitPath = p.split(FIELD_SEPARATOR);
            int type = 0;
            try {
                // An entry whose type is not a number is logged and skipped.
                type = Integer.parseInt(splitPath[0]);
            } catch (NumberFormatException ex) {
                DebugLog.LogHelper.logVerbose(TAG, ex.getMessage());
                continue;
            }
            // An entry without an id part is dropped. When a company id is not found in the
            // company table, the entry is kept with no name and no type.
            if (splitPath.length != 1) {
                info.setId(splitPath[1]);
                if (type == 2) {
                    CompanyInfo companyInfo = CompanyManager.getInstance().getCompanyInfoFromDb(info.getId());
                    if (companyInfo != null) {
                        info.setName(companyInfo.getName());
                        if (companyInfo.getCompanyType().equals(CompanyType.INDEPENDENT)) {
                            info.setType(OrganizationType.INDEPENDENT_COMPANY);
                            if(paths.size()>0&&!isIncludeRoot&&!isRemovedRoot) {
                                paths.remove(0);
                                isRemovedRoot=true;
                            }
                        } else {
                            info.setType(OrganizationType.NORMAL_COMPANY);
                        }
                    }
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    DepartmentInfo departmentInfo = getDepartmentInfoFromDb(info.getId());
                    if (departmentInfo != null) {
                        info.setName(departmentInfo.getName());
                    }
                    info.setType(OrganizationType.DEPARTMENT);
                } else {
                    StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(info.getId());
                    if (staffInfo != null) {
                        info.setName(staffInfo.getName());
                    }
                    info.setType(OrganizationType.STAFF);
                }
                paths.add(info);
            }
        }
        return paths;
    }


    /**
     * Same data as getStaffInfosWithPaths: staff rows, each with the earliest placement path
     * inside its own company.
     */
    public List<StaffInfo> getStaffInfoList(List<String> staffIds) {
        return getStaffInfosWithPaths(staffIds);
    }
}
