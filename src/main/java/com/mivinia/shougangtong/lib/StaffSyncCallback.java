/*
 * Takes the result of a staff lookup for a StaffInfoSyncTask. The record goes to the task's
 * callback through StaffContactManager.toStaffResult, and a server fetch then starts with the
 * record's version.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.HashMap;
import java.util.Map;

class StaffSyncCallback implements ResultCallback<StaffInfo> {
	public void onSuccess(StaffInfo staffInfo) {
		if (task.callback != null) {
			task.callback.onSuccess(StaffContactManager.toStaffResult(task.manager, staffInfo));
		}
		Map map = new HashMap();
		// Without a record the map stays empty, so no version is sent.
		if (null != staffInfo) {
			map.put("version", (new StringBuilder()).append("").append(staffInfo.getVersion()).toString());
		}
		StaffContactManager.fetchStaffFromServer(task.manager, task.staffId, map, task.versionCallback);
	}

	/**
	 * A failed lookup only reports the error; no server fetch follows.
	 */
	public void onFail(RceErrorCode errCode) {
		if (task.callback != null) {
			task.callback.onFail(errCode);
		}
	}

	StaffSyncCallback(StaffInfoSyncTask task) {
		this.task = task;
	}

	final StaffInfoSyncTask task;
}
