package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "pin": whether pins are on and how many receivers one pin may have.
 */
public class Pin {

    private boolean enable;

    @SerializedName(value = "max_receiver_count")
    private int maxReceiverCount;

    public Pin() {
    }

    public boolean getEnable() {
        return enable;
    }

    public int getMaxReceiverCount() {
        return maxReceiverCount;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
