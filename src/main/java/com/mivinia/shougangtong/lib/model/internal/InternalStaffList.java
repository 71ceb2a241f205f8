/*
 * Wraps the StaffInfo entries that Gson fills from the JSON "data" array, plus a timestamp read
 * under its field name. The getters and setters pass the values through unchanged.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

public class InternalStaffList {

    @SerializedName("data") private List<StaffInfo> staffInfoList;

    private long timestamp;

    public List<StaffInfo> getStaffInfoList() {
        return staffInfoList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStaffInfoList(List<StaffInfo> staffInfoList) {
        this.staffInfoList = staffInfoList;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
