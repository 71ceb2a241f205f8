/*
 * Package-private instance and static forwarders over StaffManager. The instance forms read the
 * local table or batch-fetch by calling through this. The static forms take the manager as an
 * argument and pass each call on with its arguments unchanged, adding no caching, threading or
 * checks of their own.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;
import java.util.Map;

/**
 * StaffManager under the name its contact helpers (StaffInfoSyncTask, StaffMergeTask,
 * TimestampLoadCallback) use, with the accessors they call; each goes to the StaffManager member
 * of the same job.
 */
abstract class StaffContactManager extends StaffManager {

    /**
     * The class is abstract and its constructor private, so only code nested in this class could
     * create an instance.
     */
    private StaffContactManager() {
    }

    StaffInfo findStaffInfo(String staffId) {
        return getStaffInfo(staffId);
    }

    List<StaffInfo> queryStaffsByIds(List<String> staffIds) {
        return getStaffsByIdsFromDb(staffIds);
    }

    void fetchStaffsByIdsRemote(List<String> staffIds, ResultCallback<List<StaffInfo>> callback) {
        fetchStaffsByIds(staffIds, callback);
    }

    /**
     * Despite the name, no request is made here: fetchStaffInfoFromCache answers from the stored
     * t_staff row, or with null, and leaves the alias unapplied.
     */
    static void fetchStaffRemote(StaffContactManager manager, String staffId, ResultCallback<StaffInfo> callback) {
        manager.fetchStaffInfoFromCache(staffId, callback);
    }

    /**
     * Goes to the server path, which saves the answer, notifies staff listeners and passes the
     * reread row to callback.
     */
    static void fetchStaffFromServer(StaffContactManager manager, String staffId, Map<String, String> params, ResultCallback callback) {
        manager.fetchStaffInfoFromServer(staffId, params, callback);
    }

    /**
     * Overwrites the record's name with its alias in place and returns the same object.
     */
    static StaffInfo toStaffResult(StaffContactManager manager, StaffInfo staffInfo) {
        return manager.processNameWithAlias(staffInfo);
    }

    static List<StaffInfo> orderStaffs(StaffContactManager manager, List<StaffInfo> staffs) {
        return manager.sortStaffInfos(staffs);
    }
}
