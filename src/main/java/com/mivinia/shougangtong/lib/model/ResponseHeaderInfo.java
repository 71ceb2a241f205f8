/*
 * Holds an access token and a refresh token taken from the "data-access-token" and
 * "data-refresh-token" keys. The hyphenated keys cannot be Java names, so @SerializedName maps
 * them onto underscore fields.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

public class ResponseHeaderInfo {
    /**
     * Package-private, so classes in this package can read or write it without the accessors.
     */
    @SerializedName("data-access-token")
    String data_access_token;

    @SerializedName("data-refresh-token")
    String data_refresh_token;

    public ResponseHeaderInfo() {
    }

    public String getData_access_token() {
        return data_access_token;
    }

    public String getData_refresh_token() {
        return data_refresh_token;
    }

    public void setData_access_token(String data_access_token) {
        this.data_access_token = data_access_token;
    }

    public void setData_refresh_token(String data_refresh_token) {
        this.data_refresh_token = data_refresh_token;
    }
}
