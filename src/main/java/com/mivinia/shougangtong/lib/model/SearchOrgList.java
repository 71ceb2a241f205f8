/*
 * Holds an organisation search page: a total count and the items Gson reads from "orgList".
 * orgTotal is set separately from the list, so it need not equal the list's size.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchOrgList {
    private int orgTotal;
    @SerializedName("orgList")
    private List<SearchOrgListItem> listItems;

    public List<SearchOrgListItem> getListItems() {
        return listItems;
    }

    public int getOrgTotal() {
        return orgTotal;
    }

    public void setListItems(List<SearchOrgListItem> listItems) {
        this.listItems = listItems;
    }

    public void setOrgTotal(int orgTotal) {
        this.orgTotal = orgTotal;
    }
}
