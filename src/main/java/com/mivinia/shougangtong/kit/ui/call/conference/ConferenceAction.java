/*
 * Lists the ways a device enters a conference call, each with a numeric value and a name equal to
 * the constant's own name; valueOf(int) maps a stored number back to its constant.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

public enum  ConferenceAction {
    /**
     * 不操作
     */
    NONE(-1, "NONE"),
    /**
     * 作为发起方发起会议行为
     */
    ACTION_CONFERENCE_INITIATOR(1, "ACTION_CONFERENCE_INITIATOR"),
    /**
     * 作为接收方收到邀请
     */
    ACTION_CONFERENCE_ACCEPTOR(2, "ACTION_CONFERENCE_ACCEPTOR"),
    /**
     * 恢复单人会见创建多方会议
     */
    ACTION_CONFERENCE_RESUME(3, "ACTION_CONFERENCE_RESUME"),
    /**
     * 收到邀请恢复单人会议为多方会议
     */
    ACTION_CONFERENCE_RECEIVED_RESUME(4, "ACTION_CONFERENCE_RECEIVED_RESUME");

    int value;
    String msg;

    private ConferenceAction(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public String getName() {
        return msg;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches all constants in turn. An unmatched number such as 7 yields NONE instead of an
     * exception, while valueOf(3) gives ACTION_CONFERENCE_RESUME.
     */
    public static ConferenceAction valueOf(int action) {
        for (ConferenceAction e : values()) {
            if (action == e.value) {
                return e;
            }
        }
        return NONE;
    }
}
