/*
 * Completes a resume started by resumeCall. Using the server's status of the conference, it fills
 * the provisional session with members and keeps the session only if this user is among them. It
 * then queues MSG_CALL_STARTED and reports a RESUMED call.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;

import io.rong.imlib.model.Message;

class ResumeCallback extends ConferenceCallStateMachine.RequestCallback<ConferenceCallInfo> {

    final ConferenceCallStateMachine stateMachine;
    final Message message;

    ResumeCallback(ConferenceCallStateMachine state,Message message) {
        // RequestCallback is an inner class, so its constructor receives the enclosing machine
        // through this qualified super call.
        state.super();
        this.stateMachine = state;
        this.message  = message;
    }

    @Override
    public void onSuccess(ConferenceCallInfo info) {
        stateMachine.callSession.addIds(info.getParticipantIds());
        stateMachine.callSession.addNumbers(info.getParticipantNumbers());
        if (!stateMachine.callSession.isParticipant(stateMachine.getCurrentUserId())) {
            stateMachine.callSession = null;
        } else {
            stateMachine.callSession.setHostId(info.getCallId());
            stateMachine.getHandler().sendEmptyMessage(ConferenceCallStateMachine.MSG_CALL_STARTED);
            // The message's sent time stamps both the reported info and the session start that is
            // kept for the log.
            info.setTime(message.getSentTime());
            stateMachine.callSession.setEndTime(message.getSentTime());
            if ( stateMachine.receiveListener != null) {
                stateMachine.receiveListener.onConferenceCallReceived(ConferenceCallReceivedType.RESUMED, info);
            }
        }
    }

    /**
     * Overrides RequestCallback.onError without calling super, so a failed resume only drops the
     * session: no UI error is sent and no MSG_RESET is queued.
     */
    @Override
    public void onError(ConferenceCallErrorCode errorcode) {
       stateMachine.callSession = null;
    }
}
