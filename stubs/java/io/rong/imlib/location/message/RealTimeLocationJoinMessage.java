// Stand-in for the IM SDK's real-time location join notice ("RC:RLJoin"): {"content"}; stored, not counted.
package io.rong.imlib.location.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLJoin", flag = MessageTag.ISPERSISTED)
public class RealTimeLocationJoinMessage extends MessageContent {
    private String content;

    public RealTimeLocationJoinMessage(String content) {
        this.content = content;
    }

    public RealTimeLocationJoinMessage(byte[] data) {
        JSONObject o = parse(data);
        content = o.optString("content", null);
        readCommon(o);
    }

    public String getContent() { return content; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("content", content);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<RealTimeLocationJoinMessage> CREATOR = new Creator<RealTimeLocationJoinMessage>() {
        @Override
        public RealTimeLocationJoinMessage createFromParcel(Parcel source) { return new RealTimeLocationJoinMessage(source.createByteArray()); }

        @Override
        public RealTimeLocationJoinMessage[] newArray(int size) { return new RealTimeLocationJoinMessage[size]; }
    };
}
