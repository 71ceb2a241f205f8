package io.rongcloud.moment.lib.model;

/**
 * State of the comment or like a moment message tells of.
 */
public enum HistoryMsgStatus {
    NORMAL(0),
    DELETED(1);

    private final int value;

    HistoryMsgStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
