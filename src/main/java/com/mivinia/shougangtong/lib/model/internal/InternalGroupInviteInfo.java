/*
 * Holds the single need_join_permit integer read by Gson, exposed through the needJoniPermit
 * getter and setter; it is 0 when the key is absent.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/**
 * 群组邀请信息
 */

public class InternalGroupInviteInfo {

    @SerializedName("need_join_permit")
    private int needJoniPermit;

    public int getNeedJoniPermit() {
        return needJoniPermit;
    }

    public void setNeedJoniPermit(int needJoniPermit) {
        this.needJoniPermit = needJoniPermit;
    }
}
