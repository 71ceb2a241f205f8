package com.mivinia.shougangtong.lib.event.pin;

/**
 * Posted on the EventBus when a pin was confirmed by the user; carries the pin's uid.
 */
public class PinConfirmedEvent {
    private final String pinUid;

    public PinConfirmedEvent(String pinUid) {
        this.pinUid = pinUid;
    }

    public String getPinUid() {
        return pinUid;
    }
}
