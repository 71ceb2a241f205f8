package com.mivinia.shougangtong.lib.model.internal;

/**
 * The answer of the online document service: a result code and the address to open; an empty
 * address means the document could not be opened.
 */
public class WpsInfo {
    private int result;
    private String url;

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }
}
