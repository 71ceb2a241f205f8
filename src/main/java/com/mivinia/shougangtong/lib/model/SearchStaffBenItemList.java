package com.mivinia.shougangtong.lib.model;

/**
 * One staff member in a page of the staff search.
 */
public class SearchStaffBenItemList {
}
