/*
 * Handles the server reply to a member sync or removal request. On success it tells the caller
 * true right away, removes the listed members from the local database, and refetches the group
 * through MembersSyncResultCallback. On failure it only forwards the error to the caller.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import java.util.List;

class MembersSyncCallback implements HttpClientHelper.Callback<GsonBaseInfo> {
	GroupTask task;
	BooleanCallback callback;
	String groupId;
	List<String> memberIds;

	MembersSyncCallback(GroupTask task, BooleanCallback callback, String groupId, List<String> memberIds) {
		this.task = task;
		this.callback = callback;
		this.groupId = groupId;
		this.memberIds = memberIds;
	}

	@Override
	public void onSuccess(GsonBaseInfo gsonBaseInfo) {
		if(callback != null) callback.onSuccess(true);
		// Whether the local removal succeeded is carried to the result callback, which posts a
		// group update only when it is true.
		boolean isRemoveMember = task.removeGroupMembersFromDb(groupId, memberIds);
		//删除同步成员信息， 更新群组信息，获取新的 member信息
		task.fetchGroupInfo(groupId, null, new MembersSyncResultCallback(this, isRemoveMember));
	}

	@Override
	public void onFail(RceErrorCode errorCode) {
		if(callback != null) callback.onFail(errorCode);
	}

}
