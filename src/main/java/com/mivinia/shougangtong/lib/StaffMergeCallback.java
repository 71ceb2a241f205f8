/*
 * Finishes a StaffMergeTask: remotely fetched staff are appended to the list of locally found
 * staff the task passed in. The manager orders the combined list before it reaches the task's
 * callback, and failures pass straight through to it.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

class StaffMergeCallback implements ResultCallback<List<StaffInfo>> {
	public void onSuccess(List<StaffInfo> staffs) {
		mergedStaffs.addAll(staffs);
		if (task.callback != null) {
			task.callback.onSuccess(StaffContactManager.orderStaffs(task.manager, mergedStaffs));
		}
	}

	public void onFail(RceErrorCode errCode) {
		if (task.callback != null) {
			task.callback.onFail(errCode);
		}
	}

	StaffMergeCallback(StaffMergeTask task, List mergedStaffs) {
		this.task = task;
		this.mergedStaffs = mergedStaffs;
	}

	final StaffMergeTask task;
	final List mergedStaffs;
}
