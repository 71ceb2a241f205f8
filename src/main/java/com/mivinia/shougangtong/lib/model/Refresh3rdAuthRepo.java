/*
 * Holds one string that Gson reads from the "3rd_auth_info" key. The annotation is needed because
 * a Java field name cannot begin with a digit.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class Refresh3rdAuthRepo {
    @SerializedName("3rd_auth_info")
    private String otherPartAuthInfo;

    public String getOtherPartAuthInfo() {
        return otherPartAuthInfo;
    }

    public void setOtherPartAuthInfo(String otherPartAuthInfo) {
        this.otherPartAuthInfo = otherPartAuthInfo;
    }
}
