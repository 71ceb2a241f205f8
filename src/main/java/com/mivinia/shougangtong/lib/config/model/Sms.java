package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section: whether SMS verification is switched on.
 */
public class Sms {

    private boolean enable;

    public Sms(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }

}
