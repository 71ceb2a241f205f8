package io.rongcloud.moment.lib.model;

/**
 * Where the moment message list was opened from.
 */
public enum MomentFrom {
    HISTORY(0),
    UNREAD_MESSAGE(1);

    private final int from;

    MomentFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
