package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "conversation_setting": whether conversation status (top, mute) is kept on the server.
 */
public class ConversationSetting {

    @SerializedName(value = "conversation_status")
    private boolean conversationStatus;

    public ConversationSetting() {
    }

    public ConversationSetting(boolean conversationStatus) {
        this.conversationStatus = conversationStatus;
    }

    public boolean isConversationStatus() {
        return conversationStatus;
    }

}
