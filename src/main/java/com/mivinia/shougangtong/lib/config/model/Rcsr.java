package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "rcsr". The app reads none of its values.
 */
public class Rcsr {

    public Rcsr() {
    }

}
