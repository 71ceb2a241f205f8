/*
 * Carries a cross-device command as a RongCloud message whose content is two int codes, platform
 * and action. The byte[] constructor parses incoming UTF-8 JSON, and encode writes the same two
 * keys back. The Parcel constructor and writeToParcel move the codes between processes, always
 * platform first, then action. The raw codes are stored as received and are only mapped to
 * PlatformType and ActionType by the getters, so an unknown code survives a round trip but reads
 * as null.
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
 * Cross-device lock-screen command: another client of this user (platform) asks this one to act
 * (action), e.g. the PC requests the phone to confirm unlocking.
 */
@MessageTag(value = "RCE:MultiClient", flag = 0)
public class RCEMultiClientMessage extends MessageContent {
    private static final String TAG = "MultiClientMsg";

    /**
     * The client platform; value is also the "platform" parameter of the lock-screen requests.
     */
    public enum PlatformType {
        PC(1);

        private int value;

        PlatformType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that names no platform.
         */
        public static PlatformType valueOf(int value) {
            for (PlatformType type : PlatformType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum ActionType {
        REQUEST(1);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that names no action.
         */
        public static ActionType valueOf(int value) {
            for (ActionType type : ActionType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private int platform;
    private int action;

    /**
     * A payload that is not JSON leaves both codes 0.
     */
    public RCEMultiClientMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optInt gives 0 for a missing key, and 0 matches no PlatformType or ActionType
            // constant, so both getters then return null.
            this.platform = jsonObj.optInt("platform");
            this.action = jsonObj.optInt("action");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    protected RCEMultiClientMessage(Parcel in) {
        // Must read in the same order writeToParcel writes, platform then action; swapping one
        // side without the other would exchange the two codes.
        this.platform = in.readInt();
        this.action = in.readInt();
    }

    public ActionType getActionType() {
        // Maps the raw code, e.g. action 1 gives REQUEST while 0 or 2 gives null, so callers must
        // handle null.
        return ActionType.valueOf(action);
    }

    public PlatformType getPlatformType() {
        return PlatformType.valueOf(platform);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("platform", this.platform);
            jsonObj.put("action", this.action);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        // For platform 1 and action 1 this yields a JSON object with "platform":1 and "action":1,
        // encoded as UTF-8 bytes.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.platform);
        dest.writeInt(this.action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild the message through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<RCEMultiClientMessage> CREATOR = new Parcelable.Creator<RCEMultiClientMessage>() {
        @Override
        public RCEMultiClientMessage createFromParcel(Parcel source) {
            return new RCEMultiClientMessage(source);
        }

        @Override
        public RCEMultiClientMessage[] newArray(int size) {
            return new RCEMultiClientMessage[size];
        }
    };
}
