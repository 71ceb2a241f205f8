package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A pin was deleted by its sender. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:PinDeleted", flag = 0)
public class PinDeletedMessage extends BasePinNotifyMessage {

    public PinDeletedMessage(byte[] data) {
        super(data);
    }

    protected PinDeletedMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PinDeletedMessage> CREATOR = new Parcelable.Creator<PinDeletedMessage>() {
        @Override
        public PinDeletedMessage createFromParcel(Parcel source) {
            return new PinDeletedMessage(source);
        }

        @Override
        public PinDeletedMessage[] newArray(int size) {
            return new PinDeletedMessage[size];
        }
    };
}
