package com.mivinia.shougangtong.lib.model.internal;

/**
 * One banner image of the home page.
 */
public class BannerDetail {
    private String picture;

    public String getPicture() {
        return picture;
    }
}
