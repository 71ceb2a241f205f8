/*
 * Holds the group unread count Gson reads from unread_count. The getter and setter use camelCase
 * names, and the value is 0 when the key is missing.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/**
 * 群组未读消息数内部数据类
 */

public class InternalGroupUnreadCountInfo {

    @SerializedName("unread_count")
    private int unread_count;

    public int getUnreadCount() {
        return unread_count;
    }

    public void setUnreadCount(int unread_count) {
        this.unread_count = unread_count;
    }
}
