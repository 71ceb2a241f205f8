package com.mivinia.shougangtong.lib.model;

/**
 * The state of this user's own request to join a group.
 */
public class GroupJoinStatusInfo {
    private int receiverStatus;

    public GroupJoinApprovalInfo.GroupJoinApprovalStatus getReceiverStatus() {
        return GroupJoinApprovalInfo.GroupJoinApprovalStatus.valueOf(receiverStatus);
    }
}
