/*
 * Fixed build constants: package id, flavor, build type, version name and code, and a debug flag
 * set off.
 */
package com.mivinia.shougangtong;

public final class BuildInfo {

    public static final String APPLICATION_ID = "com.mivinia.shougangtong";
    public static final String FLAVOR = "official";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.1.3";
    public static final int VERSION_CODE = 2025111401;
    public static final boolean DEBUG_MODE = false;
}
