package com.mivinia.shougangtong.lib.reference;

import org.json.JSONObject;

import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * A quote reply: the SDK's reference message with the quoted content decoded again (text, image,
 * file, rich-content, link or news link messages) and a builder for the reply that keeps the same quote.
 */
@MessageTag(value = "RC:ReferenceMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ReferenceMessage extends io.rong.message.ReferenceMessage {
    private transient MessageContent referenceContent;

    public ReferenceMessage(String editSendText, String referMsgUserId, String objName, String referMsg) {
        super(editSendText, referMsgUserId, objName, referMsg);
    }

    public ReferenceMessage(byte[] data) {
        super(data);
    }

    /**
     * The quoted message's sender.
     */
    public String getUserId() {
        return getReferMsgUserId();
    }

    private String getReferMsg() {
        try {
            JSONObject o = new JSONObject(new String(encode(), "UTF-8"));
            return o.optString("referMsg", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The quoted content, or null for a kind not decoded here.
     */
    public MessageContent getReferenceContent() {
        if (referenceContent == null) {
            String referMsg = getReferMsg();
            if (referMsg == null || getObjName() == null) {
                return null;
            }
            byte[] data = referMsg.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            switch (getObjName()) {
                case "RC:TxtMsg":
                    referenceContent = new TextMessage(data);
                    break;
                case "RC:ImgMsg":
                    referenceContent = new ImageMessage(data);
                    break;
                case "RC:FileMsg":
                    referenceContent = new FileMessage(data);
                    break;
                case "RC:ImgTextMsg":
                    referenceContent = new RichContentMessage(data);
                    break;
                case "Custom:LinkMsg":
                    referenceContent = new CustomLinkMessage(data);
                    break;
                case "Custom:NewsLinkMsg":
                    referenceContent = new CustomNewsLinkMessage(data);
                    break;
                default:
                    return null;
            }
        }
        return referenceContent;
    }

    /**
     * A reply with new text that quotes the same message.
     */
    public ReferenceMessage buildSendText(String text) {
        return new ReferenceMessage(text, getReferMsgUserId(), getObjName(), getReferMsg());
    }
}
