/*
 * Models a company record read from and written to JSON through Gson, where @SerializedName maps
 * snake_case keys such as logo_url and member_count onto Java fields. Identity is the id alone:
 * equals and hashCode both use getId, so two objects with the same id are equal in sets and maps
 * even if every other field differs. The numeric type field is reached only as a CompanyType
 * through getCompanyType and setCompanyType. The STATE constants give values for the state field.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class CompanyInfo {
    /**
     * The class never checks state against these constants; they are only named values for callers
     * to compare with.
     */
    public static final int STATE_NORMAL = 0;       // 正常
    public static final int STATE_INACTIVE = 1;     // 禁用
    public static final int SATE_DELETED = 2;       // 已删除

    /**
     * Most String fields start as empty strings so their getters return "" until set, but
     * name_keyword_full, name_keyword_initial, parentId, groupId and groupManagerId have no
     * initializer and start as null.
     */
    private String id = "";
    private String name = "";
    /**
     * The JSON key logo_url fills portraitUrl, so the Java field can be renamed freely but
     * changing the annotation changes which key is read and written.
     */
    @SerializedName("logo_url")
    private String portraitUrl = "";
    private String address = "";
    private String email = "";
    private String phone = "";
    @SerializedName("full_name")
    private String fullName = "";
    /**
     * These three fields carry no annotation, so Gson uses the field names themselves as JSON
     * keys; callers reach them through getExtra1 to getExtra3.
     */
    private int int_p1;
    private int int_p2;
    private String vchar_p3 = "";
    private String name_keyword_full;
    private String name_keyword_initial;
    private int version;
    private int hidden;
    private int state;
    private int level;
    @SerializedName("member_count")
    private int memberCount;
    /**
     * Raw type code, read back only through getCompanyType, so a code other than 0 or 1 is seen as
     * NORMAL_COMPANY.
     */
    private int type;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_manager_id")
    private String groupManagerId;

    @Override
    public boolean equals(Object o) {
        // A subclass instance passes the instanceof test, so it compares equal to a plain
        // CompanyInfo with the same id.
        if (o == null || !(o instanceof CompanyInfo)) {
            return false;
        } else {
            CompanyInfo other = (CompanyInfo) o;
            // Compares ids only; throws NullPointerException if this object's id was set to null,
            // while a null id on the other object just yields false.
            return getId().equals(other.getId());
        }
    }

    public String getAddress() {
        return address;
    }

    public CompanyType getCompanyType() {
        // Delegates to CompanyType.getCompanyType; for example a stored type of 5 reads as
        // NORMAL_COMPANY, and passing that result to setCompanyType writes 0, replacing the 5.
        return CompanyType.getCompanyType(type);
    }

    public String getEmail() {
        return email;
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

    public String getGroupId() {
        return groupId;
    }

    public String getGroupManagerId() {
        return groupManagerId;
    }

    public int getHidden() {
        return hidden;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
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

    public String getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getState() {
        return state;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes only id to stay consistent with equals; changing id while the object is in a
        // HashSet or is a HashMap key leaves it under the old hash.
        return getId().hashCode();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyType(CompanyType companyType) {
        // Stores the enum's numeric value; a null companyType throws NullPointerException.
        this.type = companyType.getValue();
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupManagerId(String groupManagerId) {
        this.groupManagerId = groupManagerId;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
