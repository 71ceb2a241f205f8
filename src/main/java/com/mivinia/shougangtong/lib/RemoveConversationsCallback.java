/*
 * Receives the conversation list fetched for a gathered entry's type and removes each conversation
 * in it. A null or empty list removes nothing, and a fetch error is ignored.
 */
package com.mivinia.shougangtong.lib;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

class RemoveConversationsCallback extends RongIMClient.ResultCallback<List<Conversation>> {
    final ConversationOptionsListener optionsListener;

    RemoveConversationsCallback(ConversationOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onSuccess(List<Conversation> conversations) {
        if (conversations != null && conversations.size() > 0) {
            for (Conversation conv : conversations) {
                // Each removal is started without waiting for its result.
                io.rong.imlib.RongIMClient.getInstance().removeConversation(conv.getConversationType(), conv.getTargetId(), null);
            }
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
    }
    }
