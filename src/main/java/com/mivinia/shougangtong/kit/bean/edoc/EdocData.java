/*
 * Groups one set of file entries, folder entries and info items with a settings object, a
 * current-folder object and four boolean flags. Every accessor stores or returns the exact
 * reference it is given, so the lists are shared with the caller rather than copied.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

import java.util.List;

public class EdocData {
    private boolean enabledOutSend;

    /**
     * Lists and objects are null until set, so callers that iterate getFilesInfo or getFoldersInfo
     * must handle null.
     */
    private List<FilesInfo> filesInfo;

    private List<FoldersInfo> foldersInfo;

    private List<InfoItems> infoItems;

    /**
     * The accessors are getIsArchive and setIsArchive, so the accessor-based property name is
     * isArchive, not archive.
     */
    private boolean isArchive;

    private boolean mustOnline;

    private boolean securityEnable;

    private Settings settings;

    private ThisFolder thisFolder;

    /**
     * The boolean getters here use the get prefix, and every flag is false until set.
     */
    public boolean getEnabledOutSend() {
        return this.enabledOutSend;
    }

    public List<FilesInfo> getFilesInfo() {
        return this.filesInfo;
    }

    public List<FoldersInfo> getFoldersInfo() {
        return this.foldersInfo;
    }

    public List<InfoItems> getInfoItems() {
        return this.infoItems;
    }

    public boolean getIsArchive() {
        return this.isArchive;
    }

    public boolean getMustOnline() {
        return this.mustOnline;
    }

    public boolean getSecurityEnable() {
        return this.securityEnable;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public ThisFolder getThisFolder() {
        return this.thisFolder;
    }

    public void setEnabledOutSend(boolean enabledOutSend) {
        this.enabledOutSend = enabledOutSend;
    }

    public void setFilesInfo(List<FilesInfo> filesInfo) {
        this.filesInfo = filesInfo;
    }

    public void setFoldersInfo(List<FoldersInfo> foldersInfo) {
        this.foldersInfo = foldersInfo;
    }

    public void setInfoItems(List<InfoItems> infoItems) {
        this.infoItems = infoItems;
    }

    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    public void setMustOnline(boolean mustOnline) {
        this.mustOnline = mustOnline;
    }

    public void setSecurityEnable(boolean securityEnable) {
        this.securityEnable = securityEnable;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setThisFolder(ThisFolder thisFolder) {
        this.thisFolder = thisFolder;
    }
}
