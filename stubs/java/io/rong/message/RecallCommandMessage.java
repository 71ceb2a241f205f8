// Stand-in for the IM SDK's recall command ("RC:RcCmd"): {"messageUId", "conversationType", "targetId", "sentTime",
// "isAdmin", "isDelete"}. The receiving client replaces the recalled message by a RecallNotificationMessage.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RcCmd", flag = MessageTag.NONE)
public class RecallCommandMessage extends MessageContent {
    private String messageUId;
    private int conversationType;
    private String targetId;
    private long sentTime;
    private boolean isAdmin;
    private boolean isDelete;

    public RecallCommandMessage(String messageUId) {
        this.messageUId = messageUId;
    }

    public RecallCommandMessage(byte[] data) {
        JSONObject o = parse(data);
        messageUId = o.optString("messageUId", null);
        conversationType = o.optInt("conversationType");
        targetId = o.optString("targetId", null);
        sentTime = o.optLong("sentTime");
        isAdmin = o.optBoolean("isAdmin");
        isDelete = o.optBoolean("isDelete");
        readCommon(o);
    }

    public String getMessageUId() { return messageUId; }
    public int getConversationType() { return conversationType; }
    public void setConversationType(int type) { this.conversationType = type; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public boolean isAdmin() { return isAdmin; }
    public void setAdmin(boolean admin) { this.isAdmin = admin; }
    public boolean isDelete() { return isDelete; }
    public void setDelete(boolean delete) { this.isDelete = delete; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("messageUId", messageUId);
            o.put("conversationType", conversationType);
            o.putOpt("targetId", targetId);
            o.put("sentTime", sentTime);
            o.put("isAdmin", isAdmin);
            o.put("isDelete", isDelete);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
