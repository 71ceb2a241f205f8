/*
 * Describes one page of department members: the member list, the count, limit, offset and
 * total_count paging numbers, and the id the page belongs to.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门成员列表信息
 */
public class InternalDepartmentMemberListInfo {


    /**
     * Paging numbers are boxed Integers, so a key missing from the JSON leaves null rather than 0,
     * and unboxing one without a check throws NullPointerException.
     */
    @SerializedName("count")
    private Integer currentCnt;
    /**
     * Starts as an empty list, so a response without data still yields a non-null list; setData
     * can replace it, including with null.
     */
    @SerializedName("data")
    private List<OrganizationMemberInfo> data = new ArrayList<>();
    @SerializedName("id")
    private String id;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("total_count")
    private Integer totalCnt;

    public Integer getCurrentCnt() {
        return currentCnt;
    }

    public List<OrganizationMemberInfo> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;

    }

    public Integer getTotalCnt() {
        return totalCnt;
    }

    public void setCurrentCnt(Integer currentCnt) {
        this.currentCnt = currentCnt;
    }

    public void setData(List<OrganizationMemberInfo> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setTotalCnt(Integer totalCnt) {
        this.totalCnt = totalCnt;
    }
}
