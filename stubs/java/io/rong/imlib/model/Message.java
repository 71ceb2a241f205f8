// Stand-in for the IM SDK's message: a content with its conversation, direction, sender, times, statuses and ids;
// a received one keeps its content's bytes as they came, until the content is set anew.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

public class Message implements Parcelable {
    public enum MessageDirection {
        SEND(1), RECEIVE(2);
        private final int value;

        MessageDirection(int value) { this.value = value; }

        public int getValue() { return value; }

        public static MessageDirection setValue(int code) { return code == 2 ? RECEIVE : SEND; }
    }

    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70);
        private final int value;

        SentStatus(int value) { this.value = value; }

        public int getValue() { return value; }

        public static SentStatus setValue(int code) {
            for (SentStatus s : values()) if (s.value == code) return s;
            return SENDING;
        }
    }

    /** Bit flags: 1 read, 2 listened, 4 downloaded, 8 retrieved, 16 multiple-device read. */
    public static class ReceivedStatus {
        private int flag;

        public ReceivedStatus(int flag) { this.flag = flag; }

        /**
         * Only the read, listened and downloaded bits have accessors here; the SDK's class also
         * reads and sets the retrieved and multiple-device bits.
         */
        public int getFlag() { return flag; }
        public boolean isRead() { return (flag & 1) != 0; }
        public void setRead() { flag |= 1; }
        public boolean isListened() { return (flag & 2) != 0; }
        public void setListened() { flag |= 2; }
        public boolean isDownload() { return (flag & 4) != 0; }
        public void setDownload() { flag |= 4; }
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private String senderUserId;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private SentStatus sentStatus = SentStatus.SENDING;
    private long receivedTime;
    private long sentTime;
    private long readTime;
    private String objectName;
    private MessageContent content;
    private byte[] rawContent;
    private String extra;
    private String uId;
    private ReadReceiptInfo readReceiptInfo;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.setContent(content);
        return m;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(Conversation.ConversationType t) { this.conversationType = t; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public MessageDirection getMessageDirection() { return messageDirection; }
    public void setMessageDirection(MessageDirection d) { this.messageDirection = d; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String id) { this.senderUserId = id; }
    public ReceivedStatus getReceivedStatus() { return receivedStatus; }
    public void setReceivedStatus(ReceivedStatus s) { this.receivedStatus = s; }
    public SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(SentStatus s) { this.sentStatus = s; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long t) { this.receivedTime = t; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long t) { this.sentTime = t; }
    public long getReadTime() { return readTime; }
    public void setReadTime(long t) { this.readTime = t; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public MessageContent getContent() { return content; }
    public byte[] getRawContent() { return rawContent; }
    public void setRawContent(byte[] raw) { this.rawContent = raw; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getUId() { return uId; }
    public void setUId(String uId) { this.uId = uId; }
    public ReadReceiptInfo getReadReceiptInfo() { return readReceiptInfo; }
    public void setReadReceiptInfo(ReadReceiptInfo info) { this.readReceiptInfo = info; }

    /** The content travels as its class name and encode() bytes and comes back through its byte[] constructor. */
    static void writeContent(Parcel dest, MessageContent content) {
        dest.writeString(content == null ? null : content.getClass().getName());
        if (content != null) dest.writeByteArray(content.encode());
    }

    static MessageContent readContent(Parcel in) {
        String cls = in.readString();
        if (cls == null) return null;
        byte[] data = in.createByteArray();
        try {
            java.lang.reflect.Constructor<?> c = Class.forName(cls).getDeclaredConstructor(byte[].class);
            c.setAccessible(true);
            return (MessageContent) c.newInstance((Object) data);
        } catch (Exception e) {
            return new UnknownMessage(data);
        }
    }

    protected Message(Parcel in) {
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        targetId = in.readString();
        messageId = in.readInt();
        messageDirection = MessageDirection.setValue(in.readInt());
        senderUserId = in.readString();
        receivedStatus = new ReceivedStatus(in.readInt());
        sentStatus = SentStatus.setValue(in.readInt());
        receivedTime = in.readLong();
        sentTime = in.readLong();
        readTime = in.readLong();
        objectName = in.readString();
        content = readContent(in);
        extra = in.readString();
        uId = in.readString();
    }

    /**
     * The read-receipt info and raw bytes are not written, so a Message read back from a Parcel
     * has both null, while the SDK's Message parcels its read-receipt info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeInt(messageDirection == null ? 1 : messageDirection.getValue());
        dest.writeString(senderUserId);
        dest.writeInt(receivedStatus == null ? 0 : receivedStatus.getFlag());
        dest.writeInt(sentStatus == null ? SentStatus.SENDING.getValue() : sentStatus.getValue());
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeLong(readTime);
        dest.writeString(objectName);
        writeContent(dest, content);
        dest.writeString(extra);
        dest.writeString(uId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) { return new Message(source); }

        @Override
        public Message[] newArray(int size) { return new Message[size]; }
    };

    /** Sets the content (dropping the received bytes) and, from its @MessageTag, the object name. */
    public void setContent(MessageContent content) {
        this.content = content;
        rawContent = null;
        if (content != null) {
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            if (tag != null) objectName = tag.value();
        }
    }
}
