/*
 * Collects the staff search hits that share one position, along with the match bounds in the
 * position name. addSearchStaffInfos appends to two parallel lists, the staff objects and their
 * ids, so index i of one lines up with index i of the other.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.ArrayList;

public class SearchPositionInfo {
    // 岗位名称
    private String position;
    // 匹配字符开始位置
    private int positionMatchStart = -1;
    // 匹配字符结束位置
    private int positionMatchEnd = -1;
    // 工作人员数量
    private int staffCount;
    //统计数量
    private int count;
    ArrayList<SearchStaffInfo> searchStaffInfos = new ArrayList<>();
    ArrayList<String> searchStaffIds = new ArrayList<>();
    /**
     * Duplicates are not filtered, so adding the same staff twice stores it and its id twice.
     */
    public void addSearchStaffInfos (SearchStaffInfo searchStaffInfo) {
        searchStaffInfos.add(searchStaffInfo);
        searchStaffIds.add(searchStaffInfo.getId());
    }
    /**
     * Returns the staff list size rather than a stored value; for example, three add calls give 3.
     */
    public int getCount() {
        return searchStaffInfos.size();
    }

    public String getPosition() {
        return position;
    }

    public int getPositionMatchEnd() {
        return positionMatchEnd;
    }

    public int getPositionMatchStart() {
        return positionMatchStart;
    }
    /**
     * Returns the live lists. Adding to either one directly bypasses addSearchStaffInfos and
     * breaks the index pairing between ids and staff entries.
     */
    public ArrayList<String> getSearchStaffIds() {
        return searchStaffIds;
    }
    public ArrayList<SearchStaffInfo> getSearchStaffInfos() {
        return searchStaffInfos;
    }
    /**
     * Changes only through setStaffCount and does not follow the list; getCount is the value that
     * tracks additions.
     */
    public int getStaffCount() {
        return staffCount;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionMatchEnd(int positionMatchEnd) {
        this.positionMatchEnd = positionMatchEnd;
    }

    public void setPositionMatchStart(int positionMatchStart) {
        this.positionMatchStart = positionMatchStart;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }
}
