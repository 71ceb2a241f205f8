package com.mivinia.shougangtong.lib.model;

/**
 * A pin count as the server answers it, e.g. the number of unconfirmed pins.
 */
public class PinCountInfo {
    private int count;

    public int getCount() {
        return count;
    }
}
