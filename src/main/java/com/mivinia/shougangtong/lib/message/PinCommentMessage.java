package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A pin got a new comment. Carries only the pin's uid; neither stored nor counted as unread.
 */
@MessageTag(value = "RCE:PinComment", flag = 0)
public class PinCommentMessage extends BasePinNotifyMessage {

    public PinCommentMessage(byte[] data) {
        super(data);
    }

    protected PinCommentMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PinCommentMessage> CREATOR = new Parcelable.Creator<PinCommentMessage>() {
        @Override
        public PinCommentMessage createFromParcel(Parcel source) {
            return new PinCommentMessage(source);
        }

        @Override
        public PinCommentMessage[] newArray(int size) {
            return new PinCommentMessage[size];
        }
    };
}
