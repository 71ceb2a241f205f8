// Part of the IM SDK stand-in: the typing command ("RC:TypSts") {"typingContentType"}; not stored.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TypSts", flag = MessageTag.STATUS)
public class TypingStatusMessage extends MessageContent {
    private final String typingContentType;

    public TypingStatusMessage(String typingContentType) {
        this.typingContentType = typingContentType;
    }

    public TypingStatusMessage(byte[] data) {
        typingContentType = parse(data).optString("typingContentType", null);
    }

    public String getTypingContentType() { return typingContentType; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("typingContentType", typingContentType);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
