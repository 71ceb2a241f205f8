package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "monitor". The app reads none of its values.
 */
public class Monitor {

    public Monitor() {
    }

}
