/*
 * Bundles a FriendStatus, an is-friend flag, free-text content, a request id and a StaffInfo into
 * one mutable holder with no logic. Values are set one at a time through setters, or through the
 * boolean constructor for the flag alone.
 */
package com.mivinia.shougangtong.lib.model;

public class FriendRelationship {
    private FriendStatus status;
    private boolean isFriend;
    private String content;
    private String requestId;
    private StaffInfo staffInfo;

    public FriendRelationship() {
    }

    public String getContent() {
        return content;
    }

    public String getRequestId() {
        return requestId;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public FriendStatus getStatus() {
        return status;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }

    public void setStatus(FriendStatus status) {
        this.status = status;
    }

    /**
     * Sets only isFriend; status, content, requestId and staffInfo stay null until their setters
     * are called. The no-argument constructor leaves isFriend false.
     */
    public FriendRelationship(boolean isFriend){
        this.isFriend = isFriend;
    }

}
