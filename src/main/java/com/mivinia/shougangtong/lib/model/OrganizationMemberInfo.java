/*
 * Holds one organization-tree entry as a plain mutable bean: callers fill it through the setters
 * and read it back through the getters, with no checks and no derived values apart from the
 * int-to-OrganizationType mapping in setType(int). The node kind is held as an OrganizationType,
 * while parentType stays a raw int code, so the two are not compared the same way. The path list
 * is passed by reference in both directions.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

/**
 * A staff, department or company in the organization tree with what the lists show of it: name,
 * portrait, member and executive counts, the path from the root, and for staff the department
 * name and alias. isALl marks the entry that stands for the whole organization.
 */
public class OrganizationMemberInfo {

    private String id;
    private String parentId;
    /**
     * Written by both setType overloads, so whichever ran last wins.
     */
    private OrganizationType type;
    /**
     * A raw code that is never mapped to OrganizationType, so setParentType keeps any int,
     * out-of-range values included.
     */
    private int parentType;
    private CompanyType companyType;
    private String name;
    private String alias;
    private String portraitUrl;
    private String departmentName;
    /**
     * Both counts are 0 until set.
     */
    private int memberCount;
    private int executiveCount;
    private boolean executive;
    /**
     * Backs isALl and setALl, and is false by default.
     */
    private boolean all;
    private long createDate;
    private long updateDate;
    /**
     * Null until setPath is called.
     */
    private List<OrganizationPathInfo> path;

    public OrganizationMemberInfo() {
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public int getExecutiveCount() {
        return executiveCount;
    }

    public String getId() {
        return id;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that edits it changes this entry too.
     */
    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public OrganizationType getType() {
        return type;
    }

    public boolean isALl() {
        return all;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setALl(boolean all) {
        this.all = all;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCompanyType(CompanyType companyType) {
        this.companyType = companyType;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public void setExecutiveCount(int executiveCount) {
        this.executiveCount = executiveCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    /**
     * Maps the code through OrganizationType.getOrganizationType, so 2 gives NORMAL_COMPANY, while
     * an unknown code such as 9 quietly becomes STAFF instead of failing.
     */
    public void setType(int type) {
        this.type = OrganizationType.getOrganizationType(type);
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
