/*
 * Describes one folder as a mutable bean of sizes, counts, limits, names, times and permission
 * values, with a getter and setter per field and no logic between them. Setters store what they
 * receive, including null or out-of-range numbers, and getters return it unchanged. Unlike
 * FoldersInfo it carries the parent folder's name beside its id, uses shorter field names, and is
 * not tagged as an adapter item type, so copying values between the two classes means mapping each
 * field by hand.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

import java.util.Date;

/**
 * The current folder.
 */
public class ThisFolder {

    /**
     * Each long field starts at 0, the boolean at false and each String or Date at null until set,
     * so an unset size or count reads the same as a real 0.
     */
    private long alertSize;
    private long childFileCount;
    private long childFolderCount;
    private String code;
    /**
     * Both Date fields keep the object passed to their setter, and the getter returns that same
     * object, so changing a returned Date changes this folder's stored time.
     */
    private Date createTime;
    private long creatorId;
    private String creatorName;
    private String editorName;
    private long folderType;
    private String forbiddenFileExtensions;
    /**
     * id is an int while parentFolderId and creatorId are long; comparing id with one of them
     * widens it to long first, and only values within the 32-bit range fit here.
     */
    private int id;
    /**
     * Spelled with a lowercase f, so getIsfavorite and setIsfavorite give a bean property named
     * isfavorite, distinct from the isFavorite property of FoldersInfo.
     */
    private boolean isfavorite;
    private long maxFileSize;
    private long maxFolderSize;
    private Date modifyTime;
    private String name;
    private String needDownloadDesc;
    private long parentFolderId;
    private String parentFolderName;
    private String path;
    /**
     * Kept as a raw number; nothing here decodes it into separate rights.
     */
    private long permission;
    private String remark;
    private long securityLevel;
    private long size;
    private long state;
    private long uploadType;

    public long getAlertSize() {
        return alertSize;
    }

    public long getChildFileCount() {
        return childFileCount;
    }

    public long getChildFolderCount() {
        return childFolderCount;
    }

    public String getCode() {
        return code;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getEditorName() {
        return editorName;
    }

    public long getFolderType() {
        return folderType;
    }

    public String getForbiddenFileExtensions() {
        return forbiddenFileExtensions;
    }

    public int getId() {
        return id;
    }

    public boolean getIsfavorite() {
        return isfavorite;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxFolderSize() {
        return maxFolderSize;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getNeedDownloadDesc() {
        return needDownloadDesc;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public String getPath() {
        return path;
    }

    public long getPermission() {
        return permission;
    }

    public String getRemark() {
        return remark;
    }

    public long getSecurityLevel() {
        return securityLevel;
    }

    public long getSize() {
        return size;
    }

    public long getState() {
        return state;
    }

    public long getUploadType() {
        return uploadType;
    }

    public void setAlertSize(long alertSize) {
        this.alertSize = alertSize;
    }

    public void setChildFileCount(long childFileCount) {
        this.childFileCount = childFileCount;
    }

    public void setChildFolderCount(long childFolderCount) {
        this.childFolderCount = childFolderCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Accepts null, which clears the stored creation time.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setEditorName(String editorName) {
        this.editorName = editorName;
    }

    public void setFolderType(long folderType) {
        this.folderType = folderType;
    }

    public void setForbiddenFileExtensions(String forbiddenFileExtensions) {
        this.forbiddenFileExtensions = forbiddenFileExtensions;
    }

    /**
     * Takes an int, so passing a long such as FoldersInfo.getFolderId() needs an explicit cast.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIsfavorite(boolean isfavorite) {
        this.isfavorite = isfavorite;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxFolderSize(long maxFolderSize) {
        this.maxFolderSize = maxFolderSize;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedDownloadDesc(String needDownloadDesc) {
        this.needDownloadDesc = needDownloadDesc;
    }

    /**
     * Not checked against id, so a folder can be stored as its own parent.
     */
    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermission(long permission) {
        this.permission = permission;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSecurityLevel(long securityLevel) {
        this.securityLevel = securityLevel;
    }

    /**
     * No comparison with maxFolderSize or alertSize is made here; any size is kept as given.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public void setState(long state) {
        this.state = state;
    }

    public void setUploadType(long uploadType) {
        this.uploadType = uploadType;
    }

}
