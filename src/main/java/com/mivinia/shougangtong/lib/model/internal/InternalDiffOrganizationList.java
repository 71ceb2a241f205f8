/*
 * Holds a batch of organization nodes read from data, together with total_count and a fetch
 * timestamp. count comes from total_count and is never checked against the list's size.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 差异化组织架构列表
 */

public class InternalDiffOrganizationList {
    @SerializedName("total_count")
    private int count;    // 组织节点总个数

    @SerializedName("data")
    private List<InternalOrganizationNodeInfo> deptMemberList;   // 组织节点列表

    /**
     * Has no annotation, so Gson matches it to the JSON key timestamp by the field name.
     */
    private long timestamp;    // 获取的时间戳

    public int getCount() {
        return count;
    }

    public List<InternalOrganizationNodeInfo> getDeptMemberList() {
        return deptMemberList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeptMemberList(List<InternalOrganizationNodeInfo> deptMemberList) {
        this.deptMemberList = deptMemberList;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
