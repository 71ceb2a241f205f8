/*
 * Holds one token string, which is read-only from outside because no setter exists.
 */
package com.mivinia.shougangtong.lib.model;

public class RefreshTokenInfo {
    private String token;

    public RefreshTokenInfo() {

    }

    public String getToken() {
        return token;
    }
}
