/*
 * Holds one folder's attributes as a plain mutable bean and tags it as a single row kind for the
 * BaseRecyclerViewAdapterHelper multi-item adapter. Each field is reached only through its own
 * getter and setter, with no checks, conversions or derived values, so whatever a caller stores is
 * returned unchanged. getItemType returns the same constant for every instance, so each folder
 * asks a multi-type adapter for the same view type whatever its field values.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Date;

/**
 * Folder entry shown in the document folder list.
 */
public class FoldersInfo implements MultiItemEntity {

    /**
     * Value 0 handed to the adapter as the view type; an adapter that registers layouts by item
     * type has to map 0 to the folder row, and another entity type placed in the same adapter
     * needs a different number or its rows get the folder layout.
     */
    public static final int ITEM_TYPE_FOLDERS = 0;


    /**
     * Reads no field, so a folder's type, state, deletion flag or favorite flag never changes
     * which view type it is given.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_FOLDERS;
    }

    /**
     * Each long field starts at 0, each boolean at false and each String or Date at null until its
     * setter runs, so a getter cannot tell an unset count or id from a real 0.
     */
    private long discussCount;
    private long folderAlertSize;
    private long folderArchiveOperator;
    /**
     * The Date fields hold the object passed in: setters store the reference and getters return
     * the same object, so changing a returned Date also changes the time stored in this folder.
     */
    private Date folderArchiveTime;
    private long folderChildFilesCount;
    private long folderChildFoldersCount;
    private String folderCode;
    private long folderCreateOperator;
    private String folderCreateOperatorName;
    private Date folderCreateTime;
    private String folderDeletedBy;
    private Date folderDeletedTime;
    /**
     * Kept as one String exactly as set; nothing in this class splits it into separate extensions
     * or checks file names against it.
     */
    private String folderForbiddenFileExtensions;
    /**
     * folderId and parentFolderId are both long, so a child can be matched to its parent with
     * getParentFolderId() == other.getFolderId() and no conversion.
     */
    private long folderId;
    private long folderLockCount;
    private long folderMaxFileSize;
    private long folderMaxFolderSize;
    private long folderModifyOperator;
    private String folderModifyOperatorName;
    private Date folderModifyTime;
    private String folderName;
    private String folderNamePath;
    private String folderOtherValue;
    private String folderPath;
    /**
     * Kept as a raw number; no bits or levels are decoded from it here.
     */
    private long folderPermData;
    private String folderRelativePath;
    private String folderRemark;
    private long folderSize;
    private long folderSortOrder;
    private long folderState;
    private long folderType;
    /**
     * Primitive boolean, so a folder whose flag was never set reads as false, the same as an
     * explicit false.
     */
    private boolean isDeleted;
    private boolean isFavorite;
    private long parentFolderId;
    /**
     * The five recent-path strings are separate fields with no array or ordering logic between
     * them; each is written and read on its own, and any never set stays null.
     */
    private String recentPathFive;
    private String recentPathFour;
    private String recentPathOne;
    private String recentPathThree;
    private String recentPathTwo;
    private long securityLevelId;
    private long sharePermission;

    public long getDiscussCount() {
        return discussCount;
    }

    public long getFolderAlertSize() {
        return folderAlertSize;
    }

    public long getFolderArchiveOperator() {
        return folderArchiveOperator;
    }

    public Date getFolderArchiveTime() {
        return folderArchiveTime;
    }

    public long getFolderChildFilesCount() {
        return folderChildFilesCount;
    }

    public long getFolderChildFoldersCount() {
        return folderChildFoldersCount;
    }

    public String getFolderCode() {
        return folderCode;
    }

    public long getFolderCreateOperator() {
        return folderCreateOperator;
    }

    public String getFolderCreateOperatorName() {
        return folderCreateOperatorName;
    }

    public Date getFolderCreateTime() {
        return folderCreateTime;
    }

    public String getFolderDeletedBy() {
        return folderDeletedBy;
    }

    public Date getFolderDeletedTime() {
        return folderDeletedTime;
    }

    public String getFolderForbiddenFileExtensions() {
        return folderForbiddenFileExtensions;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getFolderLockCount() {
        return folderLockCount;
    }

    public long getFolderMaxFileSize() {
        return folderMaxFileSize;
    }

    public long getFolderMaxFolderSize() {
        return folderMaxFolderSize;
    }

    public long getFolderModifyOperator() {
        return folderModifyOperator;
    }

    public String getFolderModifyOperatorName() {
        return folderModifyOperatorName;
    }

    public Date getFolderModifyTime() {
        return folderModifyTime;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderNamePath() {
        return folderNamePath;
    }

    public String getFolderOtherValue() {
        return folderOtherValue;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public long getFolderPermData() {
        return folderPermData;
    }

    public String getFolderRelativePath() {
        return folderRelativePath;
    }

    public String getFolderRemark() {
        return folderRemark;
    }

    public long getFolderSize() {
        return folderSize;
    }

    public long getFolderSortOrder() {
        return folderSortOrder;
    }

    public long getFolderState() {
        return folderState;
    }

    public long getFolderType() {
        return folderType;
    }

    /**
     * Named getIsDeleted rather than isDeleted; under JavaBeans naming this getter with
     * setIsDeleted gives a property called isDeleted, matching the field name.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Same naming pattern as getIsDeleted, giving a property called isFavorite.
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public String getRecentPathFive() {
        return recentPathFive;
    }

    public String getRecentPathFour() {
        return recentPathFour;
    }

    public String getRecentPathOne() {
        return recentPathOne;
    }

    public String getRecentPathThree() {
        return recentPathThree;
    }

    public String getRecentPathTwo() {
        return recentPathTwo;
    }

    public long getSecurityLevelId() {
        return securityLevelId;
    }

    public long getSharePermission() {
        return sharePermission;
    }

    public void setDiscussCount(long discussCount) {
        this.discussCount = discussCount;
    }

    public void setFolderAlertSize(long folderAlertSize) {
        this.folderAlertSize = folderAlertSize;
    }

    public void setFolderArchiveOperator(long folderArchiveOperator) {
        this.folderArchiveOperator = folderArchiveOperator;
    }

    public void setFolderArchiveTime(Date folderArchiveTime) {
        this.folderArchiveTime = folderArchiveTime;
    }

    public void setFolderChildFilesCount(long folderChildFilesCount) {
        this.folderChildFilesCount = folderChildFilesCount;
    }

    public void setFolderChildFoldersCount(long folderChildFoldersCount) {
        this.folderChildFoldersCount = folderChildFoldersCount;
    }

    public void setFolderCode(String folderCode) {
        this.folderCode = folderCode;
    }

    public void setFolderCreateOperator(long folderCreateOperator) {
        this.folderCreateOperator = folderCreateOperator;
    }

    public void setFolderCreateOperatorName(String folderCreateOperatorName) {
        this.folderCreateOperatorName = folderCreateOperatorName;
    }

    /**
     * Accepts null, which clears the stored creation time.
     */
    public void setFolderCreateTime(Date folderCreateTime) {
        this.folderCreateTime = folderCreateTime;
    }

    public void setFolderDeletedBy(String folderDeletedBy) {
        this.folderDeletedBy = folderDeletedBy;
    }

    public void setFolderDeletedTime(Date folderDeletedTime) {
        this.folderDeletedTime = folderDeletedTime;
    }

    public void setFolderForbiddenFileExtensions(String folderForbiddenFileExtensions) {
        this.folderForbiddenFileExtensions = folderForbiddenFileExtensions;
    }

    /**
     * No range check: 0 or negative ids are stored as given.
     */
    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setFolderLockCount(long folderLockCount) {
        this.folderLockCount = folderLockCount;
    }

    /**
     * Nothing here compares this limit with folderMaxFolderSize or folderSize, so a per-file limit
     * larger than the folder limit is kept as given.
     */
    public void setFolderMaxFileSize(long folderMaxFileSize) {
        this.folderMaxFileSize = folderMaxFileSize;
    }

    public void setFolderMaxFolderSize(long folderMaxFolderSize) {
        this.folderMaxFolderSize = folderMaxFolderSize;
    }

    public void setFolderModifyOperator(long folderModifyOperator) {
        this.folderModifyOperator = folderModifyOperator;
    }

    public void setFolderModifyOperatorName(String folderModifyOperatorName) {
        this.folderModifyOperatorName = folderModifyOperatorName;
    }

    public void setFolderModifyTime(Date folderModifyTime) {
        this.folderModifyTime = folderModifyTime;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderNamePath(String folderNamePath) {
        this.folderNamePath = folderNamePath;
    }

    public void setFolderOtherValue(String folderOtherValue) {
        this.folderOtherValue = folderOtherValue;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFolderPermData(long folderPermData) {
        this.folderPermData = folderPermData;
    }

    public void setFolderRelativePath(String folderRelativePath) {
        this.folderRelativePath = folderRelativePath;
    }

    public void setFolderRemark(String folderRemark) {
        this.folderRemark = folderRemark;
    }

    public void setFolderSize(long folderSize) {
        this.folderSize = folderSize;
    }

    public void setFolderSortOrder(long folderSortOrder) {
        this.folderSortOrder = folderSortOrder;
    }

    public void setFolderState(long folderState) {
        this.folderState = folderState;
    }

    public void setFolderType(long folderType) {
        this.folderType = folderType;
    }

    /**
     * Only changes the flag; folderDeletedBy and folderDeletedTime are separate fields and are
     * neither set nor cleared with it.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setRecentPathFive(String recentPathFive) {
        this.recentPathFive = recentPathFive;
    }

    public void setRecentPathFour(String recentPathFour) {
        this.recentPathFour = recentPathFour;
    }

    /**
     * Writing one recent path does not move the others; each slot is independent.
     */
    public void setRecentPathOne(String recentPathOne) {
        this.recentPathOne = recentPathOne;
    }

    public void setRecentPathThree(String recentPathThree) {
        this.recentPathThree = recentPathThree;
    }

    public void setRecentPathTwo(String recentPathTwo) {
        this.recentPathTwo = recentPathTwo;
    }

    public void setSecurityLevelId(long securityLevelId) {
        this.securityLevelId = securityLevelId;
    }

    public void setSharePermission(long sharePermission) {
        this.sharePermission = sharePermission;
    }

}
