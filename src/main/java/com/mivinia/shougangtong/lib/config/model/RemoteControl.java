package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section: whether remote control is switched on.
 */
public class RemoteControl {

    private boolean enable;

    public RemoteControl(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }

}
