/*
 * Carries a one-field RongCloud command whose payload is a JSON object holding companyName. The
 * byte[] constructor decodes UTF-8 JSON and encode writes it back, while the Parcel constructor
 * and writeToParcel copy the same single string.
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
 * Command that this user's type changed (e.g. a visitor became staff of a company); the receiver
 * clears its session. companyName names the company involved.
 */
@MessageTag(value = "RCE:UserTypeChanged", flag = 0)
public class UserTypeChangedMessage extends MessageContent {
    private static final String TAG = "UserTypeChangedMsg";

    private String companyName;

    /**
     * A payload that is not JSON leaves companyName null.
     */
    public UserTypeChangedMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // The null fallback keeps a missing companyName as null instead of an empty string.
            this.companyName = jsonObj.optString("companyName", null);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    protected UserTypeChangedMessage(Parcel in) {
        // Reads the one string writeToParcel writes; a null companyName survives the round trip.
        this.companyName = in.readString();
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt omits the key when companyName is null, so such a message encodes as an empty
            // JSON object, which the byte[] constructor reads back as null.
            jsonObj.putOpt("companyName", this.companyName);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserTypeChangedMessage> CREATOR = new Parcelable.Creator<UserTypeChangedMessage>() {
        @Override
        public UserTypeChangedMessage createFromParcel(Parcel source) {
            return new UserTypeChangedMessage(source);
        }

        @Override
        public UserTypeChangedMessage[] newArray(int size) {
            return new UserTypeChangedMessage[size];
        }
    };
}
