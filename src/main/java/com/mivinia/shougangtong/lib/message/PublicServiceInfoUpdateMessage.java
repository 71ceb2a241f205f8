/*
 * Holds one public-service update and converts it between JSON bytes and an Android Parcel.
 * infoType is kept as the raw int and mapped to InfoType only in getInfoType, so a code this build
 * does not know is still carried through encode and parceling unchanged. Which of enable and
 * action matters depends on that type; the class itself fills and returns both regardless.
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
 * Notice that a public service (targetId) changed: PUBLIC_SERVICE_STATE carries whether it is now
 * enabled, PUBLIC_SERVICE_CHANGE whether it was added for ("add") or removed from ("del") this
 * user.
 */
@MessageTag(value = "RCE:PubSrvUpdate", flag = 0)
public class PublicServiceInfoUpdateMessage extends MessageContent {
    private static final String TAG = "PubSrvUpdateMsg";

    public enum InfoType {
        PUBLIC_SERVICE_STATE(1),
        PUBLIC_SERVICE_CHANGE(2);

        private int value;

        InfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that names no info type.
         */
        public static InfoType valueOf(int value) {
            for (InfoType type : InfoType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private String targetId;
    private int infoType;
    private boolean enable;
    private String action;

    /**
     * A payload that is not JSON leaves the strings null, enable false and the type unknown.
     */
    public PublicServiceInfoUpdateMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            this.targetId = jsonObj.optString("targetId", null);
            // A missing infoType reads as 0, which maps to no InfoType.
            this.infoType = jsonObj.optInt("infoType");
            // optBoolean yields false when enable is absent.
            this.enable = jsonObj.optBoolean("enable");
            this.action = jsonObj.optString("action", null);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    protected PublicServiceInfoUpdateMessage(Parcel in) {
        this.targetId = in.readString();
        this.infoType = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel; any
        // other int reads as false.
        this.enable = in.readInt() == 1;
        this.action = in.readString();
    }

    public String getAction() {
        return action;
    }

    public boolean getEnable() {
        return enable;
    }

    /**
     * Maps the raw code on each call, so this can return null and callers must check it.
     */
    public InfoType getInfoType() {
        return InfoType.valueOf(infoType);
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        // putOpt drops a null targetId or action from the JSON, and the byte constructor reads
        // their absence back as null; infoType and enable are always written.
        try {
            jsonObj.putOpt("targetId", this.targetId);
            jsonObj.put("infoType", this.infoType);
            jsonObj.put("enable", this.enable);
            jsonObj.putOpt("action", this.action);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeInt(this.infoType);
        dest.writeInt(this.enable ? 1 : 0);
        dest.writeString(this.action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PublicServiceInfoUpdateMessage> CREATOR = new Parcelable.Creator<PublicServiceInfoUpdateMessage>() {
        @Override
        public PublicServiceInfoUpdateMessage createFromParcel(Parcel source) {
            return new PublicServiceInfoUpdateMessage(source);
        }

        @Override
        public PublicServiceInfoUpdateMessage[] newArray(int size) {
            return new PublicServiceInfoUpdateMessage[size];
        }
    };
}
