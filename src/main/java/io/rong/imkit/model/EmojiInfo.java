/*
 * Holds one emoji-package record as a mutable bean. The public no-argument constructor leaves
 * every field at its Java default, and each value is then set and read through its own getter and
 * setter with no checks, conversion or shared state.
 */
package io.rong.imkit.model;

import java.util.List;

public class EmojiInfo {
    private String cover;
    /**
     * createTime and updateTime are plain longs with no unit conversion here; whatever value is
     * set is returned as is, and both are 0 until set.
     */
    private long createTime;
    private boolean deleted;
    private String description;
    private int downloadCount;
    private String downloadPath;
    private String emojiId;
    private boolean enabled;
    private String id;
    /**
     * Paths are kept as a list here, while EmotionInfo keeps a single String under the same name.
     * The getter and setter pass this list reference through without copying it, so changes a
     * caller makes through either one show up in this object.
     */
    private List<String> imgPathList;
    private String name;
    /**
     * size and version are kept as Strings, so setting them does no numeric parsing or range
     * check.
     */
    private String size;
    private long updateTime;
    private boolean userAdd;
    private String version;

    public EmojiInfo() {
    }

    public String getCover() {
        return this.cover;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getDescription() {
        return this.description;
    }

    public int getDownloadCount() {
        return this.downloadCount;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public String getEmojiId() {
        return this.emojiId;
    }

    public String getId() {
        return this.id;
    }

    public List<String> getImgPathList() {
        return this.imgPathList;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgPathList(List<String> imgPathList) {
        this.imgPathList = imgPathList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
