/*
 * Holds one group member as flat fields, which Gson fills or setters fill when rows are read
 * locally. The int codes are converted on read: user_type through UserType.valueOf and mute_status
 * through GroupTask.GroupMemberMuteStatus.valueOf, while setGroupMemberStatus stores the enum's
 * value back. getMemberId returns the id field, so setId and getMemberId act on the same value.
 */
package com.mivinia.shougangtong.lib.model;

import com.mivinia.shougangtong.lib.GroupTask;

/**
 * One member of a group as GET /groups/{id}/members lists it, joined with the staff and
 * department rows when read from the database. nick_name is the name set inside the group, alias
 * the staff alias. The mute status travels as its int code; user_type as the UserType value.
 */
public class GroupMemberInfo {

    private String id;
    private String name;
    private String nick_name;
    private String alias;
    private String portrait_url;
    private String mobile;
    private String duty;
    private int user_type;
    private int mute_status;
    private int order;
    private long create_dt;
    private long update_dt;
    private boolean executive;
    private String depart_path;
    private String depart_name;
    private String extra;
    /** Presence of the member, kept on the client only. */
    private transient LoginStatus loginStatus;

    public GroupMemberInfo() {
    }

    public String getAlias() {
        return alias;
    }

    public long getCreateDt() {
        return create_dt;
    }

    public String getDepartName() {
        return depart_name;
    }

    public String getDuty() {
        return duty;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public String getMemberId() {
        return id;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return GroupTask.GroupMemberMuteStatus.valueOf(mute_status);
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nick_name;
    }

    public int getOrder() {
        return order;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public long getUpdateDt() {
        return update_dt;
    }

    public UserType getUserType() {
        // user_type defaults to 0 when absent; UserType.valueOf decides what that code stands for.
        return UserType.valueOf(user_type);
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDepartName(String departName) {
        this.depart_name = departName;
    }

    public void setDepartPath(String departPath) {
        this.depart_path = departPath;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGroupMemberStatus(GroupTask.GroupMemberMuteStatus status) {
        // status must not be null. Although this setter's name differs from getMemberMuteStatus,
        // both act on mute_status.
        this.mute_status = status.getValue();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nick_name = nickName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portrait_url = portraitUrl;
    }
}
