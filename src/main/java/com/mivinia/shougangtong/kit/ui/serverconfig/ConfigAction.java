/*
 * Enum with a single removal action that pairs a code with a resource id, both set once by the
 * constructor.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig;

public enum ConfigAction {
    ACTION_REMOVE(1, 1);

    private int code;
    private int resourceId;

    private ConfigAction(int code2, int resourceId2) {
        this.code = code2;
        this.resourceId = resourceId2;
    }
}
