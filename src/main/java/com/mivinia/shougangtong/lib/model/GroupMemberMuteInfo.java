/*
 * Pairs a member id with a GroupTask.GroupMemberMuteStatus for mute requests. Unlike
 * GroupMemberInfo, it keeps the enum itself rather than an int code, and both fields stay null
 * until their setters run.
 */
package com.mivinia.shougangtong.lib.model;

import com.mivinia.shougangtong.lib.GroupTask;

/**
 * One member's mute status, as sent when muting or unmuting group members.
 */
public class GroupMemberMuteInfo {
    private String memberId;
    private GroupTask.GroupMemberMuteStatus memberMuteStatus;

    public GroupMemberMuteInfo() {
    }

    public String getMemberId() {
        return memberId;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberMuteStatus(GroupTask.GroupMemberMuteStatus memberMuteStatus) {
        this.memberMuteStatus = memberMuteStatus;
    }
}
