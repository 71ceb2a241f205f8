/*
 * Carries the metadata of one file entry: identifiers, names and paths, current and last version
 * details, sizes, creator, modifier, archive and deletion records, permission and security
 * numbers, and source-entry references. Every getter returns its field as stored and every setter
 * overwrites it, with no checks and no derived values. getItemType reports the constant
 * ITEM_TYPE_FILES. A multi-type list adapter from the com.chad library can then tell these rows
 * from CloudFileInfo items, which report 0, and bind the layout registered for type 1.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Date;

/**
 * Implements MultiItemEntity only to expose an item type; every other member is a plain data
 * accessor.
 */
public class FilesInfo implements MultiItemEntity {
    /**
     * This value is returned by getItemType and must differ from the types of other entities shown
     * in the same adapter, such as CloudFileInfo's 0, or both would map to one layout.
     */
    public static final int ITEM_TYPE_FILES = 1;
    /**
     * The count is a long that defaults to 0; nothing in this class increments it.
     */
    private long commentCount;

    /**
     * currentOperator is a free string, separate from fileCurrentOperatorId and
     * fileCurrentOperatorName; the three are set one by one and never kept in step here.
     */
    private String currentOperator;

    private long fileArchiveOperator;

    /**
     * Every Date field stays null until set and holds the exact object passed in.
     */
    private Date fileArchiveTime;

    private String fileContentType;

    /**
     * The numeric operator id and its display name are separate fields, so a caller can set one
     * without the other.
     */
    private long fileCreateOperator;

    private String fileCreateOperatorName;

    private Date fileCreateTime;

    /**
     * Type, state and level codes like this one are raw longs whose values the class never
     * interprets.
     */
    private long fileCreateType;

    private String fileCurCode;

    private String fileCurRemark;

    /**
     * The current size is independent of fileLastSize and fileTotalSize; none of the three is
     * computed from the others.
     */
    private long fileCurSize;

    private long fileCurVerId;

    /**
     * The version number is kept as a string and never parsed into numbers.
     */
    private String fileCurVerNumStr;

    private long fileCurrentOperatorId;

    private String fileCurrentOperatorName;

    private String fileDeletedBy;

    private Date fileDeletedTime;

    /**
     * The extension is stored apart from fileName; the class does not derive one from the other.
     */
    private String fileExtName;

    private String fileGuid;

    /**
     * This is an int id, unlike the long ids elsewhere in the class, so it can hold at most
     * 2147483647; parentFolderId has the same width.
     */
    private int fileId;

    private String fileLastCode;

    private String fileLastRemark;

    private long fileLastSize;

    private String fileLastVerExtName;

    private long fileLastVerId;

    private String fileLastVerNumStr;

    private long fileModifyOperator;

    private String fileModifyOperatorName;

    private Date fileModifyTime;

    private String fileName;

    private String fileNamePath;

    private String fileOtherValue;

    private String filePath;

    /**
     * Permission data is kept as one long, with no bit handling done here.
     */
    private long filePermData;

    private String fileRelativePath;

    private String fileRemark;

    private long fileState;

    private String fileTagContent;

    private long fileTotalSize;

    private long fileType;

    /**
     * The field is named isDeleted, but its accessors are isDeleted() and setDeleted(), so the
     * accessor-based property name is deleted; isFavorite follows the same pattern with favorite.
     */
    private boolean isDeleted;

    private boolean isFavorite;

    private int parentFolderId;

    private String parentFolderName;

    private String searchContent;

    private long securityLevelId;

    private long sharePermission;

    /**
     * The sourceEntry fields describe another entry by id, name, paths and type, and are never
     * checked against this file's own fields.
     */
    private long sourceEntryEntryId;

    private String sourceEntryEntryName;

    private String sourceEntryNamePath;

    private String sourceEntryPath;

    private long sourceEntryType;

    public long getCommentCount() {
        return this.commentCount;
    }

    public String getCurrentOperator() {
        return this.currentOperator;
    }

    public long getFileArchiveOperator() {
        return this.fileArchiveOperator;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object also changes
     * this bean.
     */
    public Date getFileArchiveTime() {
        return this.fileArchiveTime;
    }

    public String getFileContentType() {
        return this.fileContentType;
    }

    public long getFileCreateOperator() {
        return this.fileCreateOperator;
    }

    public String getFileCreateOperatorName() {
        return this.fileCreateOperatorName;
    }

    public Date getFileCreateTime() {
        return this.fileCreateTime;
    }

    public long getFileCreateType() {
        return this.fileCreateType;
    }

    public String getFileCurCode() {
        return this.fileCurCode;
    }

    public String getFileCurRemark() {
        return this.fileCurRemark;
    }

    public long getFileCurSize() {
        return this.fileCurSize;
    }

    public long getFileCurVerId() {
        return this.fileCurVerId;
    }

    public String getFileCurVerNumStr() {
        return this.fileCurVerNumStr;
    }

    public long getFileCurrentOperatorId() {
        return this.fileCurrentOperatorId;
    }

    public String getFileCurrentOperatorName() {
        return this.fileCurrentOperatorName;
    }

    public String getFileDeletedBy() {
        return this.fileDeletedBy;
    }

    public Date getFileDeletedTime() {
        return this.fileDeletedTime;
    }

    public String getFileExtName() {
        return this.fileExtName;
    }

    public String getFileGuid() {
        return this.fileGuid;
    }

    /**
     * Returns the int id as stored, 0 if it was never set.
     */
    public int getFileId() {
        return this.fileId;
    }

    public String getFileLastCode() {
        return this.fileLastCode;
    }

    public String getFileLastRemark() {
        return this.fileLastRemark;
    }

    public long getFileLastSize() {
        return this.fileLastSize;
    }

    public String getFileLastVerExtName() {
        return this.fileLastVerExtName;
    }

    public long getFileLastVerId() {
        return this.fileLastVerId;
    }

    public String getFileLastVerNumStr() {
        return this.fileLastVerNumStr;
    }

    public long getFileModifyOperator() {
        return this.fileModifyOperator;
    }

    public String getFileModifyOperatorName() {
        return this.fileModifyOperatorName;
    }

    public Date getFileModifyTime() {
        return this.fileModifyTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileNamePath() {
        return this.fileNamePath;
    }

    public String getFileOtherValue() {
        return this.fileOtherValue;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public long getFilePermData() {
        return this.filePermData;
    }

    public String getFileRelativePath() {
        return this.fileRelativePath;
    }

    public String getFileRemark() {
        return this.fileRemark;
    }

    public long getFileState() {
        return this.fileState;
    }

    public String getFileTagContent() {
        return this.fileTagContent;
    }

    public long getFileTotalSize() {
        return this.fileTotalSize;
    }

    /**
     * Returns the stored fileType, which has no effect on getItemType.
     */
    public long getFileType() {
        return this.fileType;
    }

    public int getParentFolderId() {
        return this.parentFolderId;
    }

    public String getParentFolderName() {
        return this.parentFolderName;
    }

    public String getSearchContent() {
        return this.searchContent;
    }

    public long getSecurityLevelId() {
        return this.securityLevelId;
    }

    public long getSharePermission() {
        return this.sharePermission;
    }

    public long getSourceEntryEntryId() {
        return this.sourceEntryEntryId;
    }

    public String getSourceEntryEntryName() {
        return this.sourceEntryEntryName;
    }

    public String getSourceEntryNamePath() {
        return this.sourceEntryNamePath;
    }

    public String getSourceEntryPath() {
        return this.sourceEntryPath;
    }

    public long getSourceEntryType() {
        return this.sourceEntryType;
    }

    /**
     * This JavaBeans-style boolean getter pairs with setDeleted below.
     */
    public boolean isDeleted() {
        return this.isDeleted;
    }

    public boolean isFavorite() {
        return this.isFavorite;
    }

    /**
     * Like every setter here, it stores the argument without validation, so negative counts or
     * null strings are kept as passed.
     */
    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCurrentOperator(String currentOperator) {
        this.currentOperator = currentOperator;
    }

    /**
     * Writes the isDeleted field; isDeleted() reads it back.
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setFileArchiveOperator(long fileArchiveOperator) {
        this.fileArchiveOperator = fileArchiveOperator;
    }

    /**
     * Keeps the caller's Date object, so later changes the caller makes to it show up in this
     * bean.
     */
    public void setFileArchiveTime(Date fileArchiveTime) {
        this.fileArchiveTime = fileArchiveTime;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }

    public void setFileCreateOperator(long fileCreateOperator) {
        this.fileCreateOperator = fileCreateOperator;
    }

    public void setFileCreateOperatorName(String fileCreateOperatorName) {
        this.fileCreateOperatorName = fileCreateOperatorName;
    }

    public void setFileCreateTime(Date fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public void setFileCreateType(long fileCreateType) {
        this.fileCreateType = fileCreateType;
    }

    public void setFileCurCode(String fileCurCode) {
        this.fileCurCode = fileCurCode;
    }

    public void setFileCurRemark(String fileCurRemark) {
        this.fileCurRemark = fileCurRemark;
    }

    public void setFileCurSize(long fileCurSize) {
        this.fileCurSize = fileCurSize;
    }

    public void setFileCurVerId(long fileCurVerId) {
        this.fileCurVerId = fileCurVerId;
    }

    public void setFileCurVerNumStr(String fileCurVerNumStr) {
        this.fileCurVerNumStr = fileCurVerNumStr;
    }

    public void setFileCurrentOperatorId(long fileCurrentOperatorId) {
        this.fileCurrentOperatorId = fileCurrentOperatorId;
    }

    public void setFileCurrentOperatorName(String fileCurrentOperatorName) {
        this.fileCurrentOperatorName = fileCurrentOperatorName;
    }

    public void setFileDeletedBy(String fileDeletedBy) {
        this.fileDeletedBy = fileDeletedBy;
    }

    public void setFileDeletedTime(Date fileDeletedTime) {
        this.fileDeletedTime = fileDeletedTime;
    }

    public void setFileExtName(String fileExtName) {
        this.fileExtName = fileExtName;
    }

    public void setFileGuid(String fileGuid) {
        this.fileGuid = fileGuid;
    }

    /**
     * Takes an int to match the field; passing a long needs an explicit cast, which drops the high
     * bits of values outside the int range.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileLastCode(String fileLastCode) {
        this.fileLastCode = fileLastCode;
    }

    public void setFileLastRemark(String fileLastRemark) {
        this.fileLastRemark = fileLastRemark;
    }

    public void setFileLastSize(long fileLastSize) {
        this.fileLastSize = fileLastSize;
    }

    public void setFileLastVerExtName(String fileLastVerExtName) {
        this.fileLastVerExtName = fileLastVerExtName;
    }

    public void setFileLastVerId(long fileLastVerId) {
        this.fileLastVerId = fileLastVerId;
    }

    public void setFileLastVerNumStr(String fileLastVerNumStr) {
        this.fileLastVerNumStr = fileLastVerNumStr;
    }

    public void setFileModifyOperator(long fileModifyOperator) {
        this.fileModifyOperator = fileModifyOperator;
    }

    public void setFileModifyOperatorName(String fileModifyOperatorName) {
        this.fileModifyOperatorName = fileModifyOperatorName;
    }

    public void setFileModifyTime(Date fileModifyTime) {
        this.fileModifyTime = fileModifyTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNamePath(String fileNamePath) {
        this.fileNamePath = fileNamePath;
    }

    public void setFileOtherValue(String fileOtherValue) {
        this.fileOtherValue = fileOtherValue;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePermData(long filePermData) {
        this.filePermData = filePermData;
    }

    public void setFileRelativePath(String fileRelativePath) {
        this.fileRelativePath = fileRelativePath;
    }

    public void setFileRemark(String fileRemark) {
        this.fileRemark = fileRemark;
    }

    public void setFileState(long fileState) {
        this.fileState = fileState;
    }

    public void setFileTagContent(String fileTagContent) {
        this.fileTagContent = fileTagContent;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public void setFileType(long fileType) {
        this.fileType = fileType;
    }

    /**
     * This parent id is an int, while sourceEntryEntryId below is a long, so the two kinds of id
     * use different widths.
     */
    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public void setSecurityLevelId(long securityLevelId) {
        this.securityLevelId = securityLevelId;
    }

    public void setSharePermission(long sharePermission) {
        this.sharePermission = sharePermission;
    }

    public void setSourceEntryEntryId(long sourceEntryEntryId) {
        this.sourceEntryEntryId = sourceEntryEntryId;
    }

    public void setSourceEntryEntryName(String sourceEntryEntryName) {
        this.sourceEntryEntryName = sourceEntryEntryName;
    }

    public void setSourceEntryNamePath(String sourceEntryNamePath) {
        this.sourceEntryNamePath = sourceEntryNamePath;
    }

    public void setSourceEntryPath(String sourceEntryPath) {
        this.sourceEntryPath = sourceEntryPath;
    }

    public void setSourceEntryType(long sourceEntryType) {
        this.sourceEntryType = sourceEntryType;
    }

    /**
     * Returns ITEM_TYPE_FILES on every call, so every FilesInfo gets the same adapter view type
     * whatever its fileType field holds.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_FILES;
    }
}
