/*
 * Holds the company list Gson reads from data, with a timestamp taken from the key timestamp. A
 * missing timestamp stays 0 and a missing list stays null.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.CompanyInfo;

import java.util.List;

/**
 * 公司列表信息
 */

public class InternalCompanyList {

    @SerializedName("data")
    private List<CompanyInfo> data;
    private long timestamp;

    public List<CompanyInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setData(List<CompanyInfo> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
