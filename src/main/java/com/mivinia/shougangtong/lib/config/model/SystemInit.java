package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "system". The app reads none of its values.
 */
public class SystemInit {

    public SystemInit() {
    }

}
