/*
 * Reports the end of the alias fetch started by TimestampLoadCallback to the manager's task
 * dispatcher. It passes that loader's task callback, the manager and the manager's stored
 * starContactVersion, with SUCCESS or the received error code.
 */
package com.mivinia.shougangtong.lib;

class TaskResultCallback implements ResultCallback<Boolean> {
	public void onSuccess(Boolean result) {
		loader.manager.getTaskDispatcher().onSyncResult(loader.callback, loader.manager,
				loader.manager.starContactVersion,
				RceErrorCode.SUCCESS);
	}

	public void onFail(RceErrorCode errCode) {
		loader.manager.getTaskDispatcher().onSyncResult(loader.callback, loader.manager,
				loader.manager.starContactVersion, errCode);
	}

	TaskResultCallback(TimestampLoadCallback loader) {
		this.loader = loader;
	}

	final TimestampLoadCallback loader;
}
