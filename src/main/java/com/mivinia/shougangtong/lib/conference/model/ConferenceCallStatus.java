/*
 * Three call states with int codes 0 to 2, plus a lookup from a code to its constant.
 */
package com.mivinia.shougangtong.lib.conference.model;

public enum ConferenceCallStatus {
    CLOSED(0),
    INITIATING(1),
    UPDATE(2); //更新

    private int value;

    ConferenceCallStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any unknown code, such as 3 or -1, maps to CLOSED.
     */
    public static ConferenceCallStatus valueOf(int v) {
        for (ConferenceCallStatus s : ConferenceCallStatus.values()) {
            if (v == s.value)
                return s;
        }
        return CLOSED;
    }
}
