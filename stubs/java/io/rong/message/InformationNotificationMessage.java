// Stand-in for the IM SDK's small grey information notice ("RC:InfoNtf"): {"message", "extra"}.
package io.rong.message;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends NotificationMessage {
    private String message;

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject o = parse(data);
        message = o.optString("message", null);
        readCommon(o);
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(message);
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("message", message);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel source) { return new InformationNotificationMessage(source.createByteArray()); }

        @Override
        public InformationNotificationMessage[] newArray(int size) { return new InformationNotificationMessage[size]; }
    };
}
