package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "apm". The app reads none of its values.
 */
public class BuglyInfo {

    public BuglyInfo() {
    }

}
