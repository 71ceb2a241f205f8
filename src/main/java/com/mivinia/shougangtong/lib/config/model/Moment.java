package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "moments": the moments switch and the moments server address.
 */
public class Moment {

    private boolean enable;

    @SerializedName(value = "server_address")
    private String serverAddress;

    public Moment(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getServerAddress() {
        return serverAddress;
    }

}
