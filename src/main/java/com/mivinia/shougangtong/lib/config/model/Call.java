/*
 * Gson fills both flags through the no-argument constructor; any flag missing from the JSON keeps
 * Java's default of false.
 */
package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "call": whether staff and visitors may start conference calls.
 */
public class Call {

    /**
     * Read from the JSON key staff_enable; the setter below can override it after parsing.
     */
    @SerializedName(value = "staff_enable")
    private boolean staffEnable;

    @SerializedName(value = "visitor_enable")
    private boolean visitorEnable;

    public Call() {
    }

    public boolean getStaffEnable() {
        return staffEnable;
    }

    public boolean getVisitorEnable() {
        return visitorEnable;
    }

    /**
     * Only changes this in-memory object; nothing is sent back to the server.
     */
    public void setStaffEnable(boolean staffEnable) {
        this.staffEnable = staffEnable;
    }

    public void setVisitorEnable(boolean visitorEnable) {
        this.visitorEnable = visitorEnable;
    }

}
