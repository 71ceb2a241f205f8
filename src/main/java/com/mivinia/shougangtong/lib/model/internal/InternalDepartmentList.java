/*
 * Holds a department list read from data and a long timestamp. Both pass through unchanged, the
 * list by reference and null when data is missing.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.DepartmentInfo;

import java.util.List;

/**
 * 部门列表信息
 */

public class InternalDepartmentList {

    @SerializedName("data")
    private List<DepartmentInfo> data;//信息列表

    private long timestamp;//时间戳

    public List<DepartmentInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setData(List<DepartmentInfo> data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
