package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "work": the workbench switch and its page address.
 */
public class Work {

    private boolean enable;

    private String url;

    public Work() {
    }

    public boolean getEnable() {
        return enable;
    }

    public String getUrl() {
        return url;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
