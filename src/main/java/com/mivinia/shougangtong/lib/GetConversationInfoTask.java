/*
 * Looks up one conversation's settings when run on the UI handler. If the manager's version is -1,
 * it first fetches the full list from the server and lets ConversationInfoCallback read the row;
 * otherwise it reads the local table and answers directly.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.ConversationInfo;

import io.rong.imlib.model.Conversation;

class GetConversationInfoTask implements Runnable {
    final Conversation.ConversationType type;
    final String targetId;
    final SimpleResultCallback callback;
    final ConversationInfoManager manager;

    GetConversationInfoTask(ConversationInfoManager manager, Conversation.ConversationType type, String targetId, SimpleResultCallback callback) {
        this.manager = manager;
        this.type = type;
        this.targetId = targetId;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (manager.version == -1) {
            // 本地无任何设置，需要从服务器请求一次
            manager.fetchConversationInfoListFromServer(manager.version, new ConversationInfoCallback(this));
        } else {
            // Without a database or a matching row, the callback receives null.
            ConversationInfo info = manager.getConversationInfoFromDb(type.getValue(), targetId);
            callback.onSuccess(info);
        }
    }
}
