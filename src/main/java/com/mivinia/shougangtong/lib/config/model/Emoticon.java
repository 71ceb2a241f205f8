package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "Emoticon": whether emoticon is switched on.
 */
public class Emoticon {

    private boolean enable;

    public Emoticon() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
