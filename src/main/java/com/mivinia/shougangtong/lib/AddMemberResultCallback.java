/*
 * Finishes an add-member request once the group has been refetched. It reports the join-permit
 * flag to the caller, then may post a group update. It reads the request's task, group id, member
 * ids and callback through its owner, AddMemberCallback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupInviteInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalGroupInviteInfo;

class AddMemberResultCallback implements ResultCallback<GroupInfo> {
	AddMemberCallback owner;
	InternalGroupInviteInfo inviteInfo;

	AddMemberResultCallback(AddMemberCallback owner, InternalGroupInviteInfo inviteInfo) {
		this.owner = owner;
		this.inviteInfo = inviteInfo;
	}

	@Override
	public void onSuccess(GroupInfo groupInfo) {
		GroupInviteInfo groupInviteInfo = new GroupInviteInfo();
		// Any nonzero server flag means a join permit is needed; only 0 maps to false.
		groupInviteInfo.setNeedJoinPermit(inviteInfo.getNeedJoniPermit() == 0 ? false : true);
		if(owner.callback != null) owner.callback.onSuccess(groupInviteInfo);

		if (groupInfo.getMembers() != null) {
			int members = groupInfo.getMembers().size();

			int clovenLimit = 9;
			// The update is posted only when both the current count and the count minus the added
			// ids are under 9. For example, 8 members after adding 2 gives 8 and 6, so an update
			// is posted; 9 members gives true, so none is posted.
			boolean isCarryLimit = members >= clovenLimit || (members - owner.memberIds.size()) >= clovenLimit;

			if (!isCarryLimit) {
				owner.task.postGroupInfoUpdate(owner.groupId, groupInfo);

			}
		}
	}

	@Override
	public void onFail(RceErrorCode errorCode) {
		LogHelper.logError(owner.task.tag, "addMemberToGroup onFail. errorCode:" + errorCode);
		if (owner.callback != null) owner.callback.onFail(errorCode);
	}
}
