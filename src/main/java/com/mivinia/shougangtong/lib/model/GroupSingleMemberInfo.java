package com.mivinia.shougangtong.lib.model;

/**
 * One member looked up in one group (GET /groups/{id}/members/{mid}): the member fields plus the
 * group id, the member's id under mid, and whether the user is a member of the group.
 */
public class GroupSingleMemberInfo extends GroupMemberInfo {

    public enum GroupMemberStatus {
        MEMBER(1);

        private int value;

        GroupMemberStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any other code, e.g. 0 for a user not (or no longer) in the group, gives null.
         */
        public static GroupMemberStatus valueOf(int value) {
            for (GroupMemberStatus status : GroupMemberStatus.values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    private String group_id;
    private String mid;
    private int status;

    public String getGroupId() {
        return group_id;
    }

    public String getMid() {
        return mid;
    }

    public GroupMemberStatus getStatus() {
        return GroupMemberStatus.valueOf(status);
    }
}
