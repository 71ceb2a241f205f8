/*
 * Holds a single SearchStaffTitleDTO, which is set and read through one accessor pair with no
 * checks.
 */
package com.mivinia.shougangtong.lib.model;

public class SearchStaffDto {
    private SearchStaffTitleDTO searchStaffTitleDTO;

    public SearchStaffTitleDTO getSearchStaffTitleDTO() {
        return searchStaffTitleDTO;
    }

    public void setSearchStaffTitleDTO(SearchStaffTitleDTO searchStaffTitleDTO) {
        this.searchStaffTitleDTO = searchStaffTitleDTO;
    }
}
