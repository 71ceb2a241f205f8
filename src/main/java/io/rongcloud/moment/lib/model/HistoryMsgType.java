/*
 * Two kinds, each tied to a fixed int that getValue returns: COMMENT 1, LIKE 2.
 */
package io.rongcloud.moment.lib.model;

/**
 * Kind of a moment message.
 */
public enum HistoryMsgType {
    COMMENT(1),
    LIKE(2);

    private final int value;

    HistoryMsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
