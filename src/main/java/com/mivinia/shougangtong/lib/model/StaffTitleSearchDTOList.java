/*
 * Plain bean pairing a staff title string with an int count, with getters and setters and no other
 * logic.
 */
package com.mivinia.shougangtong.lib.model;

public class StaffTitleSearchDTOList {
	
	private int staffSearchTitleNum;
	private String staffTitle;
	public int getStaffSearchTitleNum() {
		return staffSearchTitleNum;
	}
	public String getStaffTitle() {
		return staffTitle;
	}
	public void setStaffSearchTitleNum(int staffSearchTitleNum) {
		this.staffSearchTitleNum = staffSearchTitleNum;
	}
	public void setStaffTitle(String staffTitle) {
		this.staffTitle = staffTitle;
	}

}
