/*
 * Joins one member with one department: the member's id, name, alias and portrait, and the
 * department's id, name, path and manager id and name, each filled by Gson from a snake_case JSON
 * key. Every field has no initializer and stays null until set or present in the JSON.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class DepartmentMemberDetailInfo {
    /**
     * Gson fills departId only from the key written in this annotation and writes that same key
     * when serializing, so changing the annotation changes which key is matched.
     */
    @SerializedName("deaprt_id")
    private String departId;
    @SerializedName("member_id")
    private String memberId;
    @SerializedName("member_name")
    private String memberName;
    @SerializedName("member_portrait_url")
    private String memberPortraitUrl;
    @SerializedName("depart_name")
    private String departName;
    @SerializedName("depart_manager_id")
    private String departManagerId;
    @SerializedName("depart_manager_name")
    private String departManagerName;
    @SerializedName("depart_path")
    private String departPath;
    /**
     * Kept apart from memberName; each getter returns its own field as stored, with no fallback
     * from one to the other.
     */
    @SerializedName("member_alias")
    private String memberAlias;

    public String getDepartId() {
        return departId;
    }

    public String getDepartManagerId() {
        return departManagerId;
    }

    public String getDepartManagerName() {
        return departManagerName;
    }

    public String getDepartName() {
        return departName;
    }

    public String getDepartPath() {
        return departPath;
    }

    public String getMemberAlias() {
        return memberAlias;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPortraitUrl() {
        return memberPortraitUrl;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setDepartManagerId(String departManagerId) {
        this.departManagerId = departManagerId;
    }

    public void setDepartManagerName(String departManagerName) {
        this.departManagerName = departManagerName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setMemberAlias(String memberAlias) {
        this.memberAlias = memberAlias;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberPortraitUrl(String memberPortraitUrl) {
        this.memberPortraitUrl = memberPortraitUrl;
    }
}
