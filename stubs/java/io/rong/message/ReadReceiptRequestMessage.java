// Part of the IM SDK stand-in: group read receipt request ("RC:RRReqMsg") {"messageUId"}; not stored.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RRReqMsg", flag = MessageTag.NONE)
public class ReadReceiptRequestMessage extends MessageContent {
    private final String messageUId;

    public ReadReceiptRequestMessage(String messageUId) {
        this.messageUId = messageUId;
    }

    public ReadReceiptRequestMessage(byte[] data) {
        messageUId = parse(data).optString("messageUId", null);
    }

    public String getMessageUId() { return messageUId; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("messageUId", messageUId);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
