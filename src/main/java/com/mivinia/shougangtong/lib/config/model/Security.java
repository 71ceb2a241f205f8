package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "security": file visibility, file isolation and the RSA public key passwords are encrypted with.
 */
public class Security {

    @SerializedName(value = "file_visible")
    private boolean fileVisible;

    @SerializedName(value = "file_isolation_enable")
    private boolean fileIsolationEnable;

    @SerializedName(value = "password_public_key_rsa")
    private String passwordPublicKeyRsa;

    public Security() {
    }

    public boolean fileIsVisible() {
        return fileVisible;
    }

    public String getPasswordPublicKeyRsa() {
        return passwordPublicKeyRsa;
    }

    public boolean isFileIsolationEnable() {
        return fileIsolationEnable;
    }

}
