/*
 * Carries one presence change between the JSON bytes of the message and an Android Parcel. The
 * byte constructor and encode mirror each other on the keys type, targetId, title, value and
 * updateDt. writeToParcel and the Parcel constructor must keep the same field order, since a
 * Parcel is read back by position. The getters only expose the fields, and nothing here interprets
 * the status text.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's presence changed on one platform: targetId is the user, title the platform
 * (LoginStatus.LOGIN_PLATFORM_*), value the status text ("online", "offline", "busy", "leave")
 * and updateDt when it changed. A status message: neither stored nor counted.
 */
@MessageTag(value = "RCE:PresenceNtfy", flag = 16)
public class PresenceNotificationMessage extends MessageContent {
    private static final String TAG = "PresenceNtfyMsg";

    /**
     * Decoded and re-encoded as given; its meaning is not checked here.
     */
    private int type;
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    /**
     * A payload that is not JSON leaves the strings null and the numbers 0.
     */
    public PresenceNotificationMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            this.type = jsonObj.optInt("type");
            this.targetId = jsonObj.optString("targetId", null);
            this.title = jsonObj.optString("title", null);
            this.value = jsonObj.optString("value", null);
            // optLong gives 0 when updateDt is missing or not a number.
            this.updateDt = jsonObj.optLong("updateDt");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads in the exact order writeToParcel writes: type, targetId, title, value, updateDt.
     * Adding a field means changing both methods.
     */
    protected PresenceNotificationMessage(Parcel in) {
        this.type = in.readInt();
        this.targetId = in.readString();
        this.title = in.readString();
        this.value = in.readString();
        this.updateDt = in.readLong();
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public String getValue() {
        return value;
    }

    @Override
    public byte[] encode() {
        // putOpt skips null strings, so a null field is left out of the JSON and decodes back to
        // null; type and updateDt are always written, so 0 round-trips as 0.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", this.type);
            jsonObj.putOpt("targetId", this.targetId);
            jsonObj.putOpt("title", this.title);
            jsonObj.putOpt("value", this.value);
            jsonObj.put("updateDt", this.updateDt);
        } catch (JSONException e) {
            // On failure the object built so far is still returned as bytes.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.targetId);
        dest.writeString(this.title);
        dest.writeString(this.value);
        dest.writeLong(this.updateDt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PresenceNotificationMessage> CREATOR = new Parcelable.Creator<PresenceNotificationMessage>() {
        @Override
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source);
        }

        @Override
        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}
