/*
 * Last step of a timed top change. After the top state is set, the conversation is fetched again
 * and the outcome is only logged. The target id and requested state are read from the timer behind
 * the SetTopResultCallback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.DebugLog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class SetTopConversationCallback extends RongIMClient.ResultCallback<Conversation> {

    final SetTopResultCallback resultCallback;

    SetTopConversationCallback(SetTopResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        DebugLog.LogHelper.logError("setConversationToTopSuccess,targetId:" + resultCallback.timer.targetId, "isCheck:" + resultCallback.timer.top+" value:"+"");
    }

    @Override
    public void onSuccess(Conversation conversation) {
        DebugLog.LogHelper.logError("setConversationToTopSuccess,targetId:" + resultCallback.timer.targetId, "isCheck:" + resultCallback.timer.top+" value:"+"");
    }
}
