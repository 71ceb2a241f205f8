/*
 * Carries a device command between JSON bytes and an Android Parcel. The action is stored as the
 * raw int and mapped to ActionType only in getActionType, so an unknown code survives encode and
 * parceling. The class checks neither deviceId nor the action; it only decodes and carries them.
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
 * Command from the device management console to one device of this user, named by deviceId.
 * CLEAR wipes the app's local data on that device; LOCK logs it out.
 */
@MessageTag(value = "RCE:DeviceMonitor", flag = 0)
public class RCEDeviceMonitorMessage extends MessageContent {
    private static final String TAG = "DeviceMonitorMsg";

    public enum ActionType {
        CLEAR(1),
        LOCK(2);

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
            // For example 1 gives CLEAR and 2 gives LOCK; this int overload sits beside the enum's
            // built-in valueOf(String).
            for (ActionType type : ActionType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private String deviceId;
    private int action;

    /**
     * A payload that is not JSON leaves deviceId null and action 0.
     */
    public RCEDeviceMonitorMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            this.deviceId = jsonObj.optString("deviceId", null);
            // A missing action reads as 0, which names no ActionType.
            this.action = jsonObj.optInt("action");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads deviceId then action, the order writeToParcel writes them.
     */
    protected RCEDeviceMonitorMessage(Parcel in) {
        this.deviceId = in.readString();
        this.action = in.readInt();
    }

    public ActionType getActionType() {
        // Returns null for a payload that lacked action or carried an unknown code, so callers
        // must handle null before switching on it.
        return ActionType.valueOf(action);
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt leaves deviceId out when null, and the byte constructor reads its absence
            // back as null; action is always written.
            jsonObj.putOpt("deviceId", this.deviceId);
            jsonObj.put("action", this.action);
        } catch (JSONException e) {
            // The object built so far is still returned as bytes after the error is logged.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeInt(this.action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RCEDeviceMonitorMessage> CREATOR = new Parcelable.Creator<RCEDeviceMonitorMessage>() {
        @Override
        public RCEDeviceMonitorMessage createFromParcel(Parcel source) {
            return new RCEDeviceMonitorMessage(source);
        }

        @Override
        public RCEDeviceMonitorMessage[] newArray(int size) {
            return new RCEDeviceMonitorMessage[size];
        }
    };
}
