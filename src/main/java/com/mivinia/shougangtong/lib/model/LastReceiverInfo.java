/*
 * Holds one group-join record (group, requester, receiver and the receiver's status) and carries
 * it between Android components as a Parcel. The status is kept as a raw int, and it is converted
 * to and from GroupJoinApprovalInfo.GroupJoinApprovalStatus at the accessors. writeToParcel and
 * the Parcel constructor form a pair that must stay in step: they move the same eleven fields in
 * the same sequence. The CREATOR calls the Parcel constructor, and the no-argument constructor
 * leaves every field at null or 0 for the setters to fill.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class LastReceiverInfo implements Parcelable {

    private String groupId;
    private String groupName;
    private String requesterId;
    private String requesterName;
    private String receiverId;
    private String receiverName;
    private String receiverPortrait;
    /**
     * Stored as the status's numeric value. The int setter accepts any number unchecked, so what
     * the getter returns for a number with no matching status is up to
     * GroupJoinApprovalStatus.valueOf.
     */
    private int receiverStatus;
    private long createTime;
    private long updateTime;
    private String joinInfo;

    public LastReceiverInfo() {

    }

    public long getCreateTime() {
        return createTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getJoinInfo() {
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

    /**
     * Converts the stored int on every call; no status object is kept.
     */
    public GroupJoinApprovalInfo.GroupJoinApprovalStatus getReceiverStatus() {
        return GroupJoinApprovalInfo.GroupJoinApprovalStatus.valueOf(receiverStatus);
    }

    public String getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setJoinInfo(String joinInfo) {
        this.joinInfo = joinInfo;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPortrait(String receiverPortrait) {
        this.receiverPortrait = receiverPortrait;
    }

    /**
     * Stores only status.getValue(). A null status throws NullPointerException before the field
     * changes.
     */
    public void setReceiverStatus(GroupJoinApprovalInfo.GroupJoinApprovalStatus status) {
        this.receiverStatus = status.getValue();
    }

    public void setReceiverStatus(int receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must match the reads in the Parcel constructor exactly. receiverStatus
        // sits between receiverName and receiverPortrait, not in declaration order. Moving a write
        // on one side without the other shifts every later field, for example an int read where a
        // String was written.
        ParcelUtils.writeToParcel(dest, groupId);
        ParcelUtils.writeToParcel(dest, groupName);
        ParcelUtils.writeToParcel(dest, requesterId);
        ParcelUtils.writeToParcel(dest, requesterName);
        ParcelUtils.writeToParcel(dest, receiverId);
        ParcelUtils.writeToParcel(dest, receiverName);
        ParcelUtils.writeToParcel(dest, receiverStatus);
        ParcelUtils.writeToParcel(dest, receiverPortrait);
        ParcelUtils.writeToParcel(dest, createTime);
        ParcelUtils.writeToParcel(dest, updateTime);
        ParcelUtils.writeToParcel(dest, joinInfo);
    }

    /**
     * Android looks up this static field to rebuild instances. It passes the Parcel straight to
     * the Parcel constructor, which consumes the fields in write order.
     */
    public static final Parcelable.Creator<LastReceiverInfo> CREATOR = new Parcelable.Creator<LastReceiverInfo>() {

        @Override
        public LastReceiverInfo createFromParcel(Parcel source) {
            return new LastReceiverInfo(source);
        }

        @Override
        public LastReceiverInfo[] newArray(int size) {
            return new LastReceiverInfo[size];
        }
    };

    /**
     * Reads mirror writeToParcel one for one, using the int and long readers for receiverStatus
     * and the two timestamps.
     */
    public LastReceiverInfo(Parcel in) {
        groupId = ParcelUtils.readFromParcel(in);
        groupName = ParcelUtils.readFromParcel(in);
        requesterId = ParcelUtils.readFromParcel(in);
        requesterName = ParcelUtils.readFromParcel(in);
        receiverId = ParcelUtils.readFromParcel(in);
        receiverName = ParcelUtils.readFromParcel(in);
        receiverStatus = ParcelUtils.readIntFromParcel(in);
        receiverPortrait = ParcelUtils.readFromParcel(in);
        createTime = ParcelUtils.readLongFromParcel(in);
        updateTime = ParcelUtils.readLongFromParcel(in);
        joinInfo = ParcelUtils.readFromParcel(in);
    }
}
