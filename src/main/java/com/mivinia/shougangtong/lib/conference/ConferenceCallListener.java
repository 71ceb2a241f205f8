/*
 * Callback contract for a conference call's lifecycle: connection with its info, a starting
 * notice, termination with an end reason, per-participant status changes, and an error tied to the
 * operation that failed. ConferenceCallManager.addListener hands an implementation to its handler.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;

public interface ConferenceCallListener {
    public void onConferenceCallConnected(ConferenceCallInfo info);

    public void onConferenceCallStarting();

    public void onConferenceCallTerminate(ConferenceCallEndReason reason);

    public void onParticipantStatusUpdate(ConferenceCallParticipantStatusInfo info);

    public void onError(ConferenceCallOperation operation, ConferenceCallErrorCode errorCode);

}
