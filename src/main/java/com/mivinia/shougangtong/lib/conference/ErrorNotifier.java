/*
 * Main-thread runnable that delivers an error, together with the operation it belongs to, to the
 * app listener current when it runs; with no listener set, the error is dropped.
 */
package com.mivinia.shougangtong.lib.conference;

class ErrorNotifier implements Runnable{
    final ConferenceCallbackDispatcher dispatcher;
    final ConferenceCallOperation operation;
    final ConferenceCallErrorCode code;

    ErrorNotifier(ConferenceCallbackDispatcher c,ConferenceCallOperation operation,ConferenceCallErrorCode code) {
        dispatcher = c;
        this.operation = operation;
        this.code = code;
    }

    @Override
    public void run() {
        if (dispatcher.stateMachine.conferenceListener != null) {
            dispatcher.stateMachine.conferenceListener.onError(operation,code);
        }
    }
}
