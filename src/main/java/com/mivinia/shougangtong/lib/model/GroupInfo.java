/*
 * Holds a group record for Gson to fill from the server reply, with a member list attached. Most
 * fields mirror the JSON keys. Where a key differs from the field name, @SerializedName binds it
 * to the field. Status-like fields are kept as ints and converted by the getters through
 * GroupTask's valueOf methods, and the setters store each enum's getValue, so reads and writes use
 * the same codes. GroupType is different: Gson reads it directly from its string code through the
 * constants' serialized names.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.GroupTask;

import java.util.List;

/**
 * A group as the server returns it (GET /groups/{id}) and as t_group stores it. Mute, join
 * verification and group status travel as their int codes and are turned into the GroupTask
 * enums by the getters.
 */
public class GroupInfo {

    /**
     * The group kind; its code is its ordinal, as the t_group type column and the server use it.
     */
    public enum GroupType {
        /** 自建群 */
        @SerializedName("0")
        CUSTOM,
        /** 部门群 */
        @SerializedName("1")
        DEPARTMENT,
        /** 公司群 */
        @SerializedName("2")
        COMPANY,
        /** 全员群 */
        @SerializedName("3")
        ALL;

        /**
         * Codes outside the known range read as CUSTOM.
         */
        public static GroupType valueOf(int value) {
            // Maps by ordinal, e.g. 2 gives COMPANY while -1 or 4 gives CUSTOM, so the declaration
            // order of the constants is the code and must not change.
            GroupType[] types = values();
            if (value >= 0 && value < types.length) {
                return types[value];
            }
            return CUSTOM;
        }
    }

    private String id;
    private String name;
    private String portrait_url;
    /**
     * Gson leaves this null when the JSON has no type or an unmatched one; getType then reports
     * CUSTOM.
     */
    private GroupType type;
    private String depart_id;
    private String manager_id;
    private String creator_id;
    private String company_id;
    private String notice;
    private long notice_update_dt;
    private int member_count;
    private int max_count;
    private int version;
    /**
     * The JSON key mute_status fills is_mute; without this annotation Gson would look for a key
     * named is_mute.
     */
    @SerializedName("mute_status")
    private int is_mute;
    @SerializedName("need_join_permit")
    private int is_verify;
    private int group_status;
    /**
     * Kept as a raw level; the getter and setter pass it through without mapping.
     */
    @SerializedName("invite_member")
    private int permission_invite_member;
    @SerializedName("publish_group_notice")
    private int permission_publish_notice;
    /**
     * Null when the reply carries no members key, and stays null until setMembers runs.
     */
    private List<GroupMemberInfo> members;

    public GroupInfo() {
    }

    public String getCreatorId() {
        return creator_id;
    }

    public String getDepartId() {
        return depart_id;
    }

    public GroupTask.GroupMuteStatus getGroupMuteStatus() {
        return GroupTask.GroupMuteStatus.valueOf(is_mute);
    }

    public GroupTask.GroupStatus getGroupStatus() {
        return GroupTask.GroupStatus.valueOf(group_status);
    }

    public String getId() {
        return id;
    }

    public GroupTask.GroupJoinVerify getJoinVerify() {
        return GroupTask.GroupJoinVerify.valueOf(is_verify);
    }

    public String getManagerId() {
        return manager_id;
    }

    public int getMaxCnt() {
        return max_count;
    }

    /**
     * Boxes the int, so the result is never null; a missing member_count reads as 0.
     */
    public Integer getMemberCnt() {
        return member_count;
    }

    public List<GroupMemberInfo> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public long getNoticeUpdateDt() {
        return notice_update_dt;
    }

    public String getOrganizationId() {
        return company_id;
    }

    public int getPermissionLevelForInviteMember() {
        return permission_invite_member;
    }

    public int getPermissionLevelForPublishNotice() {
        return permission_publish_notice;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    /**
     * A group without a type from the server counts as CUSTOM.
     */
    public GroupType getType() {
        return type == null ? GroupType.CUSTOM : type;
    }

    public int getVersion() {
        return version;
    }

    public void setCreatorId(String creatorId) {
        this.creator_id = creatorId;
    }

    public void setDepartId(String departId) {
        this.depart_id = departId;
    }

    public void setGroupMuteStatus(GroupTask.GroupMuteStatus status) {
        // status must not be null, because calling getValue on null throws a NullPointerException;
        // the same holds for the other enum setters.
        this.is_mute = status.getValue();
    }

    public void setGroupStatus(GroupTask.GroupStatus status) {
        this.group_status = status.getValue();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoinVerify(GroupTask.GroupJoinVerify joinVerify) {
        this.is_verify = joinVerify.getValue();
    }

    public void setManagerId(String managerId) {
        this.manager_id = managerId;
    }

    public void setMaxCnt(int maxCnt) {
        this.max_count = maxCnt;
    }

    public void setMemberCnt(int memberCnt) {
        this.member_count = memberCnt;
    }

    public void setMembers(List<GroupMemberInfo> members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setOrganizationId(String organizationId) {
        this.company_id = organizationId;
    }

    public void setPermissionLevelForInviteMember(int level) {
        this.permission_invite_member = level;
    }

    public void setPermissionLevelForPublishNotice(int level) {
        this.permission_publish_notice = level;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portrait_url = portraitUrl;
    }

    public void setType(GroupType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists only identity, type, manager, size and version fields, so notice and members never
        // appear in the output.
        return "GroupInfo{id='" + id + "', name='" + name + "', type=" + type + ", managerId='" + manager_id
                + "', memberCount=" + member_count + ", version=" + version + "}";
    }
}
