/*
 * Enumerates conference call error codes, each pairing a numeric value with a short message text.
 * The static valueOf(int) overload, separate from the enum's own valueOf(String), scans values()
 * in declaration order and returns the constant whose getValue() matches. Any code not listed,
 * such as 0 or 11508, maps to UNKNOWN.
 */
package com.mivinia.shougangtong.lib.conference;

public enum ConferenceCallErrorCode {
    UNKNOWN(-1, "unknown"),
    NO_PARTICIPANT(11500, "No participant"),
    GROUP_NOT_EXIST(11501, "group not exist"),
    MEMBER_BUSY(11502, "member busy"),
    CONFERENCE_NOT_EXIST(11503, "conference not exist"),
    OPERATION_NOT_ALLOWED(11504, "operation not allowed"),
    MEMBER_NOT_IN_CONFERENCE(11505, "member not in conference"),
    MEMBER_NOT_IN_GROUP(11506, "member not in group"),
    REMOTE_ERROR(11507, "remote error");

    private int code;

    private String msg;

    private ConferenceCallErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

    public int getValue() {
        return this.code;
    }

    public static ConferenceCallErrorCode valueOf(int code) {
        for (ConferenceCallErrorCode st : ConferenceCallErrorCode.values()) {
            if (code == st.getValue()) {
                return st;
            }
        }
        return UNKNOWN;
    }
}
