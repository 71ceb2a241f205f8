/*
 * Holds one page of favourite contacts with the same paging fields as the department member page,
 * plus an int version number.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.FavContactInfo;

import java.util.List;

/**
 * 收藏联系人列表信息
 */
public class InternalFavContactListInfo {

    /**
     * Boxed paging numbers stay null when their keys are missing, so check them before unboxing.
     */
    @SerializedName("count")
    private Integer currentCnt;
    /**
     * No default list is assigned, so data is null when the response omits it, unlike the member
     * page types that start with an empty list.
     */
    @SerializedName("data")
    private List<FavContactInfo> data;
    @SerializedName("id")
    private String id;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("total_count")
    private Integer totalCnt;

    /**
     * A primitive int read by field name, so it reads as 0 when absent rather than null like the
     * paging fields.
     */
    private int version;

    public Integer getCurrentCnt() {
        return currentCnt;
    }

    public List<FavContactInfo> getData() {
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

    public int getVersion() {
        return version;
    }

    public void setCurrentCnt(Integer currentCnt) {
        this.currentCnt = currentCnt;
    }

    public void setData(List<FavContactInfo> data) {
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

    public void setVersion(int version) {
        this.version = version;
    }
}
