package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a friend request, seen from this user: INVITE (sent by me, waiting), INVITED (sent to
 * me, waiting), ACCEPT (I accepted), ACCEPTED (the other side accepted), TIME_OUT (expired).
 * value is the code the server sends and t_friend_request stores.
 */
public enum FriendStatus {
    @SerializedName("0")
    INVITE(0),
    @SerializedName("1")
    INVITED(1),
    @SerializedName("2")
    ACCEPT(2),
    @SerializedName("3")
    ACCEPTED(3),
    @SerializedName("4")
    TIME_OUT(4);

    private int value;

    FriendStatus(int value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown code.
     */
    public static FriendStatus getFriendStatus(int value) {
        for (FriendStatus status : FriendStatus.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
