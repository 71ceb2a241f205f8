/*
 * Holds one app search hit: id, name, portrait URL, home page URL, and the bounds of the matched
 * span within name.
 */
package com.mivinia.shougangtong.lib.model;

public class SearchAppInfo {
    private String targetId;

    private String name;

    private String portraitUrl;

    private String homePageUrl;

    /**
     * Both bounds start at -1 until set, so a value below 0 means no span was recorded. The
     * setters accept any int and do not check it against the length of name.
     */
    private int nameMatchStart = -1;

    private int nameMatchEnd = -1;

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public String getName() {
        return name;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMatchEnd(int nameMatchEnd) {
        this.nameMatchEnd = nameMatchEnd;
    }

    public void setNameMatchStart(int nameMatchStart) {
        this.nameMatchStart = nameMatchStart;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }


}
