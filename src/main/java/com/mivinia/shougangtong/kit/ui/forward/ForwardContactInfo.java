/*
 * Keeps a selected contact's conversation type and default icon in its own fields, through
 * overridden getters and setters of SelectedContactInfo.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import cn.rongcloud.group.SelectedContactInfo;

import io.rong.imlib.model.Conversation;

public class ForwardContactInfo extends SelectedContactInfo {

    private Conversation.ConversationType conversationType;// 私聊或者群聊
    /**
     * Stays 0 until setDefaultIcon is called.
     */
    private int defaultIcon;

    public ForwardContactInfo() {

    }

    @Override
    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public int getDefaultIcon() {
        return defaultIcon;
    }

    @Override
    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
