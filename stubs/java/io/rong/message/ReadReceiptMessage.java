// Part of the IM SDK stand-in: private read receipt ("RC:ReadNtf") {"lastMessageSendTime", "type": 1}; not stored.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ReadNtf", flag = MessageTag.NONE)
public class ReadReceiptMessage extends MessageContent {
    private final long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public ReadReceiptMessage(byte[] data) {
        lastMessageSendTime = parse(data).optLong("lastMessageSendTime");
    }

    public long getLastMessageSendTime() { return lastMessageSendTime; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("lastMessageSendTime", lastMessageSendTime);
            o.put("type", 1);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
