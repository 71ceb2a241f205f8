package com.mivinia.shougangtong.lib.model;

/**
 * A further post a staff member holds in another organization.
 */
public class NewStaffPlurality {
    private String orgId;
    private String orgName;
    private String postName;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPostName() {
        return postName;
    }
}
