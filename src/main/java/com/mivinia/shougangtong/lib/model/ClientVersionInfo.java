package com.mivinia.shougangtong.lib.model;

/**
 * The newest client build the server offers: version, size in bytes and download address.
 */
public class ClientVersionInfo {
    private String versionName;
    private int versionCode;
    private long fileSizeInByte;
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSizeInByte() {
        return fileSizeInByte;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
