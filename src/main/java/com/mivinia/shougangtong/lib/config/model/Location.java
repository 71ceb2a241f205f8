package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "Location": whether location sharing is switched on.
 */
public class Location {

    private boolean enable;

    public Location() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
