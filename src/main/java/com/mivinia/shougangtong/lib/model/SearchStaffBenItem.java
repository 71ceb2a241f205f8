/*
 * Holds a staff search result page: a staffTotal count and the SearchStaffBenItemList entries that
 * Gson reads from "staffList". The total is set on its own and is not derived from the list's
 * size.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchStaffBenItem {

    private int staffTotal;
    @SerializedName("staffList")
    private List<SearchStaffBenItemList> staffList;

    public List<SearchStaffBenItemList> getStaffList() {
        return staffList;
    }

    public int getStaffTotal() {
        return staffTotal;
    }

    public void setStaffList(List<SearchStaffBenItemList> staffList) {
        this.staffList = staffList;
    }

    public void setStaffTotal(int staffTotal) {
        this.staffTotal = staffTotal;
    }
}
