/*
 * Reads a conference status update from JSON: the call id, a ConferenceCallStatus taken from the
 * "type" key, and an optional initiator and end reason. It also reads optional lists of
 * participant ids and phone numbers. The parcel methods copy all six fields in a fixed order that
 * the writer and the reader must share. encode returns an empty array, so the class only reads
 * updates.
 */
package com.mivinia.shougangtong.lib.conference.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallStatus;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:CnfStatus", flag = 0)
public class ConferenceCallUpdateMessage extends MessageContent {
    private String callId;
    private String initiator;
    private List<String> participantIds;
    private List<String> participantNumbers;
    private ConferenceCallStatus status;
    /**
     * This default stays in effect unless the JSON carries an endReason key; the parcel
     * constructor also overwrites it.
     */
    private ConferenceCallEndReason endReason = ConferenceCallEndReason.INITIATOR_STOP;

    public ConferenceCallUpdateMessage(byte[] data) {
        String key = null;
        try {
            key = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject object = new JSONObject(key);
            this.callId = object.optString("callId");
            // Status comes from the "type" key, not "status". optInt keeps a missing key from
            // throwing.
            this.status = ConferenceCallStatus.valueOf(object.optInt("type"));
            if (object.has("initiator"))
                this.initiator = object.optString("initiator");
            if (object.has("endReason"))
                this.endReason = ConferenceCallEndReason.valueOf(object.optInt("endReason"));
            // A list is created only when its key exists, so a null list means the key was absent
            // and an empty list means an empty array. Each element is cast to String as it is
            // added.
            if (object.has("participantIds")) {
                this.participantIds = new ArrayList<>();
                JSONArray ids = object.getJSONArray("participantIds");
                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        participantIds.add((String) ids.get(i));
                    }
                }
            }

            if (object.has("participantNumbers")) {
                this.participantNumbers = new ArrayList<>();
                JSONArray numbers = object.getJSONArray("participantNumbers");
                if (numbers != null) {
                    for (int i = 0; i < numbers.length(); i++) {
                        participantNumbers.add((String) numbers.get(i));
                    }
                }
            }

        } catch (JSONException e) {
            // Fields parsed before the error keep their values, so a partly parsed update can be
            // returned.
            LogHelper.logVerbose("ConferenceCallUpdateMessage","JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public String getCallId() {
        return callId;
    }

    public ConferenceCallEndReason getEndReason() {
        return endReason;
    }

    public String getInitiator() {
        return initiator;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public List<String> getParticipantNumbers() {
        return participantNumbers;
    }

    public ConferenceCallStatus getStatus() {
        return status;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setEndReason(ConferenceCallEndReason endReason) {
        this.endReason = endReason;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }

    public void setParticipantNumbers(List<String> participantNumbers) {
        this.participantNumbers = participantNumbers;
    }

    public void setStatus(ConferenceCallStatus status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callId);
        dest.writeString(this.initiator);
        // A presence byte precedes status: 0 means null with no int following, and 1 means the
        // status value follows. For example, a null status writes just the byte 0, and the reader
        // then skips the int.
        dest.writeByte(this.status == null ? (byte) 0 : (byte) 1);
        if (this.status != null)
            dest.writeInt(this.status.getValue());
        // endReason is always written as an int, matching the unconditional read in the parcel
        // constructor.
        dest.writeInt(this.endReason.getValue());
        // Both lists use writeList, and the parcel constructor reads them back in the same order
        // with readArrayList and the String class loader.
        dest.writeList(this.participantIds);
        dest.writeList(this.participantNumbers);
    }

    public ConferenceCallUpdateMessage() {
    }

    /**
     * Reads must follow writeToParcel's order: callId, initiator, presence byte with optional
     * status, endReason, participantIds, participantNumbers.
     */
    protected ConferenceCallUpdateMessage(Parcel in) {
        this.callId = in.readString();
        this.initiator = in.readString();
        this.status = in.readByte() == 0 ? null : ConferenceCallStatus.valueOf(in.readInt());
        this.endReason = ConferenceCallEndReason.valueOf(in.readInt());
        this.participantIds = in.readArrayList(String.class.getClassLoader());
        this.participantNumbers = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ConferenceCallUpdateMessage> CREATOR = new Parcelable.Creator<ConferenceCallUpdateMessage>() {
        @Override
        public ConferenceCallUpdateMessage createFromParcel(Parcel source) {
            return new ConferenceCallUpdateMessage(source);
        }

        @Override
        public ConferenceCallUpdateMessage[] newArray(int size) {
            return new ConferenceCallUpdateMessage[size];
        }
    };
}
