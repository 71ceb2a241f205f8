/*
 * Holds the file details of one advertisement as plain string fields that Gson fills by field
 * name. Each field has a getter and setter, with no checks or derived values. AdvertisingRootBean
 * carries one instance under the JSON key fileInfo. The fields are package-private, so code in
 * this package can also read or write them directly, skipping the setters.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class AdvertisingBean {
    String appId;
    String configId;
    String defaultImage;
    String filePath;
    String filePictureUrl;
    String fileResolution;
    String id;
    String pictureUrl;
    String type;
    /**
     * Matched against the key zipUrl with this exact casing; the root record uses a separate
     * lowercase zipurl key, so neither fills the other.
     */
    String zipUrl;

    public String getAppId() {
        return appId;
    }

    public String getConfigId() {
        return configId;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilePictureUrl() {
        return filePictureUrl;
    }

    public String getFileResolution() {
        return fileResolution;
    }

    public String getId() {
        return id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getType() {
        return type;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePictureUrl(String filePictureUrl) {
        this.filePictureUrl = filePictureUrl;
    }

    public void setFileResolution(String fileResolution) {
        this.fileResolution = fileResolution;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
