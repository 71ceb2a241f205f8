/*
 * Main-thread runnable that delivers one participant status change, already stamped with its
 * message time, to the app listener current when it runs, or drops it when none is set.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;

class ParticipantStatusNotifier implements Runnable{
    final ConferenceCallbackDispatcher dispatcher;
    final ConferenceCallParticipantStatusInfo info;

    ParticipantStatusNotifier(ConferenceCallbackDispatcher c,ConferenceCallParticipantStatusInfo info) {
        dispatcher = c;
        this.info = info;
    }

    @Override
    public void run() {
        if (dispatcher.stateMachine.conferenceListener != null) {
            dispatcher.stateMachine.conferenceListener.onParticipantStatusUpdate(info);
        }
    }
}
