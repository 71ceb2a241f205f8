package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "RedPacket": whether red packet is switched on.
 */
public class RedPacket {

    private boolean enable;

    public RedPacket() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
