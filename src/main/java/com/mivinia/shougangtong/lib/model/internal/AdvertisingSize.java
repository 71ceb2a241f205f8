package com.mivinia.shougangtong.lib.model.internal;

/**
 * A splash advertisement image and the second at which it is shown.
 */
public class AdvertisingSize {
    private String path;
    private int time;

    public AdvertisingSize() {
    }

    public String getPath() {
        return path;
    }

    public int getTime() {
        return time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
