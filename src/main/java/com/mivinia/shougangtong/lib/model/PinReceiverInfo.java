package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One receiver of a pin and whether and when the receiver confirmed it. staffInfo is filled on the
 * client for display.
 */
public class PinReceiverInfo {
    @SerializedName(value = "user_id", alternate = {"receiver_uid"})
    private String user_id;
    private String pin_uid;
    private String portrait_url;
    private boolean confirmed;
    private long confirm_dt;
    private transient StaffInfo staffInfo;

    public long getConfirmTime() {
        return confirm_dt;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public String getPinUid() {
        return pin_uid;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public String getReceiverUid() {
        return user_id;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }
}
