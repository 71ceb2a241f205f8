/*
 * Holds host, signature and utc_date strings, plus the file_url value, which Gson stores in the
 * field path. So getPath returns whatever file_url held. No setters exist, so only deserialisation
 * or reflection fills the fields.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class S3UploadFileSignInfo {
    @SerializedName("host")
    private String host;
    @SerializedName("signature")
    private String signature;
    @SerializedName("utc_date")
    private String utcDate;
    @SerializedName("file_url")
    private String path;

    public String getHost() {
        return host;
    }

    public S3UploadFileSignInfo() {

    }

    public String getPath() {
        return path;
    }

    public String getSignature() {
        return signature;
    }

    public String getUtcDate() {
        return utcDate;
    }
}
