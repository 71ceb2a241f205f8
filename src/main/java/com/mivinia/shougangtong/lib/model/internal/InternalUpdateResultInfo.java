/*
 * Read-only holder for an id and a version number: it has getters and no setters.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class InternalUpdateResultInfo {
    private String id;

    private int version;

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

}
