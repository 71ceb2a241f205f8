/*
 * Describes one conference participant: user id, display name, internal or external type, a time
 * value and a status. The status is kept as its int code so it can go straight into a Parcel, and
 * it is turned back into the enum on each read. The type is reconciled with the user id when it is
 * read. writeToParcel and the Parcel constructor carry the same five fields in the same order,
 * which lets the record cross process boundaries.
 */
package com.mivinia.shougangtong.lib.conference.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.conference.ConferenceCallParticipantType;

public class ConferenceCallParticipantStatusInfo implements Parcelable {

    @SerializedName(value = "user_id")
    private String userId;

    private String displayName;
    private ConferenceCallParticipantType type = ConferenceCallParticipantType.INTERNAL;
    private long time;

    /**
     * Raw status code. getStatus maps unknown codes to NONE, and an unset field holds 0, which
     * reads back as DIALING rather than NONE.
     */
    private int status;

    /**
     * The argument must be non-null, because its code is read at once.
     */
    public void setStatus(ConferenceCallParticipantStatus status) {
        this.status = status.getValue();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public ConferenceCallParticipantStatus getStatus() {
        return ConferenceCallParticipantStatus.valueOf(this.status);
    }

    /**
     * Repairs the stored type on read: a null type, or INTERNAL paired with an empty user id, is
     * recomputed from the id and saved back. For example, a record from the two-argument
     * constructor with a null id reports EXTERNAL here. An EXTERNAL type with a non-empty id is
     * left unchanged.
     */
    public ConferenceCallParticipantType getType() {
        if (type == null || (type.equals(ConferenceCallParticipantType.INTERNAL) && TextUtils.isEmpty(userId)))
            type = TextUtils.isEmpty(userId) ? ConferenceCallParticipantType.EXTERNAL : ConferenceCallParticipantType.INTERNAL;
        return type;
    }

    public void setType(ConferenceCallParticipantType type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ConferenceCallParticipantStatusInfo() {
    }

    /**
     * Sets INTERNAL without looking at userId; getType later switches it to EXTERNAL if the id is
     * null or empty.
     */
    public ConferenceCallParticipantStatusInfo(String userId, ConferenceCallParticipantStatus status) {
        this.userId = userId;
        this.type = ConferenceCallParticipantType.INTERNAL;
        this.status = status.getValue();
    }

    public ConferenceCallParticipantStatusInfo(String userId, String displayName, ConferenceCallParticipantStatus status) {
        this.userId = userId;
        this.displayName = displayName;
        // Here the type follows the id: a null or empty id gives EXTERNAL, anything else gives
        // INTERNAL.
        type = TextUtils.isEmpty(userId) ? ConferenceCallParticipantType.EXTERNAL : ConferenceCallParticipantType.INTERNAL;
        this.status = status.getValue();
    }

    public ConferenceCallParticipantStatusInfo(String userId, String displayName, ConferenceCallParticipantStatus status, long time) {

        this(userId, displayName, status);
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is userId, displayName, status, type code, time. It must match the reads
        // in the Parcel constructor, or values land in the wrong fields.
        dest.writeString(this.userId);
        dest.writeString(this.displayName);
        dest.writeInt(this.status);
        // Reads the raw type field rather than calling getType, so no repair happens here and the
        // field must be non-null at this point.
        dest.writeInt(this.type.getValue());
        dest.writeLong(this.time);
    }

    public ConferenceCallParticipantStatusInfo(Parcel in) {
        this.userId = in.readString();
        this.displayName = in.readString();
        this.status = in.readInt();
        this.type = ConferenceCallParticipantType.valueOf(in.readInt());
        this.time = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, and arrays of them, from a
     * Parcel; each instance is built through the Parcel constructor.
     */
    public static final Parcelable.Creator<ConferenceCallParticipantStatusInfo> CREATOR = new Parcelable.Creator<ConferenceCallParticipantStatusInfo>() {
        @Override
        public ConferenceCallParticipantStatusInfo createFromParcel(Parcel source) {
            return new ConferenceCallParticipantStatusInfo(source);
        }

        @Override
        public ConferenceCallParticipantStatusInfo[] newArray(int size) {
            return new ConferenceCallParticipantStatusInfo[size];
        }
    };
}
