/*
 * Holds one skin's data as a plain mutable bean: string fields for identifiers, display text,
 * size, sort key, version and file paths, two long timestamps, and flags for whether the skin is
 * local and whether it is in use. Every field is read and written only through its own getter and
 * setter, with no checks or conversion, so unset fields read as null, 0 or false.
 */
package com.mivinia.shougangtong.kit.bean.skin;

public class SkinInfo {
    private String id;
    private String name;
    private String skinId;
    private String type;
    private String size;
    private String effectShowImg;
    private String version;
    /**
     * The timestamps are primitive longs, so an unset time reads as 0 rather than null, unlike the
     * String fields.
     */
    private long createTime;
    private long updateTime;
    private String skinMainId ;
    private String showDate;
    /**
     * Stored as text; if it holds numbers, comparing them as strings puts "10" before "9".
     */
    private String sort;
    private String downloadPath;
    private String showImgPath;
    /**
     * Exposed through isUsing() and setUsing(), so the bean property is named using while the
     * field keeps the is prefix.
     */
    private boolean isUsing;

    /**
     * Same pattern as isUsing: the accessors isLocalSkin() and setLocalSkin() form a property
     * named localSkin.
     */
    private boolean isLocalSkin;

    public long getCreateTime() {
        return createTime;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getEffectShowImg() {
        return effectShowImg;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShowDate() {
        return showDate;
    }

    public String getShowImgPath() {
        return showImgPath;
    }

    public String getSize() {
        return size;
    }

    public String getSkinId() {
        return skinId;
    }

    public String getSkinMainId() {
        return skinMainId;
    }

    public String getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLocalSkin() {
        return isLocalSkin;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setEffectShowImg(String effectShowImg) {
        this.effectShowImg = effectShowImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalSkin(boolean localSkin) {
        isLocalSkin = localSkin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public void setShowImgPath(String showImgPath) {
        this.showImgPath = showImgPath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public void setSkinMainId(String skinMainId) {
        this.skinMainId = skinMainId;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
