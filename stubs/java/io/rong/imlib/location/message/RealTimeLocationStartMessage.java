// Stand-in for the IM SDK's real-time location start notice ("RC:RLStart"): {"content"}; stored, not counted.
package io.rong.imlib.location.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLStart", flag = MessageTag.ISPERSISTED)
public class RealTimeLocationStartMessage extends MessageContent {
    private String content;

    public RealTimeLocationStartMessage(String content) {
        this.content = content;
    }

    public RealTimeLocationStartMessage(byte[] data) {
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

    public static final Creator<RealTimeLocationStartMessage> CREATOR = new Creator<RealTimeLocationStartMessage>() {
        @Override
        public RealTimeLocationStartMessage createFromParcel(Parcel source) { return new RealTimeLocationStartMessage(source.createByteArray()); }

        @Override
        public RealTimeLocationStartMessage[] newArray(int size) { return new RealTimeLocationStartMessage[size]; }
    };
}
