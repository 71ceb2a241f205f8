/*
 * Models a department record mapped from JSON through Gson, with keys such as parent_id,
 * depart_path, manager_id and company_id tying it to a parent department, a place in the
 * hierarchy, a manager and a company. Unlike CompanyInfo it does not override equals or hashCode,
 * so two instances with the same id stay distinct in sets and maps. The creation and update times
 * are longs, and int_p1, int_p2 and vchar_p3 are reached through getExtra1 to getExtra3.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class DepartmentInfo {
    /**
     * Values for the state field; nothing in this class checks state against them.
     */
    public static final int STATE_NORMAL = 0;       // 正常
    public static final int STATE_INACTIVE = 1;     // 禁用
    public static final int SATE_DELETED = 2;       // 已删除

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("parent_id")
    private String parentId = "";
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    private int int_p1;
    private int int_p2;
    /**
     * Starts as null, unlike the matching field in CompanyInfo, which starts empty.
     */
    private String vchar_p3;
    private int version;
    @SerializedName("full_name")
    private String fullName = "";
    /**
     * Defaults to 0 when the JSON has no order key; nothing in this class sorts by it.
     */
    private int order;
    private String name_keyword_full;
    private String name_keyword_initial;
    private int state;
    @SerializedName("member_count")
    private int memberCount;
    @SerializedName("update_dt")
    private long updateDt;
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("depart_path")
    private String departPath = "";
    @SerializedName("manager_id")
    private String managerId = "";
    @SerializedName("company_id")
    private String companyId = "";

    public String getCompanyId() {
        return companyId;
    }

    public long getCreateDt() {
        return createDt;
    }

    public String getDepartPath() {
        return departPath;
    }

    public int getExtra1() {
        return int_p1;
    }

    public int getExtra2() {
        return int_p2;
    }

    public String getExtra3() {
        return vchar_p3;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public String getName_keyword_full() {
        return name_keyword_full;
    }

    public String getName_keyword_initial() {
        return name_keyword_initial;
    }

    public int getOrder() {
        return order;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getState() {
        return state;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public int getVersion() {
        return version;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setExtra1(int extra1) {
        this.int_p1 = extra1;
    }

    public void setExtra2(int extra2) {
        this.int_p2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.vchar_p3 = extra3;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_keyword_full(String name_keyword_full) {
        this.name_keyword_full = name_keyword_full;
    }

    public void setName_keyword_initial(String name_keyword_initial) {
        this.name_keyword_initial = name_keyword_initial;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
