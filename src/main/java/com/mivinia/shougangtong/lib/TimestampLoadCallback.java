/*
 * On the UI thread, stores the loaded timestamp as the manager's starContactVersion, then fetches
 * staff aliases from the server with that value; TaskResultCallback later reads the same field to
 * report the outcome.
 */
package com.mivinia.shougangtong.lib;

class TimestampLoadCallback extends SimpleResultCallback<Long> {
	public void onSuccessOnUiThread(Long result) {
		manager.starContactVersion = result;
		manager.fetchStaffAliasesFromServer(manager.starContactVersion, new TaskResultCallback(this));
	}

	TimestampLoadCallback(StaffContactManager manager, ITask.TaskCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	final StaffContactManager manager;
	final ITask.TaskCallback callback;
}
