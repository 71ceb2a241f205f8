package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A new pin was sent to this user. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:Pin", flag = 0)
public class PinMessage extends BasePinNotifyMessage {

    public PinMessage(byte[] data) {
        super(data);
    }

    protected PinMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PinMessage> CREATOR = new Parcelable.Creator<PinMessage>() {
        @Override
        public PinMessage createFromParcel(Parcel source) {
            return new PinMessage(source);
        }

        @Override
        public PinMessage[] newArray(int size) {
            return new PinMessage[size];
        }
    };
}
