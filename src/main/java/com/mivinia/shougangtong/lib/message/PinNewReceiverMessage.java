/*
 * Defines the new-receiver pin notice; decoding, encoding and parceling of pinUid and extra are
 * all inherited from BasePinNotifyMessage, so this class adds only its tag, constructors and
 * CREATOR.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * Receivers were added to a pin. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:PinNewReceiver", flag = 0)
public class PinNewReceiverMessage extends BasePinNotifyMessage {

    public PinNewReceiverMessage(byte[] data) {
        super(data);
    }

    protected PinNewReceiverMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds the message from a Parcel; the base constructor reads pinUid then extra, matching
     * writeToParcel.
     */
    public static final Parcelable.Creator<PinNewReceiverMessage> CREATOR = new Parcelable.Creator<PinNewReceiverMessage>() {
        @Override
        public PinNewReceiverMessage createFromParcel(Parcel source) {
            return new PinNewReceiverMessage(source);
        }

        @Override
        public PinNewReceiverMessage[] newArray(int size) {
            return new PinNewReceiverMessage[size];
        }
    };
}
