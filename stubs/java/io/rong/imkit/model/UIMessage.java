// Stand-in for the IM UI kit's UIMessage: a message as shown in a chat, with the view state the rows keep
// (checked, progress, spannable content, destruct countdown).
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;

public class UIMessage {
    private Message message;
    private boolean checked;
    private int progress;
    private SpannableStringBuilder contentSpannable;
    private SpannableStringBuilder referenceContentSpannable;
    private String unDestructTime;

    private UIMessage(Message message) { this.message = message; }

    public static UIMessage obtain(Message message) { return new UIMessage(message); }

    public Message getMessage() { return message; }
    public void setMessage(Message message) { this.message = message; }
    public MessageContent getContent() { return message.getContent(); }
    public Conversation.ConversationType getConversationType() { return message.getConversationType(); }
    public String getTargetId() { return message.getTargetId(); }
    public String getSenderUserId() { return message.getSenderUserId(); }
    public int getMessageId() { return message.getMessageId(); }
    public Message.SentStatus getSentStatus() { return message.getSentStatus(); }
    public void setSentStatus(Message.SentStatus status) { message.setSentStatus(status); }
    public Message.MessageDirection getMessageDirection() { return message.getMessageDirection(); }
    public long getSentTime() { return message.getSentTime(); }
    public String getObjectName() { return message.getObjectName(); }
    public String getUId() { return message.getUId(); }
    public ReadReceiptInfo getReadReceiptInfo() { return message.getReadReceiptInfo(); }
    public void setReadReceiptInfo(ReadReceiptInfo info) { message.setReadReceiptInfo(info); }
    public UserInfo getUserInfo() { return message.getContent() == null ? null : message.getContent().getUserInfo(); }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public SpannableStringBuilder getContentSpannable() { return contentSpannable; }
    public void setContentSpannable(SpannableStringBuilder s) { this.contentSpannable = s; }
    public SpannableStringBuilder getReferenceContentSpannable() { return referenceContentSpannable; }
    public void setReferenceContentSpannable(SpannableStringBuilder s) { this.referenceContentSpannable = s; }
    public String getUnDestructTime() { return unDestructTime; }
    public void setUnDestructTime(String time) { this.unDestructTime = time; }
}
