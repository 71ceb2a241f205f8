/*
 * Handles the server reply to adding members to a group. On success it logs the member ids and has
 * the task refetch the group, passing the invite info on to AddMemberResultCallback, which reports
 * to the caller. On failure it logs and hands the error to the caller's callback, if one was
 * given.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.internal.InternalGroupInviteInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import java.util.List;

class AddMemberCallback implements HttpClientHelper.Callback<InternalGroupInviteInfo>{
	GroupTask task;
	List<String> memberIds;
	String groupId;
	GroupInviteCallback callback;
	AddMemberCallback(GroupTask task, List<String> memberIds, String groupId, GroupInviteCallback callback) {
		this.task = task;
		this.memberIds = memberIds;
		this.groupId = groupId;
		this.callback = callback;
	}


	@Override
	public void onSuccess(final InternalGroupInviteInfo inviteInfo) {
		LogHelper.logError(task.tag, "addMemberToGroup onSuccess  memberIds =" + this.memberIds.toString());
		// The caller is notified only after this refetch returns, so a failed refetch reaches the
		// caller as a failure even though the add itself succeeded.
		task.fetchGroupInfo(groupId, null, new AddMemberResultCallback(this, inviteInfo));
	}

	@Override
	public void onFail(RceErrorCode errorCode) {
		LogHelper.logError(task.tag, "addMemberToGroup fail  memberIds =" + this.memberIds.toString() + " errorCode = " + errorCode);
		if(callback != null) {
			callback.onFail(errorCode);
		}
	}
}
