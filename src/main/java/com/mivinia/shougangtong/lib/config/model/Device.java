package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "device". The app reads none of its values.
 */
public class Device {

    public Device() {
    }

}
