/*
 * Holds only the call id of a received conference ping. The id is parsed from UTF-8 JSON bytes and
 * carried through an Android Parcel as a single string. encode returns an empty array, so the
 * class only reads pings.
 */
package com.mivinia.shougangtong.lib.conference.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:CnfPing", flag = 16)
public class ConferenceCallPingMessage extends MessageContent {
    private String callId;

    /**
     * A malformed payload is logged rather than thrown, which leaves callId null.
     */
    public ConferenceCallPingMessage(byte[] data) {
        String key = null;
        try {
            key = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject object = new JSONObject(key);
            // optString means a missing callId key does not raise a JSONException.
            this.callId = object.optString("callId");
        } catch (JSONException e) {
            LogHelper.logVerbose("ConferenceCallParticipantUpdateMessage","JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only callId is parcelled, and the Parcel constructor reads that one string back.
        dest.writeString(this.callId);
    }

    public ConferenceCallPingMessage() {
    }

    protected ConferenceCallPingMessage(Parcel in) {
        this.callId = in.readString();
    }

    public static final Parcelable.Creator<ConferenceCallPingMessage> CREATOR = new Parcelable.Creator<ConferenceCallPingMessage>() {
        @Override
        public ConferenceCallPingMessage createFromParcel(Parcel source) {
            return new ConferenceCallPingMessage(source);
        }

        @Override
        public ConferenceCallPingMessage[] newArray(int size) {
            return new ConferenceCallPingMessage[size];
        }
    };
}
