package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "Friend": whether friend is switched on.
 */
public class Friend {

    private boolean enable;

    public Friend() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
