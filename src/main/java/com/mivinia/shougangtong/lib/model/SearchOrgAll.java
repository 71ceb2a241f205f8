/*
 * Wraps one SearchOrgList that Gson reads from the "searchOrgDTO" key. The field and its accessors
 * use the spelling searchOrgIten.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class SearchOrgAll {
    @SerializedName("searchOrgDTO")
    private SearchOrgList searchOrgIten;

    public SearchOrgList getSearchOrgIten() {
        return searchOrgIten;
    }

    public void setSearchOrgIten(SearchOrgList searchOrgIten) {
        this.searchOrgIten = searchOrgIten;
    }
}
