/*
 * Holds three strings that Gson maps from the keys host, utc_date and signature. There are no
 * setters, so only deserialisation or reflection fills them.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class S3DownloadFileSignInfo {
    @SerializedName("host")
    private String host;
    @SerializedName("utc_date")
    private String utcDate;
    @SerializedName("signature")
    private String signature;

    public S3DownloadFileSignInfo() {
    }

    public String getHost() {
        return host;
    }

    public String getSignature() {
        return signature;
    }

    public String getUtcDate() {
        return utcDate;
    }
}
