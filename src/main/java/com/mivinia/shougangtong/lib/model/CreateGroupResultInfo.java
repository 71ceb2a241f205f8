package com.mivinia.shougangtong.lib.model;

/**
 * The answer to creating a group: the new group's id.
 */
public class CreateGroupResultInfo {
    private String id;

    public String getId() {
        return id;
    }
}
