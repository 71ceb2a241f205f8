package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * Command from the server that this account was deactivated; the receiver logs out. It has no
 * fields, so it encodes to an empty JSON object.
 */
@MessageTag(value = "RCE:InactiveCmd", flag = 0)
public class InactiveCommandMessage extends MessageContent {

    public InactiveCommandMessage() {
    }

    public InactiveCommandMessage(byte[] data) {
    }

    protected InactiveCommandMessage(Parcel in) {
    }

    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InactiveCommandMessage> CREATOR = new Parcelable.Creator<InactiveCommandMessage>() {
        @Override
        public InactiveCommandMessage createFromParcel(Parcel source) {
            return new InactiveCommandMessage(source);
        }

        @Override
        public InactiveCommandMessage[] newArray(int size) {
            return new InactiveCommandMessage[size];
        }
    };
}
