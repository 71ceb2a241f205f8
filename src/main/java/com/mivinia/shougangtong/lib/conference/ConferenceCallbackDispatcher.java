/*
 * Forwards each UI event from the state machine to the app on the main thread. Each listener
 * method wraps its arguments in a small notifier runnable and posts it with postToMain. The
 * notifier reads stateMachine.conferenceListener only when it runs, so whichever listener is set
 * at delivery time receives the event, and a null listener drops it.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;

class ConferenceCallbackDispatcher implements ConferenceCallListener {
    /**
     * Gives the notifiers access to the current app listener.
     */
    final ConferenceCallStateMachine stateMachine;

    ConferenceCallbackDispatcher(ConferenceCallStateMachine machine) {
        stateMachine = machine;
    }

    @Override
    public void onConferenceCallConnected(ConferenceCallInfo callInfo) {
        stateMachine.postToMain(new ConnectedNotifier(this,callInfo));
    }

    @Override
    public void onConferenceCallStarting() {
        stateMachine.postToMain(new StartingNotifier(this));
    }

    @Override
    public void onConferenceCallTerminate(ConferenceCallEndReason reason) {
        stateMachine.postToMain(new TerminateNotifier(this,reason));
    }

    @Override
    public void onParticipantStatusUpdate(ConferenceCallParticipantStatusInfo participantStatusInfo) {
        stateMachine.postToMain(new ParticipantStatusNotifier(this,participantStatusInfo));
    }

    @Override
    public void onError(ConferenceCallOperation operation, ConferenceCallErrorCode errorCode) {
        stateMachine.postToMain(new ErrorNotifier(this,operation,errorCode));
    }
}
