/*
 * Holds the friend request list read from data with a long version number; both are stored and
 * returned without copying or checks.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.FriendRequestInfo;

import java.util.List;

public class InternalFriendRequestInfo {

    @SerializedName("data")
    private List<FriendRequestInfo> friendRequestInfoList;

    /**
     * A long here and in the friends list, unlike the int versions of the favourites types, so
     * values past the int range still parse.
     */
    @SerializedName("version")
    private long version;

    public List<FriendRequestInfo> getFriendRequestInfoList() {
        return friendRequestInfoList;
    }

    public long getVersion() {
        return version;
    }

    public void setFriendRequestInfoList(List<FriendRequestInfo> friendRequestInfoList) {
        this.friendRequestInfoList = friendRequestInfoList;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
