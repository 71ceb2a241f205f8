/*
 * Handles the IM client's reply to a pin push from SetTopTask and logs the result. Only on
 * RC_SETTING_SYNC_FAILED does it ask the activity to schedule the same pin value again; any other
 * error ends the attempt.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.RongIMClient;

class SetTopCallback extends RongIMClient.ResultCallback<Boolean>{
    final SetTopTask task;

    SetTopCallback(final SetTopTask task){
        this.task = task;
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        LogHelper.logError("setConversationToTopFailed,targetId:"+ task.targetId,  " value:" + e );
        if (e == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
            task.activity.scheduleSetTop(task.conversationType, task.targetId, task.top);
        }
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        LogHelper.logError("setConversationToTopSuccess,targetId:"+ task.targetId,  " value:" + aBoolean);
    }
}
