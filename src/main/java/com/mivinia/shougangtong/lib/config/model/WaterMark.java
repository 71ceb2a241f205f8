package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section: whether the chat watermark is switched on.
 */
public class WaterMark {

    private boolean enable;

    public WaterMark(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }

}
