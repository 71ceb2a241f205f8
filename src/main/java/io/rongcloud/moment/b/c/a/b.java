package io.rongcloud.moment.b.c.a;

/**
 * Event posted when a like or a comment on a moment arrives.
 */
public class b {
}
