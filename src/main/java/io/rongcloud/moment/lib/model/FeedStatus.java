/*
 * Maps integer codes 0, 1 and 2 to the feed states NORMAL, DELETED and NO_CHANGE, each with a
 * display string.
 */
package io.rongcloud.moment.lib.model;

public enum FeedStatus {
    NORMAL(0, "normal"),
    DELETED(1, "deleted"),
    NO_CHANGE(2,"no change")
    ;

    private int value;
    private String msg;

    FeedStatus(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    /**
     * Unknown codes, for example 7, fall back to NORMAL rather than null.
     */
    public static FeedStatus getFeedStatus(int value) {
        for (FeedStatus feedStatus : values()) {
            if (value == feedStatus.getValue()) {
                return feedStatus;
            }
        }
        return NORMAL;
    }

    private void setMsg(String msg) {
        this.msg = msg;
    }

    private void setValue(int value) {
        this.value = value;
    }

    public String getMsg() {
        return msg;
    }

    public int getValue() {
        return value;
    }
}
