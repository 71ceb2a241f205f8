/*
 * Main-thread runnable that passes a closed conference's end reason to the app listener set when
 * it runs, and drops it when no listener is set.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;

class TerminateNotifier implements Runnable{
    final ConferenceCallbackDispatcher dispatcher;
    final ConferenceCallEndReason reason;

    TerminateNotifier(ConferenceCallbackDispatcher c,ConferenceCallEndReason reason) {
        dispatcher = c;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (dispatcher.stateMachine.conferenceListener != null) {
            dispatcher.stateMachine.conferenceListener.onConferenceCallTerminate(reason);
        }
    }
}
