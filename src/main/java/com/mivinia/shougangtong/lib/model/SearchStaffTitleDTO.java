/*
 * Wraps one job-title search result: a list of StaffTitleSearchDTOList entries plus
 * staffTitleTotal, an independent count that nothing here keeps equal to the list's size.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

/**
 * 人员职务查询返回结果DTO
 */

public class SearchStaffTitleDTO {

    private List<StaffTitleSearchDTOList> staffTitleSearchDTOList;
    private int staffTitleTotal;

    public List<StaffTitleSearchDTOList> getStaffTitleSearchDTOList() {
        return staffTitleSearchDTOList;
    }

    public int getStaffTitleTotal() {
        return staffTitleTotal;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setStaffTitleSearchDTOList(List<StaffTitleSearchDTOList> staffTitleSearchDTOList) {
        this.staffTitleSearchDTOList = staffTitleSearchDTOList;
    }

    public void setStaffTitleTotal(int staffTitleTotal) {
        this.staffTitleTotal = staffTitleTotal;
    }
}
