/*
 * Distinguishes internal participants (0) from external ones (1). valueOf(int) returns the
 * constant with a matching code and falls back to INTERNAL for any other value, so unknown codes
 * count as internal.
 */
package com.mivinia.shougangtong.lib.conference;

public enum ConferenceCallParticipantType {
    INTERNAL(0),
    EXTERNAL(1);

    private int code;

    private ConferenceCallParticipantType(int code) {
        this.code = code;
    }

    public int getValue() {
        return this.code;
    }

    public static ConferenceCallParticipantType valueOf(int code) {
        for (ConferenceCallParticipantType st : ConferenceCallParticipantType.values()) {
            if (code == st.getValue()) {
                return st;
            }
        }
        return INTERNAL;
    }
}
