/*
 * Holds one staff member's record: identity, organisation, contact, post, job title and portrait
 * fields. Gson fills it through the no-argument constructor and maps the JSON key "plurality" onto
 * newStaffPluralities. Code can instead build one with the 24-argument constructor, which leaves
 * the later-added fields at their defaults. The accessors are plain reads and writes with no
 * checks or copying, and toString prints most fields for logging.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class NewStaff {
    /**
     * id and staffId are separate strings. Both are set by the full constructor, and nothing here
     * links one to the other.
     */
    private String id;
    /**
     * Stored as long numbers, unlike birthDay and jobDate, which are Date objects.
     */
    private long createTime;
    private long updateTime;
    private String updateUser;
    /**
     * Both booleans have a getX and an isX accessor that return the same field, so either form can
     * be used.
     */
    private boolean deleted;
    private boolean enabled;
    private String staffId;
    private String staffName;
    private int staffGender;
    private String orgId;
    private String orgPath;
    private String duty;
    private String staffTitle;
    private String mobile1;
    private String telephone1;
    private String mail;
    /**
     * Held by reference: the getter and setter pass the same Date object, so changing it outside
     * also changes this record.
     */
    private java.util.Date birthDay;

    /**
     * 进单位的时间
     */
    private java.util.Date jobDate;

    /**
     * 在职岗位的开始时间
     */
    private String entryDate;

    /**
     * 岗位的CODE
     */
    private String postCode;

    /**
     * 岗位的名字
     */
    private String postName;

    private int state;

    /**
     * 职称的CODE
     */
    private String jobTitleCode;

    /**
     * 职称的名字
     */
    private String jobTitle;

    /**
     * 管理员
     */
    private boolean manager;
    /**
     * This field and those after it are not set by the full constructor, so they stay null, false
     * or empty until set.
     */
    private String orgShortName;
    private String portraitUrl;
    private String portraitBigUrl;
    private String companyId;
    private String parentOrgName;
    private String orgName;

    /**
     * Gson maps the JSON key "plurality" here. A response without it leaves the list null rather
     * than empty.
     */
    @SerializedName("plurality")
    private List<NewStaffPlurality> newStaffPluralities;

    /**
     * Gson uses this constructor, so absent keys leave strings and dates null, numbers 0 and
     * booleans false.
     */
    public NewStaff() {

    }

    public Date getBirthDay() {
        return birthDay;
    }

    public String getCompanyId() {
        return companyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Same value as isDeleted; both names stay so either convention works.
     */
    public boolean getDeleted() {
        return deleted;
    }

    public String getDuty() {
        return duty;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Kept as a String, unlike jobDate, which is a Date, so no date parsing happens for it.
     */
    public String getEntryDate() {
        return entryDate;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored Date itself, so callers that change it change this record.
     */
    public java.util.Date getJobDate() {
        return jobDate;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobTitleCode() {
        return jobTitleCode;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile1() {
        return mobile1;
    }

    public List<NewStaffPlurality> getNewStaffPluralities() {
        return newStaffPluralities;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public String getPortraitBigUrl() {
        return portraitBigUrl;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getPostName() {
        return postName;
    }

    public int getStaffGender() {
        return staffGender;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffTitle() {
        return staffTitle;
    }

    public int getState() {
        return state;
    }

    public String getTelephone1() {
        return telephone1;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isManager() {
        return manager;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJobDate(java.util.Date jobDate) {
        this.jobDate = jobDate;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setJobTitleCode(String jobTitleCode) {
        this.jobTitleCode = jobTitleCode;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    /**
     * Stores the list reference as given; later changes to the caller's list show up here.
     */
    public void setNewStaffPluralities(List<NewStaffPlurality> newStaffPluralities) {
        this.newStaffPluralities = newStaffPluralities;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public void setStaffGender(int staffGender) {
        this.staffGender = staffGender;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStaffTitle(String staffTitle) {
        this.staffTitle = staffTitle;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTelephone1(String telephone1) {
        this.telephone1 = telephone1;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    @Override
    public String toString() {
        // Prints the 24 constructor fields plus the two portrait URLs. It leaves out manager,
        // orgShortName, companyId, parentOrgName, orgName and the plurality list. Null strings
        // print as null inside quotes, for example mail='null', and entryDate is printed without
        // quotes.
        return "NewStaff{" +
                "id='" + id + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", updateUser='" + updateUser + '\'' +
                ", deleted=" + deleted +
                ", enabled=" + enabled +
                ", staffId='" + staffId + '\'' +
                ", staffName='" + staffName + '\'' +
                ", staffGender=" + staffGender +
                ", orgId='" + orgId + '\'' +
                ", orgPath='" + orgPath + '\'' +
                ", duty='" + duty + '\'' +
                ", staffTitle='" + staffTitle + '\'' +
                ", mobile1='" + mobile1 + '\'' +
                ", telephone1='" + telephone1 + '\'' +
                ", mail='" + mail + '\'' +
                ", birthDay=" + birthDay +
                ", jobDate=" + jobDate +
                ", entryDate=" + entryDate +
                ", postCode='" + postCode + '\'' +
                ", postName='" + postName + '\'' +
                ", state=" + state +
                ", jobTitleCode='" + jobTitleCode + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", portraitBigUrl='" + portraitBigUrl + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                '}';
    }

    /**
     * Assigns the 24 parameters in order. Many neighbouring parameters are Strings, so swapping
     * two, for example postCode and postName, compiles without error and stores them in the wrong
     * fields. manager, orgShortName, portraitUrl, portraitBigUrl, companyId, parentOrgName,
     * orgName and the plurality list are left at their defaults.
     */
    public NewStaff(String id, long createTime, long updateTime, String updateUser, boolean deleted, boolean enabled, String staffId, String staffName, int staffGender, String orgId, String orgPath, String duty, String staffTitle, String mobile1, String telephone1, String mail, Date birthDay, Date jobDate, String entryDate, String postCode, String postName, int state, String jobTitleCode, String jobTitle) {
        this.id = id;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.updateUser = updateUser;
        this.deleted = deleted;
        this.enabled = enabled;
        this.staffId = staffId;
        this.staffName = staffName;
        this.staffGender = staffGender;
        this.orgId = orgId;
        this.orgPath = orgPath;
        this.duty = duty;
        this.staffTitle = staffTitle;
        this.mobile1 = mobile1;
        this.telephone1 = telephone1;
        this.mail = mail;
        this.birthDay = birthDay;
        this.jobDate = jobDate;
        this.entryDate = entryDate;
        this.postCode = postCode;
        this.postName = postName;
        this.state = state;
        this.jobTitleCode = jobTitleCode;
        this.jobTitle = jobTitle;
    }
}
