// Stand-in for the IM SDK's push notification payload.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

public class PushNotificationMessage implements Parcelable {
    public enum PushSourceType { LOCAL_MESSAGE, FROM_OFFLINE_MESSAGE, FROM_ADMIN, UNKNOWN }

    private String pushId;
    private RongPushClient.ConversationType conversationType;
    private long receivedTime;
    private String objectName;
    private String senderId;
    private String senderName;
    private String senderPortrait;
    private String targetId;
    private String targetUserName;
    private String toId;
    private String pushTitle;
    private String pushContent;
    private String pushData;
    private String extra;
    private String isFromPush;
    private String pushFlag;
    private String intent;
    private PushSourceType sourceType = PushSourceType.LOCAL_MESSAGE;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        String[] s = in.createStringArray();
        pushId = s[0];
        conversationType = s[1] == null ? null : RongPushClient.ConversationType.valueOf(s[1]);
        objectName = s[2];
        senderId = s[3];
        senderName = s[4];
        senderPortrait = s[5];
        targetId = s[6];
        targetUserName = s[7];
        toId = s[8];
        pushTitle = s[9];
        pushContent = s[10];
        pushData = s[11];
        extra = s[12];
        isFromPush = s[13];
        pushFlag = s[14];
        intent = s[15];
        sourceType = s[16] == null ? PushSourceType.LOCAL_MESSAGE : PushSourceType.valueOf(s[16]);
        receivedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{pushId, conversationType == null ? null : conversationType.name(), objectName,
                senderId, senderName, senderPortrait, targetId, targetUserName, toId, pushTitle, pushContent, pushData,
                extra, isFromPush, pushFlag, intent, sourceType == null ? null : sourceType.name()});
        dest.writeLong(receivedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) { return new PushNotificationMessage(source); }

        @Override
        public PushNotificationMessage[] newArray(int size) { return new PushNotificationMessage[size]; }
    };

    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }
    public RongPushClient.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(RongPushClient.ConversationType t) { this.conversationType = t; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long t) { this.receivedTime = t; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getSenderPortrait() { return senderPortrait; }
    public void setSenderPortrait(String s) { this.senderPortrait = s; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getTargetUserName() { return targetUserName; }
    public void setTargetUserName(String name) { this.targetUserName = name; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getPushTitle() { return pushTitle; }
    public void setPushTitle(String pushTitle) { this.pushTitle = pushTitle; }
    public String getPushContent() { return pushContent; }
    public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    public String getPushData() { return pushData; }
    public void setPushData(String pushData) { this.pushData = pushData; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String isFromPush() { return isFromPush; }
    public void setFromPush(String fromPush) { this.isFromPush = fromPush; }
    public String getPushFlag() { return pushFlag; }
    public void setPushFlag(String pushFlag) { this.pushFlag = pushFlag; }
    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }
    public PushSourceType getSourceType() { return sourceType; }
    public void setSourceType(PushSourceType sourceType) { this.sourceType = sourceType; }
}
