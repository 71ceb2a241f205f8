/*
 * Describes a join request that links a requester, a group and a receiver, with the receiver's
 * status held as an int. getJoinApprovalStatus maps that int by scanning the constants, and
 * setJoinApprovalStatus stores the chosen constant's value. Only the codes 0, 1 and 2 come back as
 * a non-null status.
 */
package com.mivinia.shougangtong.lib.model;

/**
 * A request to join a group that needs approval, as the approver's list shows it. The status
 * travels as its int code.
 */
public class GroupJoinApprovalInfo {

    public enum GroupJoinApprovalStatus {
        PENDING_APPROVAL(0),
        APPROVED(1),
        EXPIRED_APPROVAL(2);

        private int value;

        GroupJoinApprovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that is none of the three.
         */
        public static GroupJoinApprovalStatus valueOf(int value) {
            // For example, 1 gives APPROVED and 3 gives null, so callers must handle null.
            for (GroupJoinApprovalStatus status : GroupJoinApprovalStatus.values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    private String groupId;
    private String groupName;
    private String requesterId;
    private String requesterName;
    private String receiverId;
    private String receiverName;
    private String receiverPortrait;
    /**
     * 0 is both the int default and PENDING_APPROVAL, so an object whose status was never set
     * reads as pending.
     */
    private int receiverStatus;
    private JoinInfo joinInfo;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public GroupJoinApprovalStatus getJoinApprovalStatus() {
        return GroupJoinApprovalStatus.valueOf(receiverStatus);
    }

    public JoinInfo getJoinInfo() {
        return joinInfo;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPortrait() {
        return receiverPortrait;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public void setJoinApprovalStatus(GroupJoinApprovalStatus status) {
        // status must not be null, because calling getValue on null throws a NullPointerException.
        this.receiverStatus = status.getValue();
    }
}
