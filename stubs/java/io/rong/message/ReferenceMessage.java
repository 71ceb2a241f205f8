// Stand-in for the IM SDK's quote-reply message ("RC:ReferenceMsg"): the reply text ("content") with the quoted
// sender ("referMsgUserId") and content ("objName" + "referMsg").
package io.rong.message;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ReferenceMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ReferenceMessage extends MessageContent {
    private String editSendText;
    private String referMsgUserId;
    private String objName;
    private String referMsg;

    public ReferenceMessage(String editSendText, String referMsgUserId, String objName, String referMsg) {
        this.editSendText = editSendText;
        this.referMsgUserId = referMsgUserId;
        this.objName = objName;
        this.referMsg = referMsg;
    }

    public ReferenceMessage(byte[] data) {
        JSONObject o = parse(data);
        editSendText = o.optString("content", null);
        referMsgUserId = o.optString("referMsgUserId", null);
        objName = o.optString("objName", null);
        JSONObject r = o.optJSONObject("referMsg");
        referMsg = r == null ? o.optString("referMsg", null) : r.toString();
        readCommon(o);
    }

    public String getEditSendText() { return editSendText; }
    public String getReferMsgUserId() { return referMsgUserId; }
    public String getObjName() { return objName; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(editSendText);
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("content", editSendText);
            o.putOpt("referMsgUserId", referMsgUserId);
            o.putOpt("objName", objName);
            // Here "referMsg" is always written as a string, even when it was read from a nested
            // JSON object, whereas the SDK's reference message carries the quoted content as a
            // nested JSON object.
            o.putOpt("referMsg", referMsg);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<ReferenceMessage> CREATOR = new Creator<ReferenceMessage>() {
        @Override
        public ReferenceMessage createFromParcel(Parcel source) { return new ReferenceMessage(source.createByteArray()); }

        @Override
        public ReferenceMessage[] newArray(int size) { return new ReferenceMessage[size]; }
    };
}
