package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "voip": calls on or off, and audio and video calls each on their own.
 */
public class VoIP {

    private boolean enable;

    @SerializedName(value = "audio_enable")
    private boolean audioEnable = true;

    @SerializedName(value = "video_enable")
    private boolean videoEnable = true;

    public VoIP() {
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
