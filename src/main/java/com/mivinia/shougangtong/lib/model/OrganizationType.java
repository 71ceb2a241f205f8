package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a node in the organization tree. value is the type column of t_organization_member
 * and the code in serialized paths; it equals the ordinal.
 */
public enum OrganizationType {
    @SerializedName("0")
    STAFF(0),
    @SerializedName("1")
    DEPARTMENT(1),
    @SerializedName("2")
    NORMAL_COMPANY(2),
    @SerializedName("3")
    INDEPENDENT_COMPANY(3);

    private int value;

    OrganizationType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes read as STAFF.
     */
    public static OrganizationType getOrganizationType(int value) {
        for (OrganizationType type : OrganizationType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return STAFF;
    }

    public int getValue() {
        return value;
    }
}
