package io.rongcloud.moment.lib.model.repo;

/**
 * Number of unread moment messages.
 */
public class UnreadCountRepo {
    private int count;

    public int getCount() {
        return count;
    }
}
