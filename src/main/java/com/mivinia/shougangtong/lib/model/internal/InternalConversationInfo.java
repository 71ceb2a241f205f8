/*
 * Holds conversation settings read from the settings key, plus a version, with no setters. The
 * list starts empty, so it is non-null when the key is absent.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话参数列表
 */

public class InternalConversationInfo {

    @SerializedName("settings")
    private List<ConversationInfo> data = new ArrayList<>();

    private int version;

    public List<ConversationInfo> getData() {
        return data;
    }

    public int getVersion() {
        return version;
    }
}
