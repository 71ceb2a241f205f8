package io.rongcloud.moment.common.event;

/**
 * Event posted when a like or a comment on a moment arrives.
 */
public class PraiseCommentUpdateEvent {
}
