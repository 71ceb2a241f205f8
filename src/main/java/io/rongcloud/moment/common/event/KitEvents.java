package io.rongcloud.moment.common.event;

/**
 * Events the moments screens post on the event bus.
 */
public class KitEvents {
    /** The unread moment messages have all been read. */
    public static class UnreadCountResetEvent {
    }
}
