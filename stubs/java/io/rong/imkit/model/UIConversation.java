// Stand-in for the IM UI kit's UIConversation: a conversation as shown in the conversation list, with the
// latest message's summary from its registered provider; a group's title comes from the group info the app's
// provider gives the kit (read on each draw, so a refreshGroupInfoCache shows on the next one).
package io.rong.imkit.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private final Conversation conversation;
    private Spannable content;
    private boolean gathered;

    private UIConversation(Context context, Conversation conversation, boolean gathered) {
        this.conversation = conversation;
        this.gathered = gathered;
        MessageContent latest = conversation.getLatestMessage();
        if (latest != null && RongContext.getInstance() != null) {
            @SuppressWarnings("unchecked")
            IContainerItemProvider.MessageProvider<MessageContent> provider = RongContext.getInstance().getMessageTemplate(latest.getClass());
            if (provider != null) content = provider.getContentSummary(context, latest);
        }
        if (content == null) content = new SpannableString("");
    }

    public static UIConversation obtain(Context context, Conversation conversation, boolean gathered) {
        return new UIConversation(context, conversation, gathered);
    }

    public Conversation getConversation() { return conversation; }
    public Conversation.ConversationType getConversationType() { return conversation.getConversationType(); }
    public String getConversationTargetId() { return conversation.getTargetId(); }
    public MessageContent getMessageContent() { return conversation.getLatestMessage(); }
    public Spannable getConversationContent() { return content; }
    public void setConversationContent(Spannable content) { this.content = content; }
    public Message.SentStatus getSentStatus() { return conversation.getSentStatus(); }
    public String getDraft() { return conversation.getDraft(); }
    public String getConversationSenderId() { return conversation.getSenderUserId(); }
    public boolean getMentionedFlag() { return conversation.getMentionedCount() > 0; }
    public long getUIConversationTime() { return Math.max(conversation.getSentTime(), conversation.getReceivedTime()); }
    public String getExtra() { return null; }
    public boolean getConversationGatherState() { return gathered; }
    public Conversation.ConversationNotificationStatus getNotificationStatus() { return conversation.getNotificationStatus(); }
    public String getUIConversationTitle() {
        Group group = conversation.getConversationType() == Conversation.ConversationType.GROUP
                ? RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId()) : null;
        return group != null ? group.getName() : conversation.getConversationTitle();
    }
    public boolean isTop() { return conversation.isTop(); }
    public int getUnReadMessageCount() { return conversation.getUnreadMessageCount(); }
}
