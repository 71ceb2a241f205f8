/*
 * Holds the outcome of a version check: an app id, the client version details and whether the
 * client needs updating. It offers plain getters and setters with no checks.
 */
package com.mivinia.shougangtong.lib.model;

public class MyAppVersionInfo {

    private String appId;

    private ClientVersionInfo clientVersionInfo;

    /**
     * False unless set, so a missing value reads as "no update needed".
     */
    private boolean needUpdateClient;

    public String getAppId() {
        return appId;
    }

    public ClientVersionInfo getClientVersionInfo() {
        return clientVersionInfo;
    }

    public boolean getNeedUpdateClient() {
        return needUpdateClient;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientVersionInfo(ClientVersionInfo clientVersionInfo) {
        this.clientVersionInfo = clientVersionInfo;
    }

    public void setNeedUpdateClient(boolean needUpdateClient) {
        this.needUpdateClient = needUpdateClient;
    }

}
