/*
 * Holds the friend list read from data and a long version. The list is null and the version is 0
 * when their keys are absent.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.FriendInfo;

import java.util.List;

/**
 * 关于同事信息
 */

public class InternalFriendsInfo {

    @SerializedName("data")
    private List<FriendInfo> friendInfoList;

    /**
     * Explicitly bound to the key version, which matches the field name anyway.
     */
    @SerializedName("version")
    private long version;

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    public long getVersion() {
        return version;
    }

    public void setFriendInfoList(List<FriendInfo> friendInfoList) {
        this.friendInfoList = friendInfoList;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
