/*
 * Gson fills the address list through Java's implicit default constructor.
 */
package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Feature-config section "whiteboard": the whiteboard server addresses.
 */
public class WhiteBoard {

    @SerializedName(value = "server_urls")
    private List<String> serverUrls;

    /**
     * Returns null when the JSON lacks server_urls.
     */
    public List<String> getServerUrls() {
        return serverUrls;
    }

}
