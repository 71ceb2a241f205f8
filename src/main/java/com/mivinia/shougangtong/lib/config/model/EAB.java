package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "eab". The app reads none of its values.
 */
public class EAB {

    public EAB() {
    }

}
