/*
 * Main-thread runnable that tells the current app listener, if one is set, that a conference start
 * request succeeded.
 */
package com.mivinia.shougangtong.lib.conference;

class StartingNotifier implements Runnable{
    final ConferenceCallbackDispatcher dispatcher;

    StartingNotifier(ConferenceCallbackDispatcher c) {
        dispatcher = c;
    }

    @Override
    public void run() {
        if (dispatcher.stateMachine.conferenceListener != null) {
            dispatcher.stateMachine.conferenceListener.onConferenceCallStarting();
        }
    }
}
