/*
 * Names the conference operation an error refers to, with codes CREATE 0, ADD 1 and REMOVE 2.
 * valueOf(int) returns the matching constant, and any other code, including -1, yields NONE.
 */
package com.mivinia.shougangtong.lib.conference;

public enum ConferenceCallOperation {
    NONE(-1),
    CREATE(0),
    ADD(1),
    REMOVE(2);

    private int code;

    private ConferenceCallOperation(int code) {
        this.code = code;
    }

    public int getValue() {
        return this.code;
    }

    public static ConferenceCallOperation valueOf(int code) {
        for (ConferenceCallOperation st : ConferenceCallOperation.values()) {
            if (code == st.getValue()) {
                return st;
            }
        }
        return NONE;
    }
}
