/*
 * Read-only holder of four strings with no setters or constructor arguments, so the fields stay
 * null unless something writes them directly.
 */
package com.mivinia.shougangtong.lib.model;

public class MediaTokenInfo {
    private String domain;
    private String server;
    private String target;
    private String token;

    public String getDomain() {
        return domain;
    }

    public String getServer() {
        return server;
    }

    public String getTarget() {
        return target;
    }

    public String getToken() {
        return token;
    }
}
