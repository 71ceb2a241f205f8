/*
 * Callback for an incoming or resumed conference call, given the call's info and which case
 * applies.
 */
package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;

public interface ConferenceCallReceivedListener {
    public void onConferenceCallReceived(ConferenceCallReceivedType type, ConferenceCallInfo info);

}
