package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

/** Stand-in for the uni-app SDK's open settings (not served): start page and data for the mini program. */
public class UniMPOpenConfiguration {
    public String path;
    public JSONObject extraData;
    public Object arguments;
}
