/*
 * Lists three end reasons, each with a fixed int code from 1 to 3, and maps an int code back to
 * its constant.
 */
package com.mivinia.shougangtong.lib.conference.model;

public enum ConferenceCallEndReason {
    INITIATOR_STOP(1),
    ALL_HANG_UP(2),
    TIME_OUT(3);

    private int value;

    ConferenceCallEndReason(int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String) with a linear scan over the codes; any unmatched
     * code, such as 0 or 4, falls back to INITIATOR_STOP instead of throwing.
     */
    public static ConferenceCallEndReason valueOf(int v) {
        for (ConferenceCallEndReason r : ConferenceCallEndReason.values()) {
            if (v == r.value)
                return r;
        }

        return INITIATOR_STOP;
    }
}
