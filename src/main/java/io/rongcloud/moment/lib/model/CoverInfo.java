package io.rongcloud.moment.lib.model;

/**
 * Cover image of a user's moments.
 */
public class CoverInfo {
    private String cover;

    public String getCover() {
        return cover;
    }
}
