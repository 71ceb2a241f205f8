/*
 * Holds one pending notification status change for a conversation. When its countdown finishes,
 * onFinish sends the change to the IM client with a SetNotifyCallback wrapping this task. The
 * callback can then retry with the same activity, target and status.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import com.mivinia.shougangtong.kit.ui.util.CountDown;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.model.Conversation;

class SetNotifyTask implements CountDown.CountdownListener{
    /**
     * The callback uses this activity to reschedule, so a pending push keeps the activity
     * reachable until the push completes.
     */
    final ChatDetailActivity activity;
    final String targetId;
    final Conversation.ConversationType conversationType;
    final Conversation.ConversationNotificationStatus notificationStatus;
    SetNotifyTask(final ChatDetailActivity activity, final String targetId, final Conversation.ConversationType conversationType, final Conversation.ConversationNotificationStatus status){
        this.activity = activity;
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.notificationStatus = status;
    }

    @Override
    public void onFinish() {
        LogHelper.logError("setConversationNotificationStatus,targetId:"+targetId  , " value: start" );
        ImManager.rongIm.setConversationNotificationStatus(conversationType, targetId
                , notificationStatus, new SetNotifyCallback(SetNotifyTask.this));
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
