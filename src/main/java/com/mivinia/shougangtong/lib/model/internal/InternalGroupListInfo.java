/*
 * Describes one page of group members: paging numbers, the group id and a list of GroupMemberItem
 * entries. Each entry has an alias, name, portrait address, order, and create and update times.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员列表信息
 */

public class InternalGroupListInfo {
    /**
     * Boxed paging values stay null when missing, while the list starts empty so it is non-null
     * when data is absent.
     */
    @SerializedName("count")
    private Integer currentCnt;
    @SerializedName("data")
    private List<GroupMemberItem> data = new ArrayList<>();
    /**
     * The JSON id key fills gid here, while inside each member the same key fills mid.
     */
    @SerializedName("id")
    private String gid;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("total_count")
    private Integer totalCnt;

    public Integer getCurrentCnt() {
        return currentCnt;
    }

    public List<GroupMemberItem> getData() {
        return data;
    }

    public String getGid() {
        return gid;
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

    public void setData(List<GroupMemberItem> data) {
        this.data = data;
    }

    public void setGid(String gid) {
        this.gid = gid;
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


    /**
     * Member fields are public and have no accessors, so callers read and write them directly.
     */
    public static class GroupMemberItem {
        @SerializedName("alias")
        public String alias;
        @SerializedName("create_dt")
        public long createDt;
        @SerializedName("gorder")
        public Integer gorder;
        @SerializedName("id")
        public String mid;
        @SerializedName("name")
        public String name;
        @SerializedName("portrait_url")
        public String portraitUrl;
        /**
         * Accepts either update_dt or udpate_dt when reading; when both appear, Gson keeps the one
         * it reads last, and serialization writes update_dt.
         */
        @SerializedName(value = "update_dt", alternate = {"udpate_dt"})
        public long updateDt;
    }
}
