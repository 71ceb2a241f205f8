package com.mivinia.shougangtong.lib.model;

/**
 * One step of the path from the organization root down to a member: its id, name and kind.
 */
public class OrganizationPathInfo {

    private String id;
    private String name;
    private OrganizationType type;

    public OrganizationPathInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }
}
