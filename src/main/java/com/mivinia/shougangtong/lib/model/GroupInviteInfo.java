package com.mivinia.shougangtong.lib.model;

/**
 * The answer to adding members to a group: whether the invitation still waits for the group's
 * join approval.
 */
public class GroupInviteInfo {
    private boolean need_join_permit;

    public GroupInviteInfo() {
    }

    public boolean isNeedJoinPermit() {
        return need_join_permit;
    }

    public void setNeedJoinPermit(boolean needJoinPermit) {
        this.need_join_permit = needJoinPermit;
    }
}
