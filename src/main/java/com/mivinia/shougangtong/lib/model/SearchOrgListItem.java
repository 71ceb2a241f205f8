package com.mivinia.shougangtong.lib.model;

/**
 * One organization found by the organization search: id, short name, the names of its path and
 * its member count.
 */
public class SearchOrgListItem {
    private String orgId;
    private String orgShortName;
    private String orgNamePath;
    private int total;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgNamePath() {
        return orgNamePath;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public int getTotal() {
        return total;
    }
}
