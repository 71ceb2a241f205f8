// Stand-in for the IM SDK's handshake content ("RC:HsMsg"), not stored and not shown.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:HsMsg", flag = MessageTag.NONE)
public class HandshakeMessage extends MessageContent {
    public HandshakeMessage() {
    }

    public HandshakeMessage(byte[] data) {
        readCommon(parse(data));
    }

    @Override
    public byte[] encode() {
        return bytes(new JSONObject());
    }
}
