package com.mivinia.shougangtong.lib.model;

/**
 * The client update the update service offers: version, platform, size, download address, release
 * note and whether installing it is mandatory.
 */
public class UpdateInfo {
    private String versionName;
    private int versionCode;
    private String platformType;
    private String fileSizeInByte;
    private String downloadUrl;
    private String description;
    private boolean mandatory;

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileSizeInByte() {
        return fileSizeInByte;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public String getPlatformType() {
        return platformType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
