package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "push": whether vendor push is switched on.
 */
public class Push {

    private boolean enable;

    public Push(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

}
