/*
 * Carries one feed id as an IM message payload in two forms: encode and the byte-array constructor
 * turn it into and out of UTF-8 JSON for sending, while writeToParcel and CREATOR copy it through
 * an Android Parcel.
 */
package io.rongcloud.moment.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells that a feed was posted or changed; carries the feed id as UTF-8 JSON {"feedId":"..."}.
 */
@MessageTag(value = "RCE:MomentsUpdate", flag = 16)
public class MomentsUpdateMessage extends MessageContent {
    private static final String KEY_FEED_ID = "feedId";
    private String feedId;

    public MomentsUpdateMessage() {
    }

    /**
     * Bytes that are not a JSON object, or JSON without a feedId key, leave feedId null instead of
     * throwing.
     */
    public MomentsUpdateMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            feedId = jsonObj.optString(KEY_FEED_ID, null);
        } catch (JSONException e) {
            feedId = null;
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips a null value, so an unset id encodes as {} and decodes back to null.
            jsonObj.putOpt(KEY_FEED_ID, feedId);
        } catch (JSONException e) {
            return null;
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
    }

    public static final Parcelable.Creator<MomentsUpdateMessage> CREATOR = new Parcelable.Creator<MomentsUpdateMessage>() {
        @Override
        public MomentsUpdateMessage createFromParcel(Parcel source) {
            MomentsUpdateMessage m = new MomentsUpdateMessage();
            // Reads the single string writeToParcel wrote, using the no-argument constructor so
            // the JSON path is not involved.
            m.feedId = source.readString();
            return m;
        }

        @Override
        public MomentsUpdateMessage[] newArray(int size) {
            return new MomentsUpdateMessage[size];
        }
    };
}
