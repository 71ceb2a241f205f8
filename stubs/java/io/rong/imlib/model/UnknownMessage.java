// Stand-in for the IM SDK's placeholder content of a message whose type is not registered; keeps the raw bytes.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:UnknownMsg", flag = MessageTag.NONE)
public class UnknownMessage extends MessageContent {
    private byte[] data;

    public UnknownMessage() {
        this.data = new byte[0];
    }

    public UnknownMessage(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public byte[] encode() {
        return data;
    }
}
