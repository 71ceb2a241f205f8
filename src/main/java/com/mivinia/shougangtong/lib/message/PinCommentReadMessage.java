package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * The comments of a pin were read on another device of this user. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:PinCommentRead", flag = 0)
public class PinCommentReadMessage extends BasePinNotifyMessage {

    public PinCommentReadMessage(byte[] data) {
        super(data);
    }

    protected PinCommentReadMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PinCommentReadMessage> CREATOR = new Parcelable.Creator<PinCommentReadMessage>() {
        @Override
        public PinCommentReadMessage createFromParcel(Parcel source) {
            return new PinCommentReadMessage(source);
        }

        @Override
        public PinCommentReadMessage[] newArray(int size) {
            return new PinCommentReadMessage[size];
        }
    };
}
