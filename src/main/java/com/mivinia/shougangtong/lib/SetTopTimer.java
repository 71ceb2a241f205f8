/*
 * A one-shot delay before asking the SDK to set or clear a conversation's top state. ImManager
 * creates it with a 600 ms duration and an equal interval, so onTick does nothing of use and
 * onFinish makes the call through the static client filled in ImManager.initialize. Its fields
 * also identify the request for the result callbacks.
 */
package com.mivinia.shougangtong.lib;

import android.os.CountDownTimer;

import com.mivinia.shougangtong.lib.DebugLog;

import io.rong.imlib.model.Conversation;

class SetTopTimer extends CountDownTimer {

    final ImManager imManager;
    final String targetId;
    final boolean top;
    final Conversation.ConversationType type;

    SetTopTimer(ImManager imManager, long millisInFuture, long countDownInterval, String targetId,
                boolean top, Conversation.ConversationType type) {
        super(millisInFuture, countDownInterval);
        this.imManager = imManager;
        this.targetId = targetId;
        this.top = top;
        this.type = type;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        DebugLog.LogHelper.logError("setConversationToTop,targetId:" + targetId, "isCheck:" + top+" value: start");
        // The requested state in top is sent unchanged; retries reuse the same value.
        ImManager.rongIm.setConversationToTop(type, targetId, top, new SetTopResultCallback(this));
    }
}
