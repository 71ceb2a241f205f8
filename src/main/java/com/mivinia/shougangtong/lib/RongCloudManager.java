package com.mivinia.shougangtong.lib;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The IM manager under the name most screens and TaskManager use: the same single ImManager
 * instance (getInstance, the listener types and the client fields are ImManager's).
 */
public abstract class RongCloudManager extends ImManager {

    private RongCloudManager() {
    }

    /**
     * Loads up to count messages of a conversation older than oldestMessageId (-1: the newest).
     */
    public static void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                          int count, RongIMClient.ResultCallback<List<Message>> callback) {
        rongIMClient.getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }
}
