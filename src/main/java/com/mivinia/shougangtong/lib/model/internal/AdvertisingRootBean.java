/*
 * Describes one advertisement record as Gson reads it: display settings, text, link and file
 * fields on the top level, plus one nested AdvertisingBean with the file details. Every field is
 * package-private, and its getter and setter copy it in and out unchanged, with nothing validated
 * or derived. Numeric fields stay 0 and string fields stay null when their keys are missing from
 * the JSON.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

public class AdvertisingRootBean {
    String backgroundColor;
    /**
     * The string countdown and the int countdown1 are separate JSON keys; setting one never
     * updates the other, so callers must read the field the response actually carries.
     */
    String countdown;
    int countdown1;
    /**
     * Held as a 32-bit int, so a JSON value outside the int range makes Gson fail the parse.
     */
    int createTime;
    String description;
    String detail;
    String displayMode;
    String effectMode;
    /**
     * Flags such as enable, isShare and isSkipped are kept as raw strings; nothing here turns them
     * into booleans, so how they are compared is left to callers.
     */
    String enable;
    /**
     * Read from the JSON key fileInfo rather than from the field name; renaming the Java field
     * keeps the key, but changing this annotation changes it.
     */
    @SerializedName("fileInfo")
    AdvertisingBean fileInfoDTO;
    int fileNumber;
    String filePath;
    String id;
    String isShare;
    String isSkipped;
    String linkUrl;
    String pageId;
    String resolution;
    String resolutionIds;
    String showMode;
    String title;
    /**
     * Typed int here while AdvertisingBean.type is a String, so a key named type is parsed
     * differently at the two levels.
     */
    int type;
    /**
     * Maps to the lowercase key zipurl, which is distinct from zipUrl inside fileInfo.
     */
    String zipurl;
    String appId;

    public String getAppId() {
        return appId;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCountdown() {
        return countdown;
    }

    public int getCountdown1() {
        return countdown1;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public String getEffectMode() {
        return effectMode;
    }

    public String getEnable() {
        return enable;
    }

    public AdvertisingBean getFileInfoDTO() {
        return fileInfoDTO;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getIsShare() {
        return isShare;
    }

    public String getIsSkipped() {
        return isSkipped;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPageId() {
        return pageId;
    }

    public String getResolution() {
        return resolution;
    }

    public String getResolutionIds() {
        return resolutionIds;
    }

    public String getShowMode() {
        return showMode;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public void setCountdown1(int countdown1) {
        this.countdown1 = countdown1;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setEffectMode(String effectMode) {
        this.effectMode = effectMode;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFileInfoDTO(AdvertisingBean fileInfoDTO) {
        this.fileInfoDTO = fileInfoDTO;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    public void setIsSkipped(String isSkipped) {
        this.isSkipped = isSkipped;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setResolutionIds(String resolutionIds) {
        this.resolutionIds = resolutionIds;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }
}
