/*
 * Defines the pin-confirm notice; decoding, encoding and parceling of pinUid and extra are all
 * inherited from BasePinNotifyMessage, so this class adds only its tag, constructors and CREATOR.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A receiver confirmed a pin. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:PinConfirm", flag = 0)
public class PinConfirmMessage extends BasePinNotifyMessage {

    public PinConfirmMessage(byte[] data) {
        super(data);
    }

    protected PinConfirmMessage(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds the message through the Parcel constructor, which reads pinUid then extra.
     */
    public static final Parcelable.Creator<PinConfirmMessage> CREATOR = new Parcelable.Creator<PinConfirmMessage>() {
        @Override
        public PinConfirmMessage createFromParcel(Parcel source) {
            return new PinConfirmMessage(source);
        }

        @Override
        public PinConfirmMessage[] newArray(int size) {
            return new PinConfirmMessage[size];
        }
    };
}
