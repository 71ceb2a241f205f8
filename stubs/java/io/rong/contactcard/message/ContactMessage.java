// Stand-in for the IM SDK's contact card message ("RC:CardMsg"): {"userId", "name", "portraitUri", "sendUserId",
// "sendUserName", "extra"}.
package io.rong.contactcard.message;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:CardMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ContactMessage extends MessageContent {
    private String id;
    private String name;
    private String imgUrl;
    private String sendUserId;
    private String sendUserName;

    public ContactMessage() {
    }

    public ContactMessage(byte[] data) {
        JSONObject o = parse(data);
        id = o.optString("userId", null);
        name = o.optString("name", null);
        imgUrl = o.optString("portraitUri", null);
        sendUserId = o.optString("sendUserId", null);
        sendUserName = o.optString("sendUserName", null);
        readCommon(o);
    }

    public static ContactMessage obtain(String userId, String name, String portraitUri, String sendUserId,
                                       String sendUserName, String extra) {
        ContactMessage m = new ContactMessage();
        m.id = userId;
        m.name = name;
        m.imgUrl = portraitUri;
        m.sendUserId = sendUserId;
        m.sendUserName = sendUserName;
        m.setExtra(extra);
        return m;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getSendUserId() { return sendUserId; }
    public void setSendUserId(String sendUserId) { this.sendUserId = sendUserId; }
    public String getSendUserName() { return sendUserName; }
    public void setSendUserName(String sendUserName) { this.sendUserName = sendUserName; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(name);
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("userId", id);
            o.putOpt("name", name);
            o.putOpt("portraitUri", imgUrl);
            o.putOpt("sendUserId", sendUserId);
            o.putOpt("sendUserName", sendUserName);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<ContactMessage> CREATOR = new Creator<ContactMessage>() {
        @Override
        public ContactMessage createFromParcel(Parcel source) { return new ContactMessage(source.createByteArray()); }

        @Override
        public ContactMessage[] newArray(int size) { return new ContactMessage[size]; }
    };
}
