/*
 * One pending pin change for a conversation, run when its countdown ends. onFinish logs the start
 * and calls setConversationToTop with a SetTopCallback built from this task. The callback reads
 * the task's fields for logging and for rescheduling after a sync failure.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import com.mivinia.shougangtong.kit.ui.util.CountDown;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.model.Conversation;

class SetTopTask implements CountDown.CountdownListener{
    final ChatDetailActivity activity;
    final String targetId;
    final Conversation.ConversationType conversationType;
    final boolean top;

    SetTopTask(final ChatDetailActivity activity, final String targetId, final Conversation.ConversationType conversationType, final boolean top){
        this.activity = activity;
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.top = top;
    }

    @Override
    public void onFinish() {
        LogHelper.logError("setConversationToTop,targetId:"+targetId,  " value: start");
        ImManager.rongIm.setConversationToTop(conversationType, targetId, top, new SetTopCallback(SetTopTask.this));
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
