package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "qrcode": the address shared QR codes point to, and whether QR code login is allowed.
 */
public class QrCode {

    @SerializedName(value = "share_url")
    private String shareUrl;

    @SerializedName(value = "login_enable")
    private boolean loginEnable;

    public QrCode() {
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isLoginEnable() {
        return loginEnable;
    }

}
