/*
 * Reads a participant status change in a conference from a JSON payload. The payload holds the
 * call id, a ConferenceCallParticipantStatus, and an optional participant id or phone number. The
 * same four fields are carried through an Android Parcel, and the parcel writer and the parcel
 * constructor must keep one field order. encode returns an empty array, so this class only reads
 * payloads and does not produce them.
 */
package com.mivinia.shougangtong.lib.conference.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:CnfPartStatus", flag = 0)
public class ConferenceCallParticipantUpdateMessage extends MessageContent {
    private String callId;
    private String participantId;
    private String participantNumber;
    private ConferenceCallParticipantStatus status;

    /**
     * The bytes are decoded as UTF-8 and then parsed. A JSONException is logged rather than
     * thrown, so fields assigned before the failing step keep their values and the rest stay null.
     */
    public ConferenceCallParticipantUpdateMessage(byte[] data) {
        String key = null;
        try {
            key = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject object = new JSONObject(key);
            // callId and status use opt getters, so a missing key does not throw. The two
            // participant fields are read only when their key is present and otherwise stay null.
            this.callId = object.optString("callId");
            this.status = ConferenceCallParticipantStatus.valueOf(object.optInt("status"));
            if (object.has("participantId"))
                this.participantId = object.optString("participantId");
            if (object.has("participantNumber"))
                this.participantNumber = object.optString("participantNumber");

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

    public String getParticipantId() {
        return participantId;
    }

    public String getParticipantNumber() {
        return participantNumber;
    }

    public ConferenceCallParticipantStatus getStatus() {
        return status;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setParticipantNumber(String participantNumber) {
        this.participantNumber = participantNumber;
    }

    public void setStatus(ConferenceCallParticipantStatus status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callId);
        // Status is written as a boxed Integer or null with writeValue, so a null status survives
        // the round trip. The parcel constructor reads it back with readValue and casts it to
        // Integer.
        dest.writeValue(this.status == null ? null : this.status.getValue());
        dest.writeString(this.participantId);
        dest.writeString(this.participantNumber);
    }

    public ConferenceCallParticipantUpdateMessage() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: callId, status, participantId,
     * participantNumber. Reordering either side shifts every later field.
     */
    protected ConferenceCallParticipantUpdateMessage(Parcel in) {
        this.callId = in.readString();
        Integer statusValue = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = statusValue == null ? null : ConferenceCallParticipantStatus.valueOf(statusValue);
        this.participantId = in.readString();
        this.participantNumber = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ConferenceCallParticipantUpdateMessage> CREATOR = new Parcelable.Creator<ConferenceCallParticipantUpdateMessage>() {
        @Override
        public ConferenceCallParticipantUpdateMessage createFromParcel(Parcel source) {
            return new ConferenceCallParticipantUpdateMessage(source);
        }

        @Override
        public ConferenceCallParticipantUpdateMessage[] newArray(int size) {
            return new ConferenceCallParticipantUpdateMessage[size];
        }
    };
}
