package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "VoiceInput": whether voice input is switched on.
 */
public class VoiceInput {

    private boolean enable;

    public VoiceInput() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
