/*
 * Holds one item's strings (id, subappId, name, iconUrl, groupId, entry, configType,
 * authentication, extra), a record count and two boolean flags. It implements Serializable, and
 * since no field is transient, every field is written when an instance goes through Java
 * serialization. Each value is stored and returned as given, with no checks.
 */
package com.mivinia.shougangtong.lib.model.internal;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding or
 * removing members changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class WordAllItem implements Serializable {

    private String authentication;
    private String configType;
    private String entry;
    private String extra;
    private String groupId;
    private String iconUrl;
    private String id;
    private String name;
    private String subappId;
    /**
     * A primitive field that is never set reads as 0, or as false for the two flags below.
     */
    private int recordCount;
    private boolean needUpdateResource;
    private boolean showNativeHeader;

    public String getAuthentication() {
        return authentication;
    }

    public String getConfigType() {
        return configType;
    }

    public String getEntry() {
        return entry;
    }

    public String getExtra() {
        return extra;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubappId() {
        return subappId;
    }

    public boolean isNeedUpdateResource() {
        return needUpdateResource;
    }

    public boolean isShowNativeHeader() {
        return showNativeHeader;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedUpdateResource(boolean needUpdateResource) {
        this.needUpdateResource = needUpdateResource;
    }

    public void setShowNativeHeader(boolean showNativeHeader) {
        this.showNativeHeader = showNativeHeader;
    }

    public void setSubappId(String subappId) {
        this.subappId = subappId;
    }
}
