package com.mivinia.shougangtong.lib.model.response;

/**
 * One group found by the group keyword search, with the keyword it matched on.
 */
public class SearchGroupKeywordRepo {
    private String id;
    private String name;
    private String portrait_url;
    private String keyword;

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }
}
