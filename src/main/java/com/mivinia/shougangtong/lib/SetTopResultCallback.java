/*
 * Receives the result of a top change started by SetTopTimer. A settings-sync failure schedules
 * the same change again through ImManager, another 600 ms later, with no cap on the number of
 * retries. Other errors are only logged. On success, the conversation is fetched and handed to
 * SetTopConversationCallback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.DebugLog;

import io.rong.imlib.RongIMClient;

class SetTopResultCallback extends RongIMClient.ResultCallback<Boolean> {

    final SetTopTimer timer;

    SetTopResultCallback(SetTopTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        DebugLog.LogHelper.logError("setConversationToTopFailed,targetId:" + timer.targetId, "isCheck:" + timer.top+" value:"+errorCode);
        // Only RC_SETTING_SYNC_FAILED leads to a retry.
        if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
            timer.imManager.scheduleConversationTop(timer.type, timer.targetId, timer.top);
        }
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        DebugLog.LogHelper.logError("setConversationToTopSuccess,targetId:" + timer.targetId, "isCheck:" + timer.top+" value:"+aBoolean);
        ImManager.rongIm.getConversation(timer.type, timer.targetId, new SetTopConversationCallback(this));
    }
}
