/*
 * Gson fills the single flag through the no-argument constructor, so it stays false when
 * display_mobile is absent.
 */
package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "privacy": whether staff mobile numbers are shown.
 */
public class Privacy {

    /**
     * Public, so code can read it without the accessors.
     */
    @SerializedName(value = "display_mobile")
    public boolean displayMobile;

    public Privacy() {
    }

    public boolean isDisplayMobile() {
        return displayMobile;
    }

    public void setDisplayMobile(boolean displayMobile) {
        this.displayMobile = displayMobile;
    }

}
