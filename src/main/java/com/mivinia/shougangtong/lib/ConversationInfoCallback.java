/*
 * Finishes a GetConversationInfoTask after its server fetch. A failure goes to the task's
 * callback, and on success the delivered list is ignored and the one conversation's settings are
 * read from the local table by type and target id.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.ConversationInfo;

import java.util.List;

class ConversationInfoCallback extends SimpleResultCallback<List<ConversationInfo>> {
    final GetConversationInfoTask task;

    ConversationInfoCallback(GetConversationInfoTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
        task.callback.onFailOnUiThread(rceErrorCode);
    }

    @Override
    public void onSuccessOnUiThread(List<ConversationInfo> conversationInfos) {
        ConversationInfo info = task.manager.getConversationInfoFromDb(task.type.getValue(), task.targetId);
        task.callback.onSuccess(info);
    }
}
