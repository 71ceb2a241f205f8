/*
 * Holds one organization-list entry as plain fields, which the three constructors and the setters
 * fill. The constructors allow partial rows, e.g. one that holds only a parentId. Only the type
 * getter does any work: it turns the stored int code into an OrganizationType through
 * OrganizationType.getOrganizationType.
 */
package com.mivinia.shougangtong.lib.model;

/**
 * A row of the organization member lists: a staff, department or company under parentId. type is
 * kept as its OrganizationType code; path is the ids from the root joined by "/".
 */
public class BaseOrgMemberInfo {

    private String id;
    private String parentId;
    private int type;
    private String name;
    private int total;
    private String portraitUrl;
    private String dept;
    private String postName;
    private String duty;
    private String path;

    public BaseOrgMemberInfo() {
    }

    /**
     * Creates a row that knows only its parent; every other field stays null or 0 until a setter
     * fills it.
     */
    public BaseOrgMemberInfo(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Leaves portraitUrl, dept, postName, duty and path null.
     */
    public BaseOrgMemberInfo(String id, String parentId, int type, String name, int total) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.name = name;
        this.total = total;
    }

    public String getDept() {
        return dept;
    }

    public String getDuty() {
        return duty;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPostName() {
        return postName;
    }

    public int getTotal() {
        return total;
    }

    public OrganizationType getType() {
        // The int is kept raw, so setType accepts any code; what an unknown code maps to depends
        // on OrganizationType.getOrganizationType.
        return OrganizationType.getOrganizationType(type);
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }
}
