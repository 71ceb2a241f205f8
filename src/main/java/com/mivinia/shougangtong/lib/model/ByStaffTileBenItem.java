/*
 * Describes one staff member in a search result: id, name, portrait address, an organisation name
 * path and a path string, all plain fields with getters and setters and no checks.
 */
package com.mivinia.shougangtong.lib.model;

public class ByStaffTileBenItem {

    /**
     * Every field has no initializer and is null until set.
     */
    private String orgNamePath;
    private String path;
    private String portraitUrl;
    private String staffId;
    private String staffName;

    public String getOrgNamePath() {
        return orgNamePath;
    }

    public String getPath() {
        return path;
    }


    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setOrgNamePath(String orgNamePath) {
        this.orgNamePath = orgNamePath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

}
