/*
 * Completes a member sync after the group refetch. It may post a group update, and it always
 * stores the fetched members locally; a failed refetch is ignored.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.GroupInfo;

class MembersSyncResultCallback implements ResultCallback<GroupInfo> {
	MembersSyncCallback owner;
	boolean isRemoveMemberSync;

	MembersSyncResultCallback(MembersSyncCallback owner, boolean syncUser) {
		this.owner = owner;
		this.isRemoveMemberSync = syncUser;
	}

	@Override
	public void onSuccess(GroupInfo groupInfo) {
		if (isRemoveMemberSync && groupInfo.getMembers() != null) {
			int members = groupInfo.getMembers().size();

			int clovenLimit = 9;
			boolean isCarryLimit = members >= clovenLimit || (members - owner.memberIds.size()) >= clovenLimit;

			if (!isCarryLimit) {
				owner.task.postGroupInfoUpdate(owner.groupId, groupInfo);
			}

		}
		// Runs regardless of the removal flag and the 9-member check, so the database always gets
		// the refetched member list.
		owner.task.saveGroupMembersToDb(owner.groupId, groupInfo.getMembers());
	}

	@Override
	public void onFail(RceErrorCode errorCode) {

	}
}
