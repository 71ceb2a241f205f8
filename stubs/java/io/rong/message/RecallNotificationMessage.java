// Stand-in for the IM SDK's notice that replaces a recalled message ("RC:RcNtf"): {"operatorId", "recallTime",
// "originalObjectName", "isAdmin", "isDelete", "recallContent", "recallActionTime"}.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends NotificationMessage {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;
    private boolean isAdmin;
    private boolean isDelete;
    private String recallContent;
    private long recallActionTime;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName,
                                     boolean isAdmin, boolean isDelete) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.isAdmin = isAdmin;
        this.isDelete = isDelete;
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject o = parse(data);
        operatorId = o.optString("operatorId", null);
        recallTime = o.optLong("recallTime");
        originalObjectName = o.optString("originalObjectName", null);
        isAdmin = o.optBoolean("isAdmin");
        isDelete = o.optBoolean("isDelete");
        recallContent = o.optString("recallContent", null);
        recallActionTime = o.optLong("recallActionTime");
        readCommon(o);
    }

    public String getOperatorId() { return operatorId; }
    public long getRecallTime() { return recallTime; }
    public String getOriginalObjectName() { return originalObjectName; }
    public boolean isAdmin() { return isAdmin; }
    public boolean isDelete() { return isDelete; }
    public String getRecallContent() { return recallContent; }
    public void setRecallContent(String recallContent) { this.recallContent = recallContent; }
    public long getRecallActionTime() { return recallActionTime; }
    public void setRecallActionTime(long t) { this.recallActionTime = t; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("operatorId", operatorId);
            o.put("recallTime", recallTime);
            o.putOpt("originalObjectName", originalObjectName);
            o.put("isAdmin", isAdmin);
            o.put("isDelete", isDelete);
            o.putOpt("recallContent", recallContent);
            o.put("recallActionTime", recallActionTime);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) { return new RecallNotificationMessage(source.createByteArray()); }

        @Override
        public RecallNotificationMessage[] newArray(int size) { return new RecallNotificationMessage[size]; }
    };
}
