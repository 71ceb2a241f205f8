package com.mivinia.shougangtong.lib.model;

/**
 * The alias this user gave another staff member, as the alias list returns it.
 */
public class StaffAliasInfo {
    private String staff_id;
    private String alias;

    public String getAlias() {
        return alias;
    }

    public String getStaffId() {
        return staff_id;
    }
}
