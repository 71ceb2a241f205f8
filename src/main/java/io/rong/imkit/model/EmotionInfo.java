/*
 * Holds one emotion-package record as a mutable bean, built with a no-argument constructor and
 * then filled and read field by field. Its getters and setters store and return values unchanged,
 * without validation or shared state. Three list fields sit alongside the single-valued fields,
 * and nothing here keeps their lengths in step.
 */
package io.rong.imkit.model;

import java.util.List;

public class EmotionInfo {
    private String cover;
    private long createTime;
    private String description;
    private int downloadCount;
    private String downloadPath;
    /**
     * The description, id and resource lists are separate references. Nothing in this class checks
     * that they have equal length or matching order, so any pairing by index depends on the code
     * that fills them.
     */
    private List<String> emojiDescriptionList;
    private String emojiId;
    /**
     * Holds boxed Integers, so elements may be null, and unboxing a null element into an int
     * throws NullPointerException.
     */
    private List<Integer> emojiIdList;
    private List<String> emojiResourceList;
    private String id;
    /**
     * This is a single String, whereas EmojiInfo stores a List<String> under the same name, so
     * moving values between the two types needs an explicit conversion.
     */
    private String imgPathList;
    private String name;
    /**
     * A plain int with no ordering logic in this class; it stays 0 until set.
     */
    private int packageOrder;
    private String size;
    private long updateTime;
    private boolean userAdd;
    private String version;

    public EmotionInfo() {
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

    public List<String> getEmojiDescriptionList() {
        return this.emojiDescriptionList;
    }

    public String getEmojiId() {
        return this.emojiId;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's edits change this object's
     * state. The same holds for the other list getters and setters.
     */
    public List<Integer> getEmojiIdList() {
        return this.emojiIdList;
    }

    public List<String> getEmojiResourceList() {
        return this.emojiResourceList;
    }

    public String getId() {
        return this.id;
    }

    public String getImgPathList() {
        return this.imgPathList;
    }

    public String getName() {
        return this.name;
    }

    public int getPackageOrder() {
        return this.packageOrder;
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

    public boolean isUserAdd() {
        return this.userAdd;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public void setEmojiDescriptionList(List<String> emojiDescriptionList) {
        this.emojiDescriptionList = emojiDescriptionList;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public void setEmojiIdList(List<Integer> emojiIdList) {
        this.emojiIdList = emojiIdList;
    }

    public void setEmojiResourceList(List<String> emojiResourceList) {
        this.emojiResourceList = emojiResourceList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgPathList(String imgPathList) {
        this.imgPathList = imgPathList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageOrder(int packageOrder) {
        this.packageOrder = packageOrder;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
