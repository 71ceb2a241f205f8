package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "im": the IM app key and the navigation and statistics servers.
 */
public class RongIMInfo {

    @SerializedName(value = "app_key")
    private String appKey;

    @SerializedName(value = "navi_server")
    private String naviServer;

    @SerializedName(value = "stats_server")
    private String statsServer;

    public RongIMInfo() {
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNaviServer() {
        return naviServer;
    }

    public String getStatsServer() {
        return statsServer;
    }

}
