/*
 * Runnable that resolves one staff member. When no local record exists, it fetches the record
 * remotely through a StaffSyncCallback that wraps this task. Otherwise it answers callback at once
 * from the local record and also asks the server for that staff, sending the local version and
 * reporting through versionCallback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.HashMap;
import java.util.Map;

class StaffInfoSyncTask implements Runnable {
	StaffInfoSyncTask(StaffContactManager manager, String staffId, SimpleResultCallback callback, SimpleResultCallback versionCallback) {
		this.manager = manager;
		this.staffId = staffId;
		this.callback = callback;
		this.versionCallback = versionCallback;
	}

	public void run() {
		StaffInfo staffInfo = manager.findStaffInfo(staffId);
		if (staffInfo == null) {
			StaffContactManager.fetchStaffRemote(manager, staffId, new StaffSyncCallback(this));
		} else {
			Map map = new HashMap();
			// The local version is turned into a string by appending it to an empty string and is
			// sent under the "version" key.
			map.put("version", (new StringBuilder()).append("").append(staffInfo.getVersion()).toString());
			StaffContactManager.fetchStaffFromServer(manager, staffId, map, versionCallback);
			if (callback != null) {
				callback.onSuccess(StaffContactManager.toStaffResult(manager, staffInfo));
			}
		}
	}

	final StaffContactManager manager;
	final String staffId;
	final SimpleResultCallback callback;
	final SimpleResultCallback versionCallback;
}
