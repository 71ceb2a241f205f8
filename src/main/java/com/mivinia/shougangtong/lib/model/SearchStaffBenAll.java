/*
 * Wraps one SearchStaffBenItem that Gson reads from the "searchSatffDTO" key. Both the annotation
 * and the field use that exact spelling.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class SearchStaffBenAll {
    @SerializedName("searchSatffDTO")
    private SearchStaffBenItem searchSatffDTO;


    public SearchStaffBenItem getSearchSatffDTO() {
        return searchSatffDTO;
    }

    public void setSearchSatffDTO(SearchStaffBenItem searchSatffDTO) {
        this.searchSatffDTO = searchSatffDTO;
    }
}
