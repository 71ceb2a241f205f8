/*
 * Holds one contact row for a recent-contacts list: person identifiers, display names,
 * organisation and post text, and a portrait URL. It implements MultiItemEntity from the
 * BaseRecyclerViewAdapterHelper library, whose multi-type adapters read getItemType to choose a
 * row layout. That lets one list mix rows of different types.
 */
package com.mivinia.shougangtong.lib.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RecentInfo implements MultiItemEntity {
    /**
     * Two item-type values, 1 and 2. setItemType does not check its argument against them, so any
     * int passes through to getItemType.
     */
    public static final int START_CONTACT_TYPE_TITLE = 1;
    public static final int START_CONTACT_TYPE_NORMAL = 2;
    private String alias;
    private String customerId;
    private String id;
    private String orgShortName;
    private String pinyinName;
    private String portraitUrl;
    private String postName;
    private String staffTitle;
    private String userId;
    private String userName;

    /**
     * Defaults to 0, which matches neither constant, until setItemType is called.
     */
    private int itemType;

    public String getAlias() {
        return alias;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPostName() {
        return postName;
    }

    public String getStaffTitle() {
        return staffTitle;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public void setStaffTitle(String staffTitle) {
        this.staffTitle = staffTitle;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
