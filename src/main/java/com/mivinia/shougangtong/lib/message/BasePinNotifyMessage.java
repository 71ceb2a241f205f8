package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;

import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared body of the pin notices: each names the pin it concerns under "pinUid". The subclasses
 * differ only in their message type, which tells what happened to the pin.
 */
public abstract class BasePinNotifyMessage extends MessageContent {
    private static final String TAG = "PinNotifyMsg";

    protected String pinUid;

    protected BasePinNotifyMessage() {
    }

    /**
     * A payload that is not JSON, or has no pinUid, leaves pinUid null.
     */
    protected BasePinNotifyMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            this.pinUid = jsonObj.optString("pinUid", null);
            this.extra = jsonObj.optString("extra", null);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    protected BasePinNotifyMessage(Parcel in) {
        this.pinUid = in.readString();
        this.extra = in.readString();
    }

    public String getPinUid() {
        return pinUid;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pinUid", this.pinUid);
            jsonObj.putOpt("extra", this.extra);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pinUid);
        dest.writeString(this.extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
