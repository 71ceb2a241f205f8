/*
 * The three connection states: WIFI, MOBILE, or NONE for no connection.
 */
package com.mivinia.common.networkstatus;

public enum NetWorkState {
    WIFI,
    MOBILE,
    NONE
}
