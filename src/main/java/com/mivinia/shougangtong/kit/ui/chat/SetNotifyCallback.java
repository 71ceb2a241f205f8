/*
 * Handles the IM client's reply to a notification status push made by SetNotifyTask. Both outcomes
 * are logged. A RC_SETTING_SYNC_FAILED error reschedules the same status through the task's
 * activity, which starts a fresh delayed attempt.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class SetNotifyCallback extends RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> {
    final SetNotifyTask task;

    SetNotifyCallback(final SetNotifyTask task){
        this.task = task;
    }
    @Override
    public void onError(RongIMClient.ErrorCode e) {
        LogHelper.logError("setConversationNotificationStatusFailed,targetId:"+ task.targetId,  " value:" + e );
        // Any other error code is only logged, with no retry.
        if (e == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
            task.activity.scheduleSetNotify(task.conversationType, task.targetId, task.notificationStatus);
        }
    }

    @Override
    public void onSuccess(Conversation.ConversationNotificationStatus status) {
        LogHelper.logError("setConversationNotificationStatusSuccess,targetId:"+task.targetId,  " value:" + status.name());
    }
}
