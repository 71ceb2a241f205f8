/*
 * Holds a page of staff alias entries that Gson reads from data, together with total_count and a
 * version number.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.StaffAliasInfo;

import java.util.List;

/**
 * 同事别名列表信息
 */

public class InternalAliasInfo {
    @SerializedName("data")
    private List<StaffAliasInfo> staffAliasInfoList;
    @SerializedName("total_count")
    private int totalCount;
    /**
     * version has a getter but no setter, so outside Gson it keeps the value parsed from JSON, or
     * 0 when the key is missing.
     */
    @SerializedName("version")
    private int version;

    public List<StaffAliasInfo> getStaffAliasInfoList() {
        return staffAliasInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getVersion() {
        return version;
    }

    public void setStaffAliasInfoList(List<StaffAliasInfo> staffAliasInfoList) {
        this.staffAliasInfoList = staffAliasInfoList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
