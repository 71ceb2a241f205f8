/*
 * Main-thread runnable that hands a connected-call snapshot to whichever app listener is set when
 * it runs, and does nothing if none is set.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;

class ConnectedNotifier implements Runnable{
    final ConferenceCallbackDispatcher dispatcher;
    final ConferenceCallInfo callInfo;

    ConnectedNotifier(ConferenceCallbackDispatcher c,ConferenceCallInfo callInfo) {
        dispatcher = c;
        this.callInfo = callInfo;
    }

    @Override
    public void run() {
        if (dispatcher.stateMachine.conferenceListener != null) {
            dispatcher.stateMachine.conferenceListener.onConferenceCallConnected(callInfo);
        }
    }

}
