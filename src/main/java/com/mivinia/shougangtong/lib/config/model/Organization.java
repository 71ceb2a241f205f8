package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "Organization": whether organization structure is switched on.
 */
public class Organization {

    private boolean enable;

    public Organization() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
