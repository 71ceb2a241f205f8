package com.mivinia.shougangtong.lib.model;

/**
 * One node of the path of an organization-tree entry.
 */
public class StaffList {
    private String id;

    public String getId() {
        return id;
    }
}
