/*
 * Loads staff for a list of ids from local storage and fetches only the missing ones remotely,
 * merging both through StaffMergeCallback. When every id is found locally, the ordered local list
 * goes straight to the callback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.Iterator;
import java.util.List;

class StaffMergeTask implements Runnable {
	StaffMergeTask(StaffContactManager manager, List staffIds, ResultCallback callback) {
		this.manager = manager;
		this.staffIds = staffIds;
		this.callback = callback;
	}

	public void run() {
		List staffInfos = manager.queryStaffsByIds(staffIds);
		// Fewer rows than ids means some are missing; e.g. ids [a, b, c] with rows for a and c
		// leave staffIds as [b]. The removal changes the caller's list itself, since staffIds is
		// the same reference that was passed in.
		if (staffInfos.size() < staffIds.size()) {
			Iterator iterator = staffInfos.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				StaffInfo staffInfo = (StaffInfo) iterator.next();
				String staffId = staffInfo.getUserId();
				staffIds.remove(staffId);
			} while (true);

			manager.fetchStaffsByIdsRemote(staffIds, new StaffMergeCallback(this, staffInfos));
		} else if (callback != null) {
			callback.onSuccess(StaffContactManager.orderStaffs(manager, staffInfos));
		}
	}

	final StaffContactManager manager;
	final List staffIds;
	final ResultCallback callback;
}
