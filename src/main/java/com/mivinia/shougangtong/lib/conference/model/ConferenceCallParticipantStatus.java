/*
 * Lists the states a conference participant can be in, each with an int code from -1 to 11, and
 * converts a code back to its constant.
 */
package com.mivinia.shougangtong.lib.conference.model;

public enum ConferenceCallParticipantStatus {
    NONE(-1),
    DIALING(0), // 拨号中
    CONNECTED(1), // 建立连接
    NOT_ANSWERED(2), // 未接听
    DENIED(3), // 拒绝
    POWER_OFF(4),  // 关机
    OUT_OF_SERVICE(5), // 停机
    QUIT(6), // 退出
    MUTE(7), // 静音
    HANG_UP(8), // 挂断
    BUSY(9), //占线
    RINGING(10), //振铃
    UN_MUTE(11); // 取消静音

    /**
     * This field is package-private, so classes in this package can read the code directly without
     * calling getValue.
     */
    int value;

    ConferenceCallParticipantStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants linearly; a code with no match, such as 12, returns NONE, the same
     * constant that the code -1 yields.
     */
    public static ConferenceCallParticipantStatus valueOf(int v) {
        for (ConferenceCallParticipantStatus s : ConferenceCallParticipantStatus.values()) {
            if (v == s.value) {
                return s;
            }
        }

        return NONE;
    }
}
