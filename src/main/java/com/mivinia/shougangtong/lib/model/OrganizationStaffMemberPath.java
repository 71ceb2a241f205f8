package com.mivinia.shougangtong.lib.model;

/**
 * A staff id with the department path it sits under and whether the staff is an executive.
 */
public class OrganizationStaffMemberPath {

    private String id;
    private String departPath;
    private boolean executive;

    public OrganizationStaffMemberPath() {
    }

    public String getDepartPath() {
        return departPath;
    }

    public String getId() {
        return id;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public void setId(String id) {
        this.id = id;
    }
}
