package com.mivinia.shougangtong.lib.event.pin;

/**
 * Posted on the EventBus when a pin got a new comment; carries the pin's uid.
 */
public class PinCommentEvent {
    private final String pinUid;

    public PinCommentEvent(String pinUid) {
        this.pinUid = pinUid;
    }

    public String getPinUid() {
        return pinUid;
    }
}
