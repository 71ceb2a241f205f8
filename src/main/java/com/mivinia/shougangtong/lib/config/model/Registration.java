package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "Registration": whether self registration is switched on.
 */
public class Registration {

    private boolean enable;

    public Registration() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
