/*
 * Tells whether a conference call was newly received (0) or resumed (1). valueOf(int) returns the
 * matching constant and treats any other code as RECEIVED, so there is no unknown case.
 */
package com.mivinia.shougangtong.lib.conference;

public enum ConferenceCallReceivedType {
    RECEIVED(0),
    RESUMED(1);

    private int code;

    private ConferenceCallReceivedType(int code) {
        this.code = code;
    }

    public int getValue() {
        return this.code;
    }

    public static ConferenceCallReceivedType valueOf(int code) {
        for (ConferenceCallReceivedType st : ConferenceCallReceivedType.values()) {
            if (code == st.getValue()) {
                return st;
            }
        }
        return RECEIVED;
    }
}
