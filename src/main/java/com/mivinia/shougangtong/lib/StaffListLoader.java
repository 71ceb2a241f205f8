/*
 * Resolves staff for a list of ids, checking the database first. When every id is found, the
 * sorted rows go straight to the callback; otherwise only the missing ids are fetched, and
 * StaffListCallback merges the two parts.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

class StaffListLoader implements Runnable {

    final StaffManager manager;
    final List userIds;
    final ResultCallback callback;

    StaffListLoader(StaffManager manager, List staffIds, ResultCallback callback) {
        this.manager = manager;
        this.userIds = staffIds;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<StaffInfo> results = manager.getStaffsByIdsFromDb(userIds);
        // The check compares counts, not ids. Removing each found user id leaves only the missing
        // ones: for ids [a, b, c] with rows for a and c, only [b] is fetched. This edits the list
        // passed to the constructor.
        if (results.size() < userIds.size()) {
            for (StaffInfo staffInfo : results) {
                userIds.remove(staffInfo.getUserId());
            }
            manager.fetchStaffsByIds(userIds, new StaffListCallback(this, results));
        } else {
            // callback may be null, in which case the result is dropped.
            if (callback != null) {
                callback.onSuccess(manager.sortStaffInfos(results));
            }
        }
    }
}
