package com.mivinia.shougangtong.lib.conference;

import com.mivinia.shougangtong.lib.net.HttpClientHelper;

/**
 * The conference state machine under the name ConferenceCallManager uses: it takes the request
 * messages (sendMessage) and runs them through ConferenceCallStateMachine's states.
 */
class ConferenceCallHandler extends ConferenceCallStateMachine {
    ConferenceCallHandler(HttpClientHelper httpClientHelper) {
        super(httpClientHelper);
    }
}
