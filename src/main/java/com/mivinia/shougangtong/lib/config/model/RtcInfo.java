package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Feature-config section "rtc": the meeting switch and the addresses recorded files are fetched from.
 */
public class RtcInfo {

    private boolean enable;

    @SerializedName(value = "record_file_urls")
    private List<String> recordFileUrls;

    public RtcInfo() {
    }

    public boolean isEnable() {
        return enable;
    }

    public List<String> getRecordFileUrls() {
        return recordFileUrls;
    }

}
