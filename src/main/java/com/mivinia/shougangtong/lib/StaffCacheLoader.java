/*
 * Loads one staff member's record for StaffManager in two steps. The stored record, or the cached
 * one when none is stored, goes to callback with its name passed through processNameWithAlias. A
 * server request carrying that record's version then reports to refreshCallback. The fields are
 * package-visible because StaffCacheCallback reads them to finish the cache branch.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.HashMap;
import java.util.Map;

class StaffCacheLoader implements Runnable {

    final StaffManager manager;
    final String staffId;
    final SimpleResultCallback callback, refreshCallback;

    StaffCacheLoader(StaffManager manager, String staffId, SimpleResultCallback callback,
                    SimpleResultCallback refreshCallback) {
        this.manager = manager;
        this.staffId = staffId;
        this.callback = callback;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void run() {
        StaffInfo staffInfo = manager.getStaffInfo(staffId);
        // When the record is not stored locally, the cache is tried through StaffCacheCallback,
        // which starts the refresh itself.
        if (staffInfo == null) {
            manager.fetchStaffInfoFromCache(staffId, new StaffCacheCallback(this));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("version", staffInfo.getVersion() + "");
            manager.fetchStaffInfoFromServer(staffId, params, refreshCallback);
            // A null callback is allowed. The server refresh has already been started, so only
            // refreshCallback hears of this load.
            if (callback != null) {
                callback.onSuccess(manager.processNameWithAlias(staffInfo));
            }
        }
    }
}
